/*
 * Screenshots go up one at a time through uploadImage, and each resulting URL comes back in
 * onImageUploaded; submitAudit takes the task id, a memo and a list of such URLs.
 * onDownloadFinished carries the download's outcome and the saved file's path.
 */
package com.quaranix.valvivel.contract;

import com.quaranix.valvivel.base.PresenterLifecycle;
import com.quaranix.valvivel.base.StatefulView;
import com.quaranix.valvivel.data.bean.DlTask;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.mvp.base.BasePresenter;

import java.util.List;

/**
 * The try-an-app task: the tasks, the partner app's download, the screenshots and the submission
 * for review.
 */
public interface DlApkContract {

    interface DlApkView extends StatefulView, BaseView {

        void showTasks(List<DlTask> tasks);

        void onImageUploaded(String url);

        void onDownloadFinished(Boolean result, String path);

        void showToast(String message);
    }

    interface DlApkPresenter extends BasePresenter, PresenterLifecycle {

        void submitAudit(long taskId, String memo, List<String> imageUrls);

        void uploadImage(String imagePath);
    }
}
