package com.quaranix.valvivel.data.chat;

import com.hwangjr.rxbus.RxBus;
import com.quaranix.valvivel.data.bean.chat.Conversion;
import com.quaranix.valvivel.data.bean.chat.NewMessage;
import com.quaranix.valvivel.data.net.ApiRequests;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The user's chat state: the customer-service conversation and the unread message count. Each
 * new status from the server ("conversation::status") is posted on RxBus under
 * "message_new_unread" as a NewMessage.
 */
public class ChatRepository {

    /**
     * How often the foreground loop asks the server for the conversation status.
     */
    private static final long SYNC_INTERVAL_SECONDS = 30;

    private static ChatRepository instance;

    private Conversion customConversion;
    private volatile int unreadCount;
    private Disposable syncLoop;

    public static synchronized ChatRepository getInstance() {
        if (instance == null) {
            instance = new ChatRepository();
        }
        return instance;
    }

    private ChatRepository() {
    }

    /**
     * The customer-service conversation. It is fetched once ("conversation::user:service") and
     * then served from memory until clearConversionCache.
     */
    public Observable<Conversion> getCustomConversion() {
        Conversion cached = customConversion;
        if (cached != null) {
            return Observable.just(cached);
        }
        return ApiRequests.getUserService()
                .doOnNext(conversion -> customConversion = conversion);
    }

    /**
     * Drops the cached conversation, for example when the signed-in user changes.
     */
    public void clearConversionCache() {
        customConversion = null;
    }

    /**
     * The unread count of the last status received, 0 before the first one.
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Asks the server once for the current status and posts it. A failure leaves the count as it
     * was.
     */
    public void notifyUnread() {
        ApiRequests.getConversationStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStatus, e -> Timber.tag("ChatRepository").w(e, "status failed"));
    }

    /**
     * Asks the server once for the current status and posts it, on the calling thread (the
     * background sync, ChatSyncWorker). A failure is thrown to the caller and leaves the count as
     * it was.
     */
    public void syncStatus() {
        onStatus(ApiRequests.getConversationStatus().blockingFirst());
    }

    public boolean isSyncing() {
        return syncLoop != null && !syncLoop.isDisposed();
    }

    /**
     * Polls the status at once and then every SYNC_INTERVAL_SECONDS until stopLoop. A failed poll
     * is skipped and the loop goes on.
     */
    public void startLoop() {
        if (isSyncing()) {
            return;
        }
        syncLoop = Observable.interval(0, SYNC_INTERVAL_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .concatMap(tick -> ApiRequests.getConversationStatus()
                        .doOnError(e -> Timber.tag("ChatRepository").w(e, "status failed"))
                        .onErrorResumeNext(Observable.empty()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStatus);
    }

    public void stopLoop() {
        if (syncLoop != null) {
            syncLoop.dispose();
            syncLoop = null;
        }
    }

    private void onStatus(NewMessage status) {
        unreadCount = status.getUnreadMessageCount();
        RxBus.get().post("message_new_unread", status);
    }
}
