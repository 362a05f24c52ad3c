package com.telrazo.bookshelf.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hwangjr.rxbus.RxBus;
import com.quaranix.valvivel.utils.ToastUtils;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.utils.bar.ImmersionBar;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.MvpPresenter;

/**
 * Activity base that creates its presenter, attaches itself to it and then runs the screen's
 * set-up hooks in a fixed order (see {@link #onCreate(Bundle)}). Every hook is empty here.
 */
public abstract class PresenterActivity<T extends MvpPresenter> extends AppCompatActivity implements BaseView {

    /**
     * The same presenter under both names; null when createPresenter returns null.
     */
    protected T presenter;
    protected T mPresenter;
    protected Context context;
    /**
     * The app's config preferences, under both names.
     */
    protected SharedPreferences prefs;
    protected SharedPreferences preferences;
    /**
     * The same bar styler under both names. Screens style it in setupStatusBar or initStatusBar.
     */
    protected ImmersionBar immersionBar;
    protected ImmersionBar mImmersionBar;
    /**
     * The state passed to onCreate, null on a fresh start.
     */
    protected Bundle savedState;

    /**
     * Hook order: createPresenter, initInjector, attachView (and the RxBus registration when
     * useEventBus), setupExtras, initEvent, setupStatusBar, initStatusBar, bindViews, setupViews,
     * initToolbar, initData, onSecondaryClick, initView, initViews, loadCover, initListeners,
     * bindListeners, bindEvents, loadData, createAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        savedState = savedInstanceState;
        prefs = preferences = MApplication.getConfigPreferences();
        immersionBar = mImmersionBar = ImmersionBar.with(this);
        presenter = mPresenter = createPresenter();
        initInjector();
        if (presenter != null) {
            presenter.attachView(this);
        }
        if (useEventBus()) {
            RxBus.get().register(this);
        }
        setupExtras();
        initEvent();
        setupStatusBar();
        initStatusBar();
        bindViews();
        setupViews();
        initToolbar();
        initData();
        onSecondaryClick();
        initView();
        initViews();
        loadCover();
        initListeners();
        bindListeners();
        bindEvents();
        loadData();
        createAdapter();
    }

    @Override
    protected void onDestroy() {
        onDestroyView();
        if (useEventBus()) {
            RxBus.get().unregister(this);
        }
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * May return null for a screen without a presenter.
     */
    protected T createPresenter() {
        return null;
    }

    protected void initInjector() {
    }

    /**
     * True registers this activity with RxBus from create to destroy.
     */
    protected boolean useEventBus() {
        return false;
    }

    /**
     * Reads the intent extras.
     */
    protected void setupExtras() {
    }

    protected void initEvent() {
    }

    protected void setupStatusBar() {
    }

    protected void initStatusBar() {
    }

    protected void bindViews() {
    }

    protected void setupViews() {
    }

    protected void initToolbar() {
    }

    protected void initData() {
    }

    protected void onSecondaryClick() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void loadCover() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    protected void bindEvents() {
    }

    protected void loadData() {
    }

    protected void createAdapter() {
    }

    /**
     * Runs first in onDestroy, before the presenter is detached.
     */
    protected void onDestroyView() {
    }

    /**
     * The button of the state overlay shown by showLoading.
     */
    public void onLoadingButtonClick() {
    }

    /**
     * Whether the app is in its night theme.
     */
    public boolean isNightTheme() {
        return MApplication.getInstance().isNightTheme();
    }

    /**
     * Screens that forbid the swipe-back gesture return false; this base has no such gesture, so
     * the answer changes nothing here.
     */
    protected boolean isSwipeEnabled() {
        return true;
    }

    public void showToast(String message) {
        ToastUtils.showToast(message);
    }

    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
