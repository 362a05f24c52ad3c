/*
 * Fragment counterpart of BaseActivity's state handling. Each show call lazily builds a
 * StateLayoutManager over the fragment's R.id.states_root, or over the host activity's matching
 * view when the fragment has none. Calls made while the fragment has no view are dropped.
 * onViewDestroy discards the manager, so the next view gets a fresh one, and then notifies the
 * presenter.
 */
package com.quaranix.valvivel.base;

import android.view.View;
import android.widget.FrameLayout;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.MvpPresenter;

public abstract class BaseFragment<T extends PresenterLifecycle & MvpPresenter> extends
        com.telrazo.bookshelf.base.PresenterFragment<T> implements StateLayoutManager.StateView {

    protected StateLayoutManager stateLayout;

    public int getStatesRootId() {
        // Without a view, or without states_root inside it, the id falls back to
        // android.R.id.content, which ensureStateLayout then finds in the activity.
        if (getView() != null && getView().findViewById(R.id.states_root) != null) {
            return R.id.states_root;
        } else {
            return android.R.id.content;
        }
    }

    @Override
    protected void initData() {
        super.initData();

    }

    private void ensureStateLayout() {
        // Does nothing before the view exists or after it is gone, leaving stateLayout null for
        // the show methods to skip.
        if (stateLayout == null && getView() != null) {
            FrameLayout container = (FrameLayout) getView().findViewById(getStatesRootId());
            if (container == null && getActivity() != null) {
                container = (FrameLayout) getActivity().findViewById(getStatesRootId());
            }
            // container may still be null here; the manager then keeps a null root, and every
            // setState returns without change until onViewDestroy clears it.
            stateLayout = new StateLayoutManager.StateLayoutBuilder(container)
                    .setListener(new StateLayoutManager.StateClickListener() {
                        @Override
                        public void onPrimaryClick(View v) {
                            // Reached from the error layout's button.
                            presenter.onRetry();
                        }

                        @Override
                        public void onSecondaryClick(View v) {
                            BaseFragment.this.onSecondaryClick();

                        }
                    })
                    .build();
        }
    }

    public void onSecondaryClick() {
        // The loading layout's button forwards to the host activity; a host that is not a
        // PresenterActivity ignores it.
        if (getActivity() instanceof com.telrazo.bookshelf.base.PresenterActivity) {
            ((com.telrazo.bookshelf.base.PresenterActivity) getActivity()).onLoadingButtonClick();
        }
    }

    @Override
    public void showLoading() {
        ensureStateLayout();
        if (stateLayout != null) {
            stateLayout.showLoading();
        }
    }

    @Override
    public void showEmpty(String emptyText) {
        ensureStateLayout();
        if (stateLayout != null) {
            stateLayout.showEmpty(emptyText);
        }
    }

    @Override
    public void showError(String message) {
        ensureStateLayout();
        if (stateLayout != null) {
            stateLayout.showError(message);
        }
    }

    @Override
    public void showContent() {
        ensureStateLayout();
        if (stateLayout != null) {
            stateLayout.showContent();
        }
    }

    @Override
    protected void onViewDestroy() {
        super.onViewDestroy();
        // Cleared so a recreated view binds the state layout to its new container instead of to
        // views from the destroyed one.
        stateLayout = null;
        if (presenter != null) {
            presenter.onViewDestroyed();
        }
    }

}
