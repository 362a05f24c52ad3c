/*
 * Paged list screen for work-log entries: it builds a WorkLogPresenter, wraps the presenter's item
 * list in a WorkLogAdapter, and turns on load-more.
 */
package com.quaranix.valvivel.home.bookshelf.worklog;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.MvpPresenter;
import com.quaranix.valvivel.base.list.BaseListFragment;
import com.quaranix.valvivel.contract.WorkLogContract;
import com.quaranix.valvivel.data.bean.WorkLog;

public class WorkLogFragment extends BaseListFragment implements WorkLogContract.WorkLogView {

    @Override
    protected MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // The adapter is built once and then reused. It shares the presenter's items list, so the
        // presenter has to be created before this runs.
        return adapter == null ? adapter =
                new WorkLogAdapter(getActivity(), ((WorkLogContract.WorkLogPresenterContract) presenter).getItems()) : adapter;
    }

    /**
     * Kept as a separate method so a subclass can supply another presenter for the same contract.
     */
    protected WorkLogContract.WorkLogPresenterContract<WorkLog> newPresenter() {
        return new WorkLogPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_work_log;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }
}
