/*
 * Runs the task screen. On attach it shows an empty placeholder and fetches the task list through
 * ApiRequests.queryInstalls, then hands the list to the view. An image goes through Luban
 * compression and then ImageUtils.uploadImageFile, and the returned URL is passed to the view,
 * which can later send it with other links to submitAudit. A successful submit reloads the list so
 * the view gets the next task. A bus event tagged task_apk_download_complete is forwarded to the
 * view on the main thread, because isRxBusEnabled returns true.
 */
package com.quaranix.valvivel.common.dlApk;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.bookshelf.bean.TwoDataBean;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.contract.DlApkContract;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.base.error.LoadingSubscriber;
import com.quaranix.valvivel.data.bean.DlTask;
import com.quaranix.valvivel.data.bean.UploadResult;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.ImageUtils;

import java.io.File;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class DlTaskPresenter extends BasePresenter<DlApkContract.DlApkView> implements DlApkContract.DlApkPresenter {
    @Override
    public void attachView(BaseView iView) {
        // Runs the base attach before the next two lines, which both use view.
        super.attachView(iView);
        view.showEmpty("");
        // The placeholder stays up until loadDlTasks reaches showContent in either its success or
        // its error branch.
        loadDlTasks();
    }

    /**
     * Each call starts a new request, and nothing cancels an earlier one. Both outcomes end in
     * showContent, so the placeholder never stays after a response.
     */
    private void loadDlTasks() {
        ApiRequests.queryInstalls()
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The untyped result is cast to List<DlTask>. A value of any other type
                        // throws ClassCastException here.
                        onTasksLoaded((List<DlTask>) o);
                    }

                    public void onTasksLoaded(List<DlTask> dlTasks) {
                        view.showContent();
                        view.showTasks(dlTasks);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base error handling runs first. showContent then removes the
                        // placeholder, even though no tasks are shown.
                        super.onError(e);
                        view.showContent();
                    }
                });
    }

    /**
     * Sends the task id, the uploaded bank image URL and the element links. Only on success does
     * it show a toast, swap in a loading placeholder and reload the tasks. A failure leaves the
     * current task on screen with a failure toast.
     */
    @Override
    public void submitAudit(long taskId, String bankOcrUrl, List<String> elementLinks) {
        ApiRequests.submitInstall(taskId, bankOcrUrl, elementLinks)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new LoadingSubscriber<Object>(view) {
                    @Override
                    public void onNext(Object o) {
                        view.showToast("提交审核成功");
                        // This text is replaced once the reload below calls showContent.
                        view.showEmpty("正在获取下一个任务");
                        loadDlTasks();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showToast("提交审核失败");
                    }
                });
    }

    /**
     * The compressed file is uploaded and its URL reaches the view through onImageUploaded. With
     * ignoreBy(100), Luban does not compress files under 100 KB.
     */
    @Override
    public void uploadImage(String imagePath) {
        // Compress the picture first, then upload the compressed file
        Luban.with(AppContext.context)
                .load(new File(imagePath))
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        // Uploads whatever file Luban returned, using the fixed second argument
                        // "default".
                        ImageUtils.uploadImageFile(file.getAbsolutePath(), "default")
                                .compose(RxSchedulers::applyObservableSchedulers)
                                .subscribe(new LoadingSubscriber(view) {
                                    @Override
                                    public void onNext(Object o) {
                                        // The result must be an UploadResult, or the cast throws.
                                        showUploadResult((UploadResult) o);
                                    }

                                    public void showUploadResult(UploadResult uploadResult) {
                                        view.onImageUploaded(uploadResult.getUrl());
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        // After the base error handling, the trace is printed and
                                        // the same retry toast as a compression failure is shown.
                                        e.printStackTrace();
                                        view.showToast("上传图片失败，请重试");
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure shows the upload-failure toast but never calls the
                        // base subscriber, so there is no base error handling here.
                        view.showToast("上传图片失败，请重试");
                    }

                    // Nothing is shown while compression runs; LoadingSubscriber is attached only
                    // once the upload starts.
                    @Override
                    public void onStart() {

                    }
                }).launch();
    }

    /**
     * Returning true enables RxBus for this presenter, so downloadComplete below receives events.
     */
    @Override
    protected boolean isRxBusEnabled() {
        return true;
    }

    /**
     * The event must carry a Boolean in data1 and a String in data2. Any other types throw
     * ClassCastException when the cast runs.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("task_apk_download_complete")})
    public void downloadComplete(TwoDataBean bean) {
        view.onDownloadFinished((Boolean) bean.getData1(), (String) bean.getData2());
    }
}
