/*
 * Base screen for presenter-driven activities: it sets the layout from getLayoutId before the
 * superclass's onCreate, then in setupViews optionally wires a themed toolbar and a floating
 * customer-service button. Loading, empty, error and content states go through a
 * StateLayoutManager built lazily over R.id.states_root or, failing that, the window's content
 * frame. The state layout's error button calls presenter.onRetry and its loading button calls
 * onLoadingButtonClick, while the toolbar's back arrow goes through onBackNavigation.
 */
package com.quaranix.valvivel.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.base.PresenterActivity;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.telrazo.bookshelf.utils.ThemeUtils;
import com.telrazo.mvp.base.MvpPresenter;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.chat.XChatActivity;
import com.quaranix.valvivel.data.bean.chat.Conversion;
import com.quaranix.valvivel.data.chat.ChatRepository;

public abstract class BaseActivity<T extends PresenterLifecycle & MvpPresenter> extends PresenterActivity<T> implements StateLayoutManager.StateView {

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A subclass returning 0 gets no content view from here; otherwise the layout is in place
        // before super.onCreate runs.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        super.onCreate(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected boolean isEmptyWhiteBackground() {
        return false;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Subclasses returning true from useToolbar need an R.id.toolbar view in their layout,
        // since setupToolbar uses it without a null check.
        if (useToolbar()) {
            toolbar = findViewById(R.id.toolbar);
            setupToolbar();
        }
        // The settings screen stores this switch in the "CONFIG" preferences.
        if (getSharedPreferences("CONFIG", Context.MODE_PRIVATE)
                .getBoolean(getString(R.string.pk_show_customservice_icon), false)) {
            showCustomServiceIcon();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected boolean useToolbar() {
        return false;
    }

    protected boolean isToolbarColored() {
        return true;
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        // Colors apply only in day theme and when isToolbarColored is true; otherwise the toolbar
        // keeps its layout styling. ThemeUtils.isColorDark on the theme color picks both the title
        // color and which back arrow drawable is used.
        if (isToolbarColored() && !MApplication.getInstance().isNightTheme()) {
            int bgColor = MApplication.getThemeColor(context);
            boolean isDark = ThemeUtils.isColorDark(bgColor);
            Resources res = getResources();
            toolbar.setBackgroundColor(bgColor);
            toolbar.setTitleTextColor(res.getColor(isDark ? R.color.title_color_dark : R.color.title_color_light));
            //back arrow
            toolbar.setNavigationIcon(isDark ? R.drawable.ic_arrow_back : R.drawable.ic_arrow_back_white);
        }
    }

    private void onNavigationClick(View v) {
        // The default onBackNavigation already finishes and returns true, so finish runs once. An
        // override returning false gets finish here; one returning true must close the screen
        // itself or leave it open.
        if (!onBackNavigation()) {
            finish();
        }
    }

    protected boolean onBackNavigation() {
        finish();
        return true;
    }

    /**
     * Lets a layout confine state views to an R.id.states_root view; without one, the whole
     * android.R.id.content frame is covered.
     */
    public int getStatesRootId() {
        if (findViewById(R.id.states_root) != null) {
            return R.id.states_root;
        } else {
            return android.R.id.content;
        }
    }

    /**
     * Non-null exactly while the button is attached, which keeps showCustomServiceIcon from adding
     * it twice.
     */
    private View customServiceIcon;

    /**
     * Opens the chat with customer service.
     */
    public void openCustomerService() {
        // The conversation arrives as a plain Object and is cast to Conversion in onNext before
        // the chat screen starts.
        ChatRepository.getInstance().getCustomConversion()
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<Object>() {
                    @Override
                    public void onNext(Object conversion) {
                        XChatActivity.start(BaseActivity.this, (Conversion) conversion);
                    }
                });
    }

    /**
     * Puts a customer service button over the bottom end of the window; tapping it opens the
     * chat.
     */
    public void showCustomServiceIcon() {
        if (customServiceIcon != null) {
            return;
        }
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.ic_custom_service);
        icon.setContentDescription(getString(R.string.custom_service));
        icon.setOnClickListener(v -> openCustomerService());
        int size = getResources().getDimensionPixelSize(R.dimen.custom_service_icon_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.custom_service_icon_margin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
        // The bottom margin is four times the others: a 12px margin gives 12px at start, top and
        // end and 48px at the bottom, lifting the button off the bottom edge.
        params.setMargins(margin, margin, margin, margin * 4);
        ((FrameLayout) findViewById(android.R.id.content)).addView(icon, params);
        customServiceIcon = icon;
    }

    public void hideCustomServiceIcon() {
        if (customServiceIcon != null) {
            ((ViewGroup) customServiceIcon.getParent()).removeView(customServiceIcon);
            customServiceIcon = null;
        }
    }

    private StateLayoutManager stateLayout;

    /**
     * Built once per activity on the first state change; overriding createStateLayoutBuilder
     * changes how it is made.
     */
    protected void ensureStateLayout() {
        if (stateLayout == null) {
            stateLayout = createStateLayoutBuilder().build();
        }
    }

    protected StateLayoutManager.StateLayoutBuilder createStateLayoutBuilder() {
        // The state root is cast to FrameLayout, so an R.id.states_root view must be a FrameLayout
        // or a subclass of it.
        return new StateLayoutManager.StateLayoutBuilder((FrameLayout) findViewById(getStatesRootId()))
                .setListener(new StateLayoutManager.StateClickListener() {
                    @Override
                    public void onPrimaryClick(View v) {
                        // StateLayoutManager calls onPrimaryClick from the error layout's button,
                        // so a retry goes to the presenter.
                        presenter.onRetry();
                    }

                    @Override
                    public void onSecondaryClick(View v) {
                        // Reached from the loading layout's button.
                        onLoadingButtonClick();
                    }
                })
                .setEmptyWhiteBackground(isEmptyWhiteBackground());
    }

    @Override
    public void showLoading() {
        // Each state call builds the manager first, so any of them may be the first call.
        ensureStateLayout();
        stateLayout.showLoading();
    }

    @Override
    public void showEmpty(String emptyText) {
        ensureStateLayout();
        stateLayout.showEmpty(emptyText);
    }

    @Override
    public void showError(String message) {
        ensureStateLayout();
        stateLayout.showError(message);
    }

    @Override
    public void showContent() {
        ensureStateLayout();
        stateLayout.showContent();
    }

}
