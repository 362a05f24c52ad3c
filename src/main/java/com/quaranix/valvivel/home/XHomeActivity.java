package com.quaranix.valvivel.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.work.ExistingWorkPolicy;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.e.analytics.Statistics;
import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.base.rx.BaseObserver;
import com.telrazo.bookshelf.b.BookTypeLabels;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.help.UpdateChecker;
import com.telrazo.bookshelf.service.WebService;
import com.telrazo.bookshelf.utils.PrefsUtils;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.telrazo.bookshelf.view_valvivel.video.download.VideoDownloadManager;
import com.telrazo.mvp.base.BasePresenter;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.base.BaseTabFragment;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.common.classifysort.ClassificationManager;
import com.quaranix.valvivel.common.forbidden.XForbiddenActivity;
import com.quaranix.valvivel.common.securityGesture.CreateGestureActivity;
import com.quaranix.valvivel.common.update.XForceUpdateActivity;
import com.quaranix.valvivel.common.vip.paidapp.PaidAppActivity;
import com.quaranix.valvivel.common.welcome.WelcomeActivity;
import com.quaranix.valvivel.data.bean.SensitiveWord;
import com.quaranix.valvivel.data.bean.UpdateBean;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.data.bean.chat.Conversion;
import com.quaranix.valvivel.data.bean.chat.NewMessage;
import com.quaranix.valvivel.data.bean.pay.PreOrder;
import com.quaranix.valvivel.data.chat.ChatRepository;
import com.quaranix.valvivel.data.constants.Type;
import com.quaranix.valvivel.data.find.FindKindCache;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.home.profile.XProfileFragment;
import com.quaranix.valvivel.utils.PriceFormat;
import com.quaranix.valvivel.utils.SensitiveWordManager;
import com.quaranix.valvivel.utils.ServiceFlags;
import com.quaranix.valvivel.utils.ToastUtils;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.widget.tab.SimpleMenuItem;
import com.quaranix.valvivel.widget.tab.StableFragmentTabHost;
import com.quaranix.valvivel.widget.tab.StableTabManager;
import com.quaranix.valvivel.widget.tab.TabReselectListener;
import com.quaranix.valvivel.widget.tab.UnreadCountTab;
import com.quaranix.valvivel.work.SourceSyncWorker;
import com.valvivel.encryptnet.net.data.NetConfig;
import com.valvivel.encryptnet.net.data.ResponseBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import logging.core.Logger;

import java.io.File;
import java.util.List;

public class XHomeActivity extends BaseActivity {
    private long lastBackPressTime;
    @BindView(R.id.tabhost)
    StableFragmentTabHost mFragmentTabHost;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    private Handler handler = new Handler();
    private CompositeDisposable disposables = new CompositeDisposable();

    StableTabManager tabManager;
    private int currentTabIndex;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, XHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void startWithWelcome(Activity activity) {
        Intent intent = new Intent(activity, XHomeActivity.class);
        intent.putExtra("key_action", 3);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }


