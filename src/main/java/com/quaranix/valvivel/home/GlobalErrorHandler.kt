/*
 * Turns server error statuses into app-wide reactions: a Receiver registered on RxBus gets each
 * ResponseBean posted under the "global_error_code" tag on the main thread and builds a
 * GlobalErrorHandler for it. handleError maps the status to an ERROR_CODE and acts on the current
 * foreground activity. NOT_START and NOT_PERMISSION send the user back to XHomeActivity,
 * NEED_LOGIN logs out and shows a sign-in dialog, and UPDATE reads an UpdateBean from the result
 * and shows a forced-update dialog or starts a background download. Handler instances live for one
 * event, so the "already handling" flags that stop repeats sit in the UpdateTaskManager singleton,
 * keyed by error code. ErrorCodeDebugDialog lets a developer pick a code and fake a matching
 * server failure through an RxJava stream that ends in a BaseSubscriber.
 */
package com.quaranix.valvivel.home

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent

import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.telrazo.bookshelf.ForegroundTracker
import com.telrazo.bookshelf.service.ApkDownloadService
import com.quaranix.valvivel.common.signIn.XSignInActivity
import com.quaranix.valvivel.common.update.UpdateDialog
import com.quaranix.valvivel.common.update.XForceUpdateActivity
import com.quaranix.valvivel.data.bean.UpdateBean
import com.quaranix.valvivel.utils.AppPrefs
import com.quaranix.valvivel.utils.UpdateTaskManager
import com.quaranix.valvivel.base.error.BaseSubscriber
import com.valvivel.encryptnet.net.data.NetConfig
import com.valvivel.encryptnet.net.data.ResponseBean
import com.valvivel.encryptnet.net.data.exception.RetrofitException

import timber.log.Timber

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 此类处理全局接口异常
 */
class GlobalErrorHandler(private val application: Application, private val responseBean: ResponseBean<Any>) {

