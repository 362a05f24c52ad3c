/*
 * Supplies pages of work-log entries by querying notes from the API at the current start index;
 * the paged base class handles the paging and the list.
 */
package com.quaranix.valvivel.home.bookshelf.worklog;

import com.quaranix.valvivel.base.list.PagedListPresenter;
import com.quaranix.valvivel.contract.WorkLogContract;
import com.quaranix.valvivel.data.bean.WorkLog;
import com.quaranix.valvivel.data.net.ApiRequests;

import io.reactivex.Observable;

import java.util.List;

public class WorkLogPresenter extends PagedListPresenter<WorkLogContract.WorkLogView, WorkLog>
        implements WorkLogContract.WorkLogPresenterContract<WorkLog> {

    @Override
    public Observable<List<WorkLog>> createSource() {
        // getStartIndex comes from PagedListPresenter and sets which page this request fetches.
        return ApiRequests.queryNotes(getStartIndex());
    }

}