    public static void startAndFinish(Context context) {
        Intent intent = new Intent(context, XHomeActivity.class);
        intent.putExtra("key_action", 5);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static void startWithTab(Context context, int tabIndex, String sourceType) {
        Intent intent = new Intent(context, XHomeActivity.class);
        intent.putExtra("key_action", 7);
        intent.putExtra("tabIndex", tabIndex);
        intent.putExtra("sourceType", sourceType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static void startForUpdateInstall(Context context, String downloadFilePath) {
        Intent intent = new Intent(context, XHomeActivity.class);
        intent.putExtra("key_action", 6);
        intent.putExtra("key_update_download_file", downloadFilePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void bindViews() {
        ButterKnife.bind(this);
        RxBus.get().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.tag("XHomeActivity").debug("TestOnActivityCreated1:");
        super.onCreate(savedInstanceState);
        Logger.tag("XHomeActivity").debug("TestOnActivityCreated2:");

        ClassificationManager.init();
        final String sourceType = ClassificationManager.getClassifications().get(0).getBookType();
        int cachedTabIndex = preferences.getInt("KEY_HOME_TAB_INDEX", -1);
        if (cachedTabIndex >= 0) {
            selectTab(cachedTabIndex, sourceType);
        } else {
            int tabIndex = Type.HomeTabTag.findIndex(AppPrefs.getStartInfo() == null ? null : AppPrefs.getStartInfo().getMainTab());
            selectTab(tabIndex, sourceType);
        }
        handleIntentAction(getIntent());


        UpdateBean updateBean = AppPrefs.getStartInfo() == null ? null : AppPrefs.getStartInfo().getUpdate();
        if (updateBean != null) {
            ResponseBean<Object> errorInfo = new ResponseBean<>();
            errorInfo.setStatus(NetConfig.ERROR_CODE.UPDATE.code);
            errorInfo.setResult(updateBean);
            new GlobalErrorHandler(getApplication(), errorInfo).handleError();
        }

        ChatRepository.getInstance().getCustomConversion()
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber(){
                    @Override
                    public void onNext(Object o) {
                        onConversion((Conversion) o);
                    }

                    public void onConversion(Conversion conversion) {
                        Logger.tag("XHomeActivity").debug("onNext: 启动拉取客服成功");
                    }
                });

        tabManager.setOnTabSelectedListener(new StableTabManager.OnTabSelectedListener() {
            @Override
            public void onTabSelected(View tab, int position) {
                // Selecting the already active tab lets its fragment react to the reselection
                if (position == currentTabIndex) {
                    Fragment currentFragment = tabManager.getFragment(currentTabIndex);
                    if (currentFragment instanceof TabReselectListener) {
                        ((TabReselectListener) currentFragment).onTabReselected();
                    }
                }
                currentTabIndex = position;
            }
        });
        tabManager.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int index = tabManager.getCurrentTab();
                if (index != Type.HomeTabTag.values().length - 1) {
                    preferences.edit().putInt("KEY_HOME_TAB_INDEX", index).apply();
                }
                String tag = Type.HomeTabTag.findTag(index);
                if (tag != null) {
                    Statistics.recordEventValue(AppContext.context, "home_tab_tag", tag);
                }
            }
        });

        if (!ServiceFlags.skipWebService()) {
            WebService.start(this);
        }
        loadSensitiveWords();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);


        Observable<Object> cacheKinds = FindKindCache.KindNameParser.getInstance().cacheAllKinds();
        if (cacheKinds != null) {
            cacheKinds.subscribe();
        }
        VideoDownloadManager.getInstance().resumeAllDownloads();
        Observable.create(XHomeActivity::checkGesturePasswordSet)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber( ) {
                    @Override
                    public void onNext(Object hasPassword) {
                        onGesturePasswordChecked((Boolean) hasPassword);
                    }

                    public void onGesturePasswordChecked(Boolean hasPassword) {
                        if (AppPrefs.isPaidAppMode()) {
                            checkPaidApp();
                        } else if (!hasPassword && !MApplication.getConfigPreferences().getBoolean("gestureConfig", false)) {
                            showGestureSetupDialog();
                            MApplication.getConfigPreferences().edit().putBoolean("gestureConfig", true).apply();
                        }
                    }
                });
    }

    private static void checkGesturePasswordSet(ObservableEmitter o) throws Exception {

        String gesturePassword = PrefsUtils.get(AppContext.context).getString("GesturePassword");
        o.onNext(!TextUtils.isEmpty(gesturePassword));
        o.onComplete();
    }


    private void showGestureSetupDialog() {
        new AlertDialog.Builder(this)
                .setTitle("安全提示")
                .setMessage("设置手势密码，可以保护您的隐私")
                .setNegativeButton("取消", (dialog, which) -> onSkipGestureSetup(dialog, which))
                .setPositiveButton("去设置", (dialog, which) -> goToGestureSettings(dialog, which))
                .show();
    }

    private static void onSkipGestureSetup(DialogInterface dialog, int which) {
        ToastUtils.showToast("您可以稍候在设置中继续设置");
    }

    private void goToGestureSettings(DialogInterface dialog, int which) {
        CreateGestureActivity.start(this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            handleIntentAction(intent);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Logger.tag("XHomeActivity").debug("TestOnActivityCreated3:");
    }

    private void handleIntentAction(Intent intent) {
        int action = intent.getIntExtra("key_action", 0);
        if (action <= 0) {
            return;
        }

        switch (action) {
            case 2:
                XForbiddenActivity.start(this, intent.getStringExtra("reason"));
                break;
            case 3:
                WelcomeActivity.start(XHomeActivity.this);
                finish();
                break;
            case 7:
                final int index = intent.getIntExtra("tabIndex", 0);
                String type = intent.getStringExtra("sourceType");
                if (type == null) {
                    type = ClassificationManager.getClassifications().get(0).getBookType();
                }
                selectTab(index, type);
                break;
            case 5:
                finish();
                break;
            case 6:
                String downloadFilePath = intent.getStringExtra("key_update_download_file");
                if (downloadFilePath != null) {
                    UpdateChecker.installApk(new File(downloadFilePath));
                    finish();
                }
                break;
        }

        intent.removeExtra("key_action");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);

        disposables.clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupTabHost();
    }

    private void setupTabHost() {
        StableFragmentTabHost host = findViewById(R.id.tabhost);
        tabManager = new StableTabManager(host, getSupportFragmentManager(), this);
        tabManager.setup();


        int unreadCount = ChatRepository.getInstance().getUnreadCount();
        setUnreadCount(unreadCount);
    }

    @Override
    protected void initInjector() {

    }

    public void selectTab(final int tabIndex,  String tabName) {
        int typeIndex = TextUtils.isEmpty(tabName)
                ? -1 : BookTypeLabels.indexOfBookType(tabName);
        if (tabIndex < tabManager.getTabCount()) {
            tabManager.setCurrentTab(tabIndex);
        }
        currentTabIndex = tabIndex;
        final int subIndex = typeIndex;
        if (typeIndex >= 0) {
            // The tab's fragment may not exist yet, so switch its inner tab once the transaction commits
            getSupportFragmentManager().beginTransaction().runOnCommit(new Runnable() {
                @Override
                public void run() {
                    Fragment f = tabManager.getFragment(tabIndex);
                    if (f instanceof BaseTabFragment) {
                        BaseTabFragment tabFragment = (BaseTabFragment) f;
                        if (subIndex < tabFragment.getTabCount()) {
                            tabFragment.setCurrentTab(subIndex);
                        }
                    }
                }
            }).commit();
        }
    }

    public void setFragmentUnread(int count) {
        if (tabManager != null) {
            for (int i = 0; i < tabManager.getTabCount(); i++) {
                Fragment fragment = tabManager.getFragment(i);
                if (fragment instanceof UnreadCountTab) {
                    ((UnreadCountTab) fragment).setUnreadCount(count);
                }
            }
        }
    }

    @Subscribe(
            tags = {@Tag(value = "recreate")},
            thread = EventThread.MAIN_THREAD)
    public void recreate (Boolean isRecreate){
        recreate();
    }

    @Subscribe(
            tags = {
                    @Tag("message_new_unread")
            }
    )
    public void onNewMessage(NewMessage newMessage) {
        setUnreadCount(newMessage.getUnreadMessageCount());
    }

    private void loadSensitiveWords() {
        List<SensitiveWord> words = AppPrefs.getSensitiveWords();
        for (SensitiveWord word : words) {
            SensitiveWordManager.getInstance().addWord(word.getTitle());
        }

        List<String> sensitiveWords = AppPrefs.getUserSensitiveWords();
        for (String w : sensitiveWords) {
            SensitiveWordManager.getInstance().addWord(w);
        }


        ApiRequests.querySensitiveWords()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber() {

                    @Override
                    public void onNext(Object o) {
                        onSensitiveWordsLoaded((List<SensitiveWord>) o);
                    }

                    public void onSensitiveWordsLoaded(List<SensitiveWord> list) {
                        if (list.size() > 0) {
                            for (SensitiveWord w : list) {
                                if (w.getPublic()) {
                                    SensitiveWordManager.getInstance().addWord(w.getTitle());
                                } else {
                                    SensitiveWordManager.getInstance().removeWord(w.getTitle());
                                }
                            }

                            AppPrefs.saveSensitiveWords(list);
                        }
                    }


                });
    }

    private void setUnreadCount(int unread) {
        SimpleMenuItem tabIcon = getTabItem(3);
        if (tabIcon != null) {
            if (unread > 0) {
                tabIcon.setReadPoint(new SimpleMenuItem.ReadPoint(true, String.valueOf(unread)));
            } else {
                tabIcon.setReadPoint(new SimpleMenuItem.ReadPoint(false, null));
            }
        }

        XProfileFragment profileFragment = getProfileFragment();
        if (profileFragment != null) {
            profileFragment.setUnreadMessageCount(unread);
        }
    }

    private XProfileFragment getProfileFragment() {
        if (tabManager != null && 3 < tabManager.getTabCount()) {
            Fragment fragment = tabManager.getFragment(3);
            return (XProfileFragment) fragment;
        }
        return null;
    }


    private SimpleMenuItem getTabItem(int index) {
        if (mFragmentTabHost == null || mFragmentTabHost.getTabWidget().getChildCount() <= 0 || index >= mFragmentTabHost.getTabWidget().getChildCount()) {
            return null;
        }
        return mFragmentTabHost.getTabWidget().getChildAt(index).findViewById(R.id.ivTabIcon);
    }



    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackPressTime < 3000) {
            super.onBackPressed();
        } else {
            ToastUtils.showToast(getString(R.string.exit_app, getString(R.string.app_name)));
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SourceSyncWorker.Companion.enqueue(AppContext.context, ExistingWorkPolicy.APPEND);
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // In paid-app mode, every activity except the exempt ones goes through the payment check first
        boolean needCheckPaidApp = false;
        final ComponentName component = intent.getComponent();
        if (component != null) {
            final String className = intent.getComponent().getClassName();
            final String paidAppActivity  = PaidAppActivity.class .getName();
            final String forceUpdateActivity = XForceUpdateActivity.class.getName();
            final String homeActivity = XHomeActivity.class.getName();
            final String welcomeActivity = WelcomeActivity.class.getName();
            if (!className.equals(paidAppActivity) && !className.equals(forceUpdateActivity)
            && !className.equals(homeActivity) && !className.equals(welcomeActivity)) {
                needCheckPaidApp = true;
            }
        }

        if (!needCheckPaidApp || !AppPrefs.isPaidAppMode() || AppPrefs.getStartInfo() == null) {
            super.startActivityForResult(intent, requestCode, options);
        } else {
            startPendingActivity(new PendingStart(intent, requestCode, options));
        }
    }

    private class  PendingStart {
        public final Intent intent;
        public final int requestCode;
        public final Bundle options;

        private PendingStart(Intent intent, int requestCode, Bundle options) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.options = options;
        }
    }

    private void checkPaidApp() {
        if (!AppPrefs.isPaidAppMode()) {
            return;
        }

        startPendingActivity((PendingStart)null);
    }


    private void startPendingActivity(PendingStart pendingStart) {
        if (AppPrefs.getStartInfo() == null) {
            startWithWelcome(this);
            return;
        }

        final boolean hasLogined = AppPrefs.getUserInfo().getId() != null;
        if (hasLogined) {
            startPendingIfPaid(AppPrefs.getUserInfo(), pendingStart);
        } else {
            fetchUserAndStart(pendingStart);
        }
    }

    private void startPendingIfPaid(UserInfo user, PendingStart pending) {
        if (user.isPaidApp()) {
            if (pending != null) {
                super.startActivityForResult(pending.intent, pending.requestCode, pending.options);
            }
        } else {
            setupToolbar();
        }
    }

    private PreOrder preOrder;

    private void setupToolbar() {

        if (!hasOrderGoods(preOrder)) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("请稍候...");
            ApiRequests.createPreOrder("app")
                    .compose(RxSchedulers::applyObservableSchedulers)
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                            progressDialog.show();
                        }

                        @Override
                        public void onNext(Object preOrder) {
                            onPreOrderLoaded((PreOrder) preOrder);
                        }

                        public void onPreOrderLoaded(PreOrder preOrder) {
                            progressDialog.dismiss();
                            XHomeActivity.this.preOrder = preOrder;
                            if (hasOrderGoods(XHomeActivity.this.preOrder)) {
                                showPayDialog(preOrder.getList().get(0).getPrice());
                            } else {
                                ToastUtils.showToast("支付数据有误");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            ToastUtils.showToast("支付数据有误");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            showPayDialog(preOrder.getList().get(0).getPrice());
        }
    }

    private boolean hasOrderGoods(PreOrder preOrder) {
        return preOrder != null && preOrder.getList() != null && preOrder.getList().size() > 0;
    }

    private void showPayDialog(long payFee) {
        String payContent = String.format("支付%s元购买", PriceFormat.formatCents(payFee, false));
        Spanned message = HtmlCompat.fromHtml(AppPrefs.getStartInfo().getIntro(), HtmlCompat.FROM_HTML_MODE_LEGACY);

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(payContent, XHomeActivity.this::onPayConfirm)
                .setNegativeButton("取消", XHomeActivity::onPayCancel)
                .show();
    }

    private void onPayConfirm(DialogInterface dialog, int which) {
        PaidAppActivity.start(this);
    }

    private static void onPayCancel(DialogInterface dialog, int which) {
        ToastUtils.showToast("本App的内容必须支付才能查看");
    }


    private void fetchUserAndStart(final PendingStart pendingStart) {
        ApiRequests.getUserProfile()
                .doOnNext(AppPrefs::setUserInfo)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                        XHomeActivity.this.showEmpty("请稍候...");
                    }

                    @Override
                    public void onNext(Object user) {
                        this.onUserLoaded((UserInfo) user);
                    }

                    public void onUserLoaded(UserInfo user) {
                        showContent();
                        startPendingIfPaid(user, pendingStart);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        XHomeActivity.this.showContent();
                        if (AppPrefs.isPaidAppMode()) {
                            setupToolbar();
                        }
                    }

                });
    }





}