    /**
     * The foreground activity is read before dispatch because every branch either navigates from
     * it or shows a dialog on it. A status that fromCode cannot map (null), or a code with no
     * branch such as UNKNOWN, falls through to the final log line; every handled branch returns
     * before reaching it.
     */
    fun handleError() {
        val activity = ForegroundTracker.getInstance().currentActivity
        val error_code = NetConfig.ERROR_CODE.fromCode(responseBean.status)
        if (error_code != null)
            when (error_code) {
                NetConfig.ERROR_CODE.NOT_START -> {
                    //未开始, 结束当前页面并重新打开首页
                    if (isHandling(NetConfig.ERROR_CODE.NOT_START)) {
                        Timber.tag("GlobalErrorHandle").d("return")
                        return
                    } else {
                        // Marking before navigating means a burst of NOT_START errors from
                        // parallel requests restarts home only once. This class never releases
                        // this flag, so later NOT_START errors return early for as long as
                        // UpdateTaskManager holds it.
                        markHandling(NetConfig.ERROR_CODE.NOT_START)
                        if (AppPrefs.isLoggedIn()) {
                            AppPrefs.logout()
                        }
                        // Logout happens before home is reopened through startWithWelcome, and the
                        // page that hit the error is then finished.
                        XHomeActivity.startWithWelcome(activity)
                        activity.finish()
                        return
                    }
                }

                NetConfig.ERROR_CODE.NOT_PERMISSION -> {
                    //未授权, 回到首页
                    if (isHandling(NetConfig.ERROR_CODE.NOT_PERMISSION)) {
                        return
                    } else {
                        markHandling(NetConfig.ERROR_CODE.NOT_PERMISSION)
                        // With CLEAR_TOP and SINGLE_TOP, an XHomeActivity already in the task has
                        // the activities above it removed and receives this intent itself rather
                        // than a new copy being created. The server message travels as the
                        // "reason" extra. Unlike NOT_START, the current page is not finished here,
                        // and this flag is not released in this class either.
                        activity.startActivity(Intent(activity, XHomeActivity::class.java).putExtra("key_action", 2).putExtra("reason", responseBean.msg).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        return
                    }
                }

                NetConfig.ERROR_CODE.NEED_LOGIN -> {
                    //需要登录, 退出登录 展示信息接着跳转登录页面
                    if (AppPrefs.isLoggedIn()) {
                        AppPrefs.logout()
                    }
                    showLoginDialog(activity)
                    return
                }

                NetConfig.ERROR_CODE.UPDATE -> {
                    //需要更新
                    showUpdate(activity)
                    return
                }

                else -> {
                }
            }
        Timber.tag("GlobalErrorCodeHandle").d("Error handle not support")
    }

    /**
     * All three helpers go through the UpdateTaskManager singleton, so the flags outlive this
     * handler and are shared by every handler that the Receiver creates.
     */
    private fun isHandling(error_code: NetConfig.ERROR_CODE): Boolean {
        return UpdateTaskManager.getInstance().isTaskAdded(error_code)
    }

    private fun markHandling(error_code: NetConfig.ERROR_CODE) {
        UpdateTaskManager.getInstance().addTask(error_code)
    }

    private fun releaseHandling(error_code: NetConfig.ERROR_CODE) {
        UpdateTaskManager.getInstance().removeTask(error_code)
    }

    /**
     * 进行版本更新
     */
    private fun showUpdate(context: Context) {
        // UPDATE's flag is released only in the forced dialog's onDismiss. After a non-forced
        // download starts it stays set, so later UPDATE errors are ignored while it is held.
        if (isHandling(NetConfig.ERROR_CODE.UPDATE)) {
            return
        } else {
            //标记为处理中
            markHandling(NetConfig.ERROR_CODE.UPDATE)
        }
        // result is typed Any, so it is written back to JSON and parsed as UpdateBean. This works
        // for whatever runtime object holds it, including the UpdateBean set by the debug emitter,
        // as long as its fields serialize to names that UpdateBean reads.
        val result = responseBean.result
        val gson = Gson()
        val json = gson.toJson(result)
        val bean = gson.fromJson(json, UpdateBean::class.java)
        // The bean is stored in the shared manager so it outlives this short-lived handler.
        UpdateTaskManager.getInstance().setUpdateBean(bean)
        //展示版本更新
        if (bean.isForced) {
            val updateDialog = UpdateDialog(context, bean, object : UpdateDialog.UpdateListener {
                override fun onConfirm() {
                    // Confirm opens the force-update screen with the same bean. The handling flag
                    // is cleared only when the dialog is dismissed.
                    XForceUpdateActivity.start(context, bean)
                }

                override fun onDismiss() {
                    //清除处理中标记
                    releaseHandling(NetConfig.ERROR_CODE.UPDATE)
                }
            })
            updateDialog.show()
        } else {
            ApkDownloadService.start(context, bean)
        }
    }

    /**
     * 弹出登录窗口
     */
    private fun showLoginDialog(context: Context) {
        // The dialog can't be closed with the back key or by touching outside it, so the login
        // button is the only way out; AlertDialog dismisses itself after that click.
        val dialog = AlertDialog.Builder(context)
                .setMessage("请登录后操作")
                .setCancelable(false)
                .setPositiveButton("登录", LoginClickListener(context))
                .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * 这个用于调试的时候玩耍, debug的时候进行插入用的
     */
    class ErrorCodeDebugDialog(private val context: Context) {

        /**
         * The picker lists every ERROR_CODE name and adds one extra row at the end. For example,
         * with five constants, rows 0–4 are the enum names and row 5 is "UPDATE-FORCE".
         */
        fun showErrorCodePicker() {
            val error_codes = NetConfig.ERROR_CODE.values()
            val codes = arrayOfNulls<CharSequence>(error_codes.size + 1)
            for (i in error_codes.indices) {
                codes[i] = error_codes[i].name
            }
            codes[codes.size - 1] = NetConfig.ERROR_CODE.UPDATE.name + "-FORCE"
            // which equals error_codes.size only for the extra last row, so that case is checked
            // before indexing error_codes. That row fires a forced update, while the plain UPDATE
            // row fires a non-forced one.
            val alertDialog = AlertDialog.Builder(context).setItems(codes) { dialog, which ->
                if (which == error_codes.size) {
                    //强制更新
                    emitForcedUpdate(true)
                } else {
                    val error_code = error_codes[which]
                    when (error_code) {
                        NetConfig.ERROR_CODE.NOT_START ->
                            //没有开始

                            emitNotStart()

                        NetConfig.ERROR_CODE.NOT_PERMISSION ->
                            //没有权限

                            emitNotPermission()

                        NetConfig.ERROR_CODE.UNKNOWN ->
                            //未检查的异常

                            emitUnknownError()

                        NetConfig.ERROR_CODE.UPDATE ->
                            //版本更新

                            emitForcedUpdate(false)

                        NetConfig.ERROR_CODE.NEED_LOGIN ->
                            //需要登录

                            emitNeedLogin()

                        else -> {
                        }
                    }
                }
            }
            alertDialog.show()
        }

        /**
         * Each emit builds a fresh stream and subscribes to it at once. With no scheduler set, the
         * emitter runs on the calling thread, which here is the dialog's click callback.
         */
        private fun emitUnknownError() {
            Observable.create(UnknownErrorEmitter())
                    .subscribe(UnknownErrorObserver())
        }

        private fun emitNeedLogin() {
            Observable.create(NeedLoginEmitter())
                    .subscribe(NeedLoginObserver())
        }

        private fun emitNotStart() {
            Observable.create(NotStartEmitter())
                    .subscribe(NotStartObserver())
        }

        private fun emitNotPermission() {
            Observable.create(NotPermissionEmitter())
                    .subscribe(NotPermissionObserver())
        }

        private fun emitForcedUpdate(forced: Boolean) {
            Observable.create(ForcedUpdateEmitter(forced))
                    .subscribe(UpdateObserver())
        }

        /**
         * 未登录
         */
        private class NeedLoginEmitter : ObservableOnSubscribe<String> {

            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<String>) {
                // Only the status is set on an otherwise empty response. The stream then fails
                // with the server exception built from it, so the observer's BaseSubscriber error
                // path sees it as a NEED_LOGIN server error.
                val responseBean = ResponseBean<Any>()
                responseBean.status = NetConfig.ERROR_CODE.NEED_LOGIN.code
                RetrofitException.ofServer(responseBean)
                emitter.onError(RetrofitException.ofServer(responseBean))
                emitter.onComplete()
            }
        }

        /**
         * The stream never emits a value, so onNext is never called.
         */
        private class NeedLoginObserver : BaseSubscriber<String>() {
            override fun onNext(t: String) {
            }
        }

        /**
         * 未授权
         */
        private class NotPermissionEmitter : ObservableOnSubscribe<String> {

            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<String>) {
                // Same pattern as NeedLoginEmitter, with the NOT_PERMISSION status.
                val responseBean = ResponseBean<Any>()
                responseBean.status = NetConfig.ERROR_CODE.NOT_PERMISSION.code
                RetrofitException.ofServer(responseBean)
                emitter.onError(RetrofitException.ofServer(responseBean))
                emitter.onComplete()
            }
        }

        /**
         * As with NeedLoginObserver, only the error handling that BaseSubscriber provides comes
         * into play.
         */
        private class NotPermissionObserver : BaseSubscriber<String>() {
            override fun onNext(t: String) {
            }
        }

        /**
         * 未开始
         */
        private class NotStartEmitter : ObservableOnSubscribe<String> {

            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<String>) {
                // Same pattern, with the NOT_START status.
                val responseBean = ResponseBean<Any>()
                responseBean.status = NetConfig.ERROR_CODE.NOT_START.code
                RetrofitException.ofServer(responseBean)
                emitter.onError(RetrofitException.ofServer(responseBean))
                emitter.onComplete()
            }
        }

