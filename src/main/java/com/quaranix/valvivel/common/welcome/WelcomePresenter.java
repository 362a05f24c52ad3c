/*
 * Runs the welcome-screen startup. attachView reads version prefs, may clear the search cache and
 * start SourceImportService, decides whether sources must sync, and calls loadStart. loadStart
 * fetches the start data, or reuses the cached copy, and may sync sources before telling the view
 * to move on. Progress text reaches the view through a Handler: msg.what carries the progress
 * value and msg.obj the text. A what of 200 instead triggers a profile fetch. Every subscription
 * goes into disposables, which prepare clears before each attempt, and a one-second timer closes
 * the view after 120 ticks.
 */
package com.quaranix.valvivel.common.welcome;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.e.analytics.Statistics;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.VersionPrefs;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.help.cache.CacheManager;
import com.telrazo.bookshelf.service.SourceImportService;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.telrazo.mvp.base.BaseView;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.contract.WelcomeContract;
import com.quaranix.valvivel.data.bean.SourceEvent;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.data.prefs.SourceRepository;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.work.SourceSyncWorker;
import com.valvivel.encryptnet.net.dns.DnsFinder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class WelcomePresenter extends BasePresenter<WelcomeContract.View> implements WelcomeContract.Presenter {
    /**
     * Starts as true and is recomputed in attachView before the first loadStart.
     */
    private boolean needsSourceUpdate;
    /**
     * Set by handleStart; once set, a later loadStart emits this copy instead of requesting the
     * start data again.
     */
    private Start startData;
    /**
     * Recorded just after loadStart is kicked off; used to report how many seconds the first start
     * took.
     */
    private long startTime;

    /**
     * The no-arg Handler posts to the looper of the thread that constructs the presenter, so
     * handleMessage and its view calls run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 200 is a signal rather than a progress value; handleStart sends it with no obj when
            // no user info is stored. Any other message without obj is ignored.
            if (msg.what == 200) {
                refreshNetConfig();
            } else if (msg.obj != null) {
                // For example, what 12 with the resource text becomes showProgress(12, text).
                view.showProgress(msg.what, String.valueOf(msg.obj));
            }
        }
    };

    public WelcomePresenter() {
        needsSourceUpdate = true;
    }

    @Override
    public void attachView(BaseView iView) {
        super.attachView(iView);

        VersionPrefs prefs = new VersionPrefs(view.getPrefs());
        boolean isFirstRun = prefs.isFirstRun();
        boolean needClearSearch = prefs.shouldClearSearchBook();
        // Clears the search-book table and the cache, then records that this was done so it does
        // not repeat.
        if (needClearSearch) {
            DbHelper.getDaoSession().getSearchBookBeanDao().deleteAll();
            CacheManager.getInstance().clear();
            prefs.setDontClearSearchBook();
        }

        boolean hasNewVersion = prefs.hasNewVersion();
        long lastUpdateTime = SourceRepository.getInstance().getLastUpdateTime();

        // A stored time of 0 or less means sources have never been synced, which alone forces a
        // sync.
        boolean hasUpdateCache = lastUpdateTime > 0;
        // First run takes precedence: it saves the version and starts the import action. Only a
        // later run with a new version upgrades and starts the check action.
        if (isFirstRun) {
            Timber.tag("WelcomePresenter").d("InitHelper init");
            prefs.saveVersion(AppContext.context);
            AppContext.context.startService(new Intent(AppContext.context, SourceImportService.class).setAction("import"));
        } else if (hasNewVersion) {
            Timber.tag("WelcomePresenter").d("InitHelper update");
            prefs.upgrade(AppContext.context);
            AppContext.context.startService(new Intent(AppContext.context, SourceImportService.class).setAction("check"));
        }
        // 首次运行、版本更新或没有资源缓存时需要同步资源
        needsSourceUpdate = isFirstRun || hasNewVersion || !hasUpdateCache;
        loadStart();
        startTime = System.currentTimeMillis();
    }

    private void startTimer() {
        // interval emits 0, 1, 2, … with the first value after one second, so value 121 (the first
        // value above 120) arrives about 122 seconds after subscribing.
        Observable.interval(1, TimeUnit.SECONDS)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onTick((Long) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Adding the timer to disposables lets prepare stop it, so a retry does
                        // not leave two timers running.
                        disposables.add(d);
                    }

                    public void onTick(Long along) {
                        Timber.tag("WelcomePresenter").d("startTimer onNext: %s", along);
                        // 超过 120 秒仍未完成则关闭页面
                        if (along > 120) {
                            view.closeView();
                        }
                    }

                });
    }

    @Override
    public void loadStart() {
        prepare();
        // The choice is made once per call: when startData is null, the network chain both shows
        // the first message on subscribe and caches the result.
        final Observable<Start> onStart = startData != null
                ? Observable.just(startData)
                : ApiRequests.getStart()
                .doOnSubscribe(this::onSubscribeStart)
                .doOnNext(this::handleStart);

        if (needsSourceUpdate) {
            onStart
                    .flatMap(new Function() {
                        public ObservableSource<List<SourceEvent>> loadSources(Start start) throws Exception {
                            return SourceSyncWorker.Companion.syncSources();
                        }

                        @Override
                        public Object apply(Object o) throws Exception {
                            return loadSources((Start) o);
                        }
                    })
                    .doOnNext(new Consumer() {
                        public void showLoadingMessage(List<SourceEvent> list) throws Exception {
                            Timber.tag("WelcomePresenter").d("updateSource %s", list.size());
                            // Shown as showProgress(88, text).
                            handler.obtainMessage(88, "正在加载海量资源文件...\n仅第一次启动稍慢").sendToTarget();
                        }

                        @Override
                        public void accept(Object o) throws Exception {
                            showLoadingMessage((List) o);
                        }
                    })
                    .retry(3)
                    .compose(RxSchedulers::applyObservableSchedulers)
                    .subscribe(new BaseSubscriber<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(Object o) {
                            // Whole seconds by integer division, for example 4500 ms gives 4.
                            long cost = (System.currentTimeMillis() - startTime) / 1000;
                            Timber.tag("WelcomePresenter").d("First start complete cost: %d", cost);
                            // The event time is also passed in seconds.
                            Statistics.recordEventWithTime(AppContext.context, "first_start_cost", null, System.currentTimeMillis() / 1000, cost);
                            Statistics.uploadNow();
                            navigateToMain();
                        }

                        @Override
                        public void showError(Throwable throwable) {
                            super.showError(throwable);
                            Timber.tag("WelcomePresenter").d("First start error %s", throwable.getMessage());
                            // Reached only after all retries fail; the dialog's retry calls
                            // loadStart again.
                            view.showInitErrorDialog();
                        }
                    });
        } else {
            // Same retry rules as above, but without the source sync.
            onStart.retry(3)
                    .compose(RxSchedulers::applyObservableSchedulers)
                    .subscribe(new BaseSubscriber<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(Object o) {
                            navigateToMain();
                        }

                        @Override
                        public void showError(Throwable throwable) {
                            super.showError(throwable);
                            view.showInitErrorDialog();
                        }
                    });
        }
    }

    private void onSubscribeStart(Disposable disposable) throws Exception {
        // With DNS ready the config message (10) is shown; otherwise what 1 sets the bar to
        // indeterminate until onDnsGetSuccess moves it to 10.
        if (isDnsReady()) {
            showConfigLoading();
        } else {
            handler.obtainMessage(1, "正在建立通信...").sendToTarget();
        }
    }

    private void handleStart(Start start) throws Exception {
        this.startData = start;
        // Reporting is only ever turned on here; a null switch or a closed flag leaves the upload
        // setting unchanged.
        if (startData.getFunctionSwitch() != null && startData.getFunctionSwitch().isOpenReport()) {
            Statistics.setUploadEnabled(true);
            Statistics.uploadNow();
        }
        AppPrefs.setStartInfo(start);

        if (needsSourceUpdate) {
            handler.obtainMessage(12, "正在获取资源数据...\n仅第一次启动").sendToTarget();
        }
        // With no stored user, message 200 makes the handler call refreshNetConfig, which fetches
        // and stores the profile.
        if (AppPrefs.getUserInfo() == null) {
            handler.obtainMessage(200).sendToTarget();
        }
        Timber.tag("WelcomePresenter").d("NetApi.start %s", start);
    }


    private void prepare() {
        // Disposes the previous request and timer, so each attempt restarts the 120-tick limit
        // from zero.
        disposables.clear();
        startTimer();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Dropping queued messages keeps the handler from calling showProgress or fetching the
        // profile after the view is detached.
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isDnsReady() {
        return DnsFinder.getInstance().getResult() != null &&
                DnsFinder.getInstance().getResult().isAvailable();
    }

    private void navigateToMain() {
        // The full bar shows for 100 ms before the view is told to navigate.
        view.showProgress(100, "所有工作已经完成");
        Observable.just(0)
                .delay(100, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        view.jumpToNext();
                    }
                });
    }

    private void refreshNetConfig() {
        // The try only catches errors thrown while building the request; errors from the request
        // itself go to printStackTrace, and the profile is stored only on success.
        try {
            ApiRequests
                    .getUserProfile()
                    .doOnNext(AppPrefs::setUserInfo)
                    .compose(RxSchedulers::applyObservableSchedulers)
                    .subscribe(profile -> {
                    }, Throwable::printStackTrace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread when an RxBus dns_get_success event arrives, moving the message from
     * connecting to loading config.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
            @Tag("dns_get_success")
    })
    public void onDnsGetSuccess(String dns) {
        showConfigLoading();
        Timber.tag("WelcomePresenter").d("onDnsGetSuccess %s", dns);
    }

    private void showConfigLoading() {
        handler.obtainMessage(10, "正在获取应用配置...").sendToTarget();
    }

    @Override
    protected boolean isRxBusEnabled() {
        return true;
    }
}
