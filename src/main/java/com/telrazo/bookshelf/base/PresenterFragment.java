package com.telrazo.bookshelf.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quaranix.valvivel.utils.ToastUtils;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.MvpPresenter;

/**
 * Fragment base. The presenter lives from onCreate to onDestroy and may outlive the view; the
 * view is inflated from getLayoutId and set up by the hooks in onViewCreated.
 */
public abstract class PresenterFragment<T extends MvpPresenter> extends Fragment implements BaseView {

    /**
     * The same presenter under both names; null when createPresenter returns null.
     */
    protected T presenter;
    protected T mPresenter;
    protected View rootView;
    protected Context context;
    /**
     * The app's config preferences, under both names.
     */
    protected SharedPreferences prefs;
    protected SharedPreferences preferences;

    public abstract int getLayoutId();

    /**
     * May return null for a fragment without a presenter.
     */
    protected T createPresenter() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = preferences = MApplication.getConfigPreferences();
        presenter = mPresenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    /**
     * Hook order: initView, initData, initListeners, bindListeners, loadData.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        initListeners();
        bindListeners();
        loadData();
    }

    @Override
    public void onDestroyView() {
        onViewDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    protected void loadData() {
    }

    /**
     * Runs when the fragment's view is destroyed; the fragment and its presenter stay.
     */
    protected void onViewDestroy() {
    }

    public void showToast(String message) {
        ToastUtils.showToast(message);
    }
}
