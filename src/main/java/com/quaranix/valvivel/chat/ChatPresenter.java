/*
 * Runs the chat screen's data. createSource starts or reopens the conversation and loads its
 * newest messages behind a header item, loadOlder pages earlier messages in under that header, and
 * send appends whatever message the server answers after a submit. All of these share the items
 * list kept by PagedListPresenter: the header sits at index 0 and messages follow oldest first, so
 * index 1 is the oldest loaded message. createSource fills in conversationId, conversion and
 * hasOlder, so loadOlder can do nothing until a first load has succeeded.
 */
package com.quaranix.valvivel.chat;

import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.base.list.PagedListPresenter;
import com.quaranix.valvivel.contract.ChatContract;
import com.quaranix.valvivel.data.chat.ChatRepository;
import com.quaranix.valvivel.data.bean.chat.Conversion;
import com.quaranix.valvivel.data.bean.chat.ImageMessage;
import com.quaranix.valvivel.data.bean.chat.Message;
import com.quaranix.valvivel.data.bean.chat.SenderMessage;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.utils.MessageTextUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * Opens a conversation ("conversation::start", which also makes it the one that
 * "conversation::message:submit" posts to) and shows its messages: the list is the loading header
 * (id 0) followed by the messages, oldest first.
 * <p>
 * "conversation::message:query" with type "before" answers the messages older than messageId,
 * oldest first; messageId 0 asks for the newest ones. An empty answer means there are no older
 * messages.
 */