        private class NotStartObserver : BaseSubscriber<String>() {
            override fun onNext(t: String) {
            }
        }

        /**
         * 未检查的错误
         */
        private class UnknownErrorEmitter : ObservableOnSubscribe<String> {

            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<String>) {
                // Same pattern, with the UNKNOWN status, which handleError has no branch for and
                // only logs.
                val responseBean = ResponseBean<Any>()
                responseBean.status = NetConfig.ERROR_CODE.UNKNOWN.code
                RetrofitException.ofServer(responseBean)
                emitter.onError(RetrofitException.ofServer(responseBean))
                emitter.onComplete()
            }
        }

        private class UnknownErrorObserver : BaseSubscriber<String>() {
            override fun onNext(t: String) {
            }
        }

        /**
         * 更新
         */
        private class ForcedUpdateEmitter constructor(private val forced: Boolean) : ObservableOnSubscribe<String> {

            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<String>) {
                // The forced flag comes from the picker, and the download uri is
                // "debug/update.apk" under NetConfig's base URL. Setting both the UPDATE status
                // and this result is what showUpdate needs in order to read the bean.
                val responseBean = ResponseBean<Any>()
                val updateBean = UpdateBean()
                updateBean.setId(1L)
                updateBean.setForced(forced)
                updateBean.setSize((1000012).toLong())
                updateBean.setUri(NetConfig.getBaseUrl() + "debug/update.apk")
                val version = UpdateBean.Version()
                version.setId(1L)
                version.setMemo("这是一次测试更新")
                version.setVersionCode(23433)
                version.setVersionName("0.0.23433")
                updateBean.setVersion(version)
                responseBean.status = NetConfig.ERROR_CODE.UPDATE.code
                responseBean.result = updateBean
                RetrofitException.ofServer(responseBean)
                emitter.onError(RetrofitException.ofServer(responseBean))
                emitter.onComplete()
            }
        }

        private class UpdateObserver : BaseSubscriber<String>() {
            override fun onNext(t: String) {
            }
        }
    }

    /**
     * Takes the server errors that BaseSubscriber posts under the RxBus tag "global_error_code" and
     * hands each to a new GlobalErrorHandler, on the main thread.
     */
    class Receiver(private val application: Application) {
        /**
         * RxBus calls this on the main thread, which the dialogs and activity starts in
         * handleError need. A new handler per event is enough because the dedup flags live in
         * UpdateTaskManager.
         */
        @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("global_error_code")])
        fun onGlobalErrorCode(responseBean: ResponseBean<Any>) {
            GlobalErrorHandler(application, responseBean).handleError()
        }
    }

    companion object {
        /**
         * Called once by the application when it starts.
         */
        @JvmStatic
        fun register(application: Application) {
            // Registers a Receiver bound to the application with the RxBus singleton; from then on
            // its @Subscribe method receives the tagged events.
            RxBus.get().register(Receiver(application))
        }
    }

    private class LoginClickListener constructor(private val context: Context) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            // The context is the foreground activity that was passed to showLoginDialog. The check
            // smart-casts it to Activity before starting sign-in, and with any other context the
            // click does nothing.
            if (context is Activity) {
                XSignInActivity.start(context)
            }
        }
    }
}