public class ChatPresenter extends PagedListPresenter<ChatContract.ChatView, Message>
        implements ChatContract.ChatPresenter<Message> {

    /**
     * The query type passed to every message read here, asking for the messages before a given id.
     */
    private static final String QUERY_BEFORE = "before";

    /**
     * Stays 0 when built from user ids until createSource replaces it with the id of the started
     * conversation.
     */
    private long conversationId;
    /**
     * Set only by the list constructor; the other two set it to null so startConversation goes by
     * id.
     */
    private final List<Long> userIds;
    private Conversion conversion;

    /**
     * Always item 0 of the list; its spinner shows while older messages load.
     */
    private final Message header = new Message();
    /**
     * True when the last answer that set it was non-empty; an empty older page sets it false and
     * ends paging.
     */
    private boolean hasOlder;
    /**
     * Keeps a second older load from starting while one is running; setLoadingOlder also drives
     * the header spinner.
     */
    private boolean loadingOlder;

    public ChatPresenter(long conversationId) {
        this.conversationId = conversationId;
        this.userIds = null;
    }

    /**
     * conversationId keeps its default of 0 here, which is what makes startConversation use these
     * ids.
     */
    public ChatPresenter(List userIds) {
        this.userIds = userIds;
    }

    public ChatPresenter(Conversion conversion) {
        this.conversion = conversion;
        this.conversationId = conversion.getId();
        this.userIds = null;
    }

    /**
     * Ids are used only when there is no id yet and the list has entries; otherwise the start goes
     * by conversationId, which is 0 for an empty or null list.
     */
    private Observable<Conversion> startConversation() {
        if (conversationId == 0 && userIds != null && userIds.size() > 0) {
            return ApiRequests.startConversation(userIds);
        }
        return ApiRequests.startConversation(conversationId);
    }

    /**
     * Starts the conversation, then reads its newest messages.
     */
    @Override
    public Observable<List<Message>> createSource() {
        // The state is written inside map, so it changes only once both the start and the query
        // have succeeded; for example, 20 messages give a page of 21 items with the header first.
        return startConversation()
                .flatMap(started -> ApiRequests.queryMessages(started.getId(), 0, QUERY_BEFORE)
                        .map(messages -> {
                            conversion = started;
                            conversationId = started.getId();
                            hasOlder = !messages.isEmpty();
                            List<Message> page = new ArrayList<>(messages.size() + 1);
                            page.add(header);
                            page.addAll(messages);
                            return page;
                        }));
    }

    @Override
    protected void onLoadSuccess(List<Message> datas, int loadType) {
        // Called first so the items hold the new page before the title is set and the list
        // scrolls.
        super.onLoadSuccess(datas, loadType);
        if (conversion != null) {
            view.setConversionTitle(conversion);
        }
        // The newest message is last, so the bottom is where a fresh page should be seen.
        view.scrollToBottom();
        // Reading the conversation leaves its messages read on the server: the badges follow
        ChatRepository.getInstance().notifyUnread();
    }

    /**
     * Requires at least one message after the header (size above 1), since its id is the cursor,
     * and no running page load or older load.
     */
    @Override
    public boolean canLoadOlder() {
        return hasOlder && !loadingOlder && !isLoading() && items.size() > 1;
    }

    @Override
    public void loadOlder() {
        if (!canLoadOlder()) {
            return;
        }
        // Set before the request so a repeated call returns at the guard above.
        setLoadingOlder(true);
        // With the header at 0 and messages oldest first, this is the oldest loaded message; for
        // example, items [header, 57, 58] ask for messages before 57.
        long oldestId = items.get(1).getId();
        // doFinally clears the flag and the spinner after success, error or disposal alike.
        ApiRequests.queryMessages(conversationId, oldestId, QUERY_BEFORE)
                .compose(RxSchedulers::applyObservableSchedulers)
                .doFinally(() -> setLoadingOlder(false))
                .subscribe(new BaseSubscriber<List<Message>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<Message> older) {
                        if (older.isEmpty()) {
                            hasOlder = false;
                        } else if (items.size() > 0 && items.get(0) == header) {
                            // Inserting at 1 keeps the header first and the order oldest first: 10
                            // older messages fill positions 1 to 10 and the previous oldest moves
                            // to 11. The header check above skips the insert if the list no longer
                            // starts with it.
                            items.addAll(1, older);
                            view.getAdapter().notifyItemRangeInserted(1, older.size());
                        }
                    }
                });
    }

    /**
     * Only position 0 is redrawn, and only when a view is attached and the header is actually
     * there.
     */
    private void setLoadingOlder(boolean loading) {
        loadingOlder = loading;
        header.setShowHeaderLoading(loading);
        if (view != null && items.size() > 0 && items.get(0) == header) {
            view.getAdapter().notifyItemChanged(0);
        }
    }

    @Override
    public void sendMessage(SenderMessage message) {
        // An image submitted this way did not come from the text input, so the input is left as it
        // is.
        send(ApiRequests.submitMessage(message), !"image".equals(message.getType()));
    }

    @Override
    public void sendImage(String path) {
        // The file is uploaded first and its returned URL is what gets submitted as the image
        // message.
        send(ImageUtils.uploadImageFile(path, "default")
                        .flatMap(upload -> ApiRequests.submitMessage(
                                new SenderMessage("image", new ImageMessage(upload.getUrl())))),
                false);
    }

    /**
     * Appends the message the server answers; the input is cleared only for a message typed in
     * it.
     */
    private void send(Observable<Message> submit, boolean fromInput) {
        // doFinally below hides the indicator however the submit ends.
        view.showSending();
        submit.compose(RxSchedulers::applyObservableSchedulers)
                .doFinally(() -> view.hideSending())
                .subscribe(new BaseSubscriber<Message>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Message sent) {
                        // Newest messages go last, so the sent one is appended and its position is
                        // the new last index.
                        items.add(sent);
                        view.getAdapter().notifyItemInserted(items.size() - 1);
                        if (fromInput) {
                            view.clearInput();
                        }
                        view.scrollToBottom();
                    }
                });
    }

    /**
     * Collects the content of every item of the given type in list order and finds where message
     * falls among them by identity. For example, items [header, image A, text, image B] with type
     * "image" and B give ([A, B], 1); the index stays -1 if message is not in the list or has
     * another type.
     */
    @Override
    public Pair<List<String>, Integer> getMessagesOfType(String type, Message message) {
        List<String> contents = new ArrayList<>();
        int index = -1;
        for (Message item : items) {
            if (type.equals(item.getType())) {
                if (item == message) {
                    index = contents.size();
                }
                contents.add(MessageTextUtils.getMessageContent(item));
            }
        }
        return new Pair<>(contents, index);
    }

    @Override
    public long getConversationId() {
        return conversationId;
    }
}
