/*
 * Runs a payment for an order by handing it to a separate plugin app, and installs that plugin
 * first when needed. initView checks whether the plugin package is installed with a matching
 * signature. If it is not, it looks for a saved APK whose MD5 matches, or downloads one through
 * the shared Fetch instance. Each outcome moves the screen into a state through setState, and that
 * state drives both the status text and what the single submit button does. Two broadcast
 * receivers move the state onward: one hears package changes, the other hears the plugin's payment
 * result, which finishes the activity with RESULT_OK or RESULT_CANCELED or offers a retry.
 */
package com.quaranix.valvivel.common.vip.payment.app

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.feijinetwork.xiaoshuo.R
import com.telrazo.bookshelf.help.AppContext
import com.telrazo.bookshelf.help.UpdateChecker
import com.telrazo.bookshelf.utils.PackageUtils
import com.telrazo.bookshelf.widget.filepicker.util.FileMd5Util
import com.telrazo.bookshelf.widget.views.ATEProgressBar
import com.quaranix.valvivel.base.BaseActivity
import com.quaranix.valvivel.contract.PaymentContract
import com.quaranix.valvivel.data.bean.pay.Order
import com.quaranix.valvivel.data.bean.pay.PaymentApk
import com.quaranix.valvivel.data.download.FetchHolder
import com.quaranix.valvivel.utils.ImageUtils
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.DownloadBlock
import kotlinx.android.synthetic.main.activity_payment_app.*
import timber.log.Timber
import java.io.File

/**
 * Registers itself as a listener on the shared Fetch instance, so it hears about every download
 * there; the callbacks therefore compare each download against downloadUrl.
 */
class AppPaymentActivity : BaseActivity<PaymentContract.Presenter>(), PaymentContract.View, FetchListener {
    private val logger: Timber.Tree
        get() = Timber.tag(TAG)

    /**
     * Non-null view of the order's plugin APK; the !! throws when order, payment or apk is null,
     * and initView reads it only after checkParamsMissing has passed.
     */
    val paymentApk: PaymentApk
        get() = order?.payment?.apk!!
    /**
     * Order id as text, used to tag the launch intent and to match result broadcasts; id 57 gives
     * "57", while a null, zero or negative id gives null, which makes checkParamsMissing report
     * missing params.
     */
    val orderNo: String?
        get() = if (order?.order?.id != null && order?.order?.id!! > 0) "" + order?.order?.id else null

    /**
     * URL of the latest enqueued request; download callbacks ignore any download whose URL differs
     * from it.
     */
    private var downloadUrl: String? = null

    private var payReceiver: PayResultReceiver? = null
    private var packageReceiver: PackageReceiver? = null


    /**
     * Re-checks the plugin on every package added, removed or replaced broadcast, and moves to
     * APP_STATE_PLUGIN_INSTALLED only when the plugin package is present with the expected
     * signature; otherwise it leaves the state as it was.
     */
    inner class PackageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != null) {
                if (isApkInstalled(paymentApk)) {
                    setState(APP_STATE_PLUGIN_INSTALLED)
                }
            }
        }

        /**
         * The "package" data scheme is required because package broadcasts carry a package: URI,
         * and a filter without that scheme would not match them; onDestroy unregisters it.
         */
        fun registerReceiver2(context: Context) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
            intentFilter.addDataScheme("package")
            context.registerReceiver(this, intentFilter)
        }
    }

    /**
     * Receives payment results from the plugin on the action set in registerPayReceiver, and drops
     * results for any other order number without reacting.
     */
    private inner class PayResultReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val orderNo = intent.getStringExtra("client_order_no")
            val success = intent.getBooleanExtra("result", false)
            // An absent error code defaults to 2, which lands in the cancel branch below rather
            // than the retry branch.
            val code = intent.getIntExtra("error_code", 2)
            val msg = intent.getStringExtra("msg")
            logger.d("onReceive: $orderNo success $success msg $msg \n")


            // The unqualified orderNo is the broadcast's value, and the qualified one is the
            // activity's own; a broadcast "57" against an activity with order id 57 proceeds,
            // while "58" is ignored.
            if (orderNo != null && this@AppPaymentActivity.orderNo.equals(orderNo)) {
                if (success) {
                    logger.d("插件支付成功")
                    finishWithResult(msg, code)
                } else {
                    logger.d("插件支付失败")
                    // Error code 1 keeps the activity open with a retry button; any other failure
                    // code finishes with RESULT_CANCELED.
                    if (1 == code) {
                        setState(APP_STATE_PAY_AGAIN)
                    } else {
                        finishCanceled()
                    }
                }
            }
        }
    }

    /**
     * Current screen state, one of the APP_STATE_ constants; it starts at 0, which equals
     * APP_STATE_NONE. The submit button and onResume read it at the moment they run, and setState
     * keeps it in step with the views.
     */
    private var state: Int = 0
    private var order: Order? = null

    override fun useToolbar(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_payment_app
    }


    override fun initInjector() {
    }

    override fun createPresenter(): PaymentContract.Presenter {
        return PaymentPresenter()
    }

    override fun initData() {
        // The order comes from the "order" extra that start puts in; a missing extra leaves it
        // null, and initView then shows the param error state.
        order = intent.getParcelableExtra("order")
    }

    override fun initView() {
        super.initView()
        if (supportActionBar != null) {
            supportActionBar?.title = "支付"
        }
        // Both receivers are registered before any download or launch begins, so an install or a
        // result that arrives meanwhile is not missed.
        registerPayReceiver()
        registerPackageReceiver()
        // Resets the views and installs the click listener before the branches below choose the
        // real state.
        setState(APP_STATE_NONE)
        if (checkParamsMissing()) {
            setState(APP_STATE_PARAM_ERROR)

        } else {
            val apk = paymentApk
            if (PackageUtils.isPackageInstalled(AppContext.context, apk.packageName)) {
                // An installed plugin that fails the signature and version check is treated like a
                // missing one and downloaded again.
                if (PackageUtils.checkPackageSignature(AppContext.context,
                                apk.packageName, apk.versionName, apk.keystoreHash)) {
                    // This path launches without changing state, so the screen stays in
                    // APP_STATE_NONE with the submit button hidden.
                    launchPaymentPlugin()
                } else {
                    setState(APP_STATE_DOWNLOADING)
                    startDownload(apk)
                }
            } else {
                val filePath = getApkSavePath(apk)
                // The save path is named after the expected MD5, so a leftover file from an
                // earlier run is reused only if its content still hashes to that value; the screen
                // then offers the install button instead of downloading.
                if (isFileValid(filePath, apk.md5)) {
                    setState(APP_STATE_DOWNLOADED)
                } else {
                    setState(APP_STATE_DOWNLOADING)
                    startDownload(apk)
                }
            }
        }
    }

    /**
     * Passes the APK at the save path to UpdateChecker.installApk; it is reached from the button
     * in APP_STATE_DOWNLOADED and returns quietly when the order has no APK.
     */
    private fun deleteApkFile() {
        val apk: PaymentApk = order?.payment?.apk ?: return
        val filePath = getApkSavePath(apk)
        UpdateChecker.installApk(File(filePath))

    }

    private fun launchPaymentPlugin() {
        try {
            // Uses an explicit component, with a fixed entry activity class name inside the plugin
            // package taken from the order.
            val componentName = ComponentName(paymentApk.packageName, "com.valvivel.payment.EntryActivity")
            val intent = Intent()
            intent.component = componentName
            intent.putExtra("client_order_no", orderNo)
            // The intent is started only when params exist; with null params nothing is launched
            // and the state stays as the caller set it.
            order?.payment?.params?.let { params ->
                intent.putExtra("appid", params.appid)
                intent.putExtra("noncestr", params.noncestr)
                intent.putExtra("packagename", params.packagename)
                intent.putExtra("partnerid", params.partnerid)
                intent.putExtra("prepayid", params.prepayid)
                intent.putExtra("sign", params.sign)
                intent.putExtra("timestamp", params.timestamp)
                intent.addFlags(0x10000)
                startActivity(intent)
            }
        } catch (e: Exception) {
            // Any exception from building or starting the intent is printed and logged, and no
            // state change follows.
            e.printStackTrace()
            logger.d("启动支付插件失败")
         }
    }

    /**
     * True only when the file exists and its computed MD5 string equals md5 exactly; a missing
     * file gives false without hashing.
     */
    private fun isFileValid(filePath: String, md5: String): Boolean {
        val file = File(filePath)
        if (file.exists()) {
            return md5 == FileMd5Util.getFileMd5(file)
        }
        return false
    }

    private fun startDownload(apk: PaymentApk) {

        // resolveUrl turns the APK's uri into the download URL, and the value is kept for matching
        // in onCompleted and onError.
        downloadUrl = ImageUtils.resolveUrl(apk.uri)

        val filePath = getApkSavePath(apk)
        // The download target is the same MD5-named path that initView and onCompleted check.
        val  request = Request(downloadUrl!!, filePath)
        // The listener is added on every start, including retries from onCompleted and from the
        // retry button; onDestroy removes it.
        FetchHolder.getFetch().addListener(this)
        FetchHolder.getFetch().enqueue(request)


    }

    private fun getApkSavePath(apk: PaymentApk): String {
        // One file per MD5: for example, md5 "ab12" maps to UpdateChecker's APK path for
        // "ab12.apk", so plugin builds with different hashes get different files.
        val filePath = UpdateChecker.getApkPath(apk.md5 + ".apk")
        return filePath
    }

    private fun checkParamsMissing(): Boolean {
        // Passes only when order, payment, apk and params are all present and the order id is
        // above zero; code using paymentApk or the launch params depends on this check.
        if (order != null && order?.payment != null && order?.payment?.apk != null && order?.payment?.params != null && orderNo != null) {
            return false
        }
        return true

    }

    /**
     * Each state sets the same three views (status text, progress bar and submit button), and then
     * the click listener is replaced.
     */
    private fun setState(state: Int) {
        logger.d("setStates: $state")
        this.state = state
        when (this.state) {
            APP_STATE_NONE -> {
                findViewById<TextView>(R.id.tv_state).visibility = View.INVISIBLE
                findViewById<ATEProgressBar>(R.id.progress_horizontal).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
                findViewById<TextView>(R.id.tv_submit).text = "支付"
                findViewById<TextView>(R.id.tv_submit).isEnabled = true
            }
            APP_STATE_DOWNLOADING -> {
                findViewById<TextView>(R.id.tv_state).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_state).text = "正在加载安全支付插件"
                findViewById<ATEProgressBar>(R.id.progress_horizontal).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
                findViewById<TextView>(R.id.tv_submit).text = "返回"
                findViewById<TextView>(R.id.tv_submit).isEnabled = false

            }
            APP_STATE_DOWNLOADED -> {
                findViewById<TextView>(R.id.tv_state).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_state).text = "安全支付插件已下载完成\n 安装并支付即可免费观看海量内容"
                findViewById<ATEProgressBar>(R.id.progress_horizontal).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_submit).text = "安装"
                findViewById<TextView>(R.id.tv_submit).isEnabled = true

            }
            APP_STATE_DOWNLOAD_FAILED -> {
                findViewById<TextView>(R.id.tv_state).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_state).text = "安全支付插件下载失败"
                findViewById<ATEProgressBar>(R.id.progress_horizontal).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_submit).text = "重新下载"
                findViewById<TextView>(R.id.tv_submit).isEnabled = true
            }
            APP_STATE_PARAM_ERROR -> {
                findViewById<TextView>(R.id.tv_state).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_state).text = "支付参数错误"
                findViewById<ATEProgressBar>(R.id.progress_horizontal).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_submit).text = "返回"
                findViewById<TextView>(R.id.tv_submit).isEnabled = true
            }
            APP_STATE_PLUGIN_INSTALLED -> {
                findViewById<TextView>(R.id.tv_state).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_state).text = "点击下方按钮去支付"
                findViewById<ATEProgressBar>(R.id.progress_horizontal).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_submit).text = "支付"
                findViewById<TextView>(R.id.tv_submit).isEnabled = true
            }
            APP_STATE_PAY_AGAIN -> {
                findViewById<TextView>(R.id.tv_state).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_state).text = "支付即可免费观看海量内容"
                findViewById<ATEProgressBar>(R.id.progress_horizontal).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_submit).text = "重新支付"
                findViewById<TextView>(R.id.tv_submit).isEnabled = true
            }
            APP_STATE_PLUGIN_PAYMENT -> {
                findViewById<TextView>(R.id.tv_state).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_state).text = "等待支付回调"
                findViewById<ATEProgressBar>(R.id.progress_horizontal).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_submit).text = "返回"
                findViewById<TextView>(R.id.tv_submit).isEnabled = true
            }
        }
        // The listener reads this.state when clicked, so it acts on the latest state rather than
        // the one it was created in.
        tv_submit.setOnClickListener {
            when (this.state) {
                APP_STATE_NONE -> {
                    finishWithResult("未开始", 0)
                }
                APP_STATE_DOWNLOADING -> {
                    showToast("正在下载")
                }
                APP_STATE_DOWNLOADED -> {
                    // Starts installing the saved APK; once the signed plugin appears, the package
                    // broadcast moves the state to APP_STATE_PLUGIN_INSTALLED.
                    deleteApkFile()

                }
                APP_STATE_DOWNLOAD_FAILED -> {
                    // Parameters are re-checked before retrying, because startDownload goes
                    // through paymentApk, which throws on a missing APK.
                    if (!checkParamsMissing()) {
                        setState(APP_STATE_DOWNLOADING)
                        startDownload(paymentApk)
                    }
                }
                APP_STATE_PARAM_ERROR -> {
                    finishWithResult("支付参数错误", 0)
                }
                APP_STATE_PLUGIN_INSTALLED -> {
                    // The state changes before the launch, so onResume does not launch the plugin
                    // a second time when the user returns, and a second tap only shows a toast.
                    setState(APP_STATE_PLUGIN_PAYMENT)
                    launchPaymentPlugin()
                }
                APP_STATE_PAY_AGAIN -> {
                    // Relaunches without changing state, so the retry button stays available after
                    // the plugin returns.
                    launchPaymentPlugin()
                }
                APP_STATE_PLUGIN_PAYMENT -> {
                    showToast("等待支付")
                }
            }
        }
    }

    private fun registerPayReceiver() {
        payReceiver = PayResultReceiver()
        // The filter matches only the action; matching to this order happens inside
        // PayResultReceiver.
        registerReceiver(payReceiver, IntentFilter("com.valvivel.pay.action"))
    }

    private fun registerPackageReceiver() {
        packageReceiver = PackageReceiver()
        // Registration goes through the receiver's own registerReceiver2 so that it gets the
        // package filter.
        packageReceiver!!.registerReceiver2(this)
    }


    /**
     * Sets RESULT_OK and finishes; it is reached on plugin success and from the NONE and
     * PARAM_ERROR buttons.
     */
    private fun finishWithResult(msg: String?, code: Int) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Reached when the plugin reports a failure with any code other than 1.
     */
    private fun finishCanceled() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun isApkInstalled(apk: PaymentApk): Boolean {
        // This is the same two-step test initView uses: it checks for the package first, and only
        // then checks the signature against versionName and keystoreHash.
        return if (!PackageUtils.isPackageInstalled(AppContext.context, apk.packageName)) {
            false
        } else PackageUtils.checkPackageSignature(AppContext.context, apk.packageName,
                apk.versionName, apk.keystoreHash)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering and removing the listener are wrapped, so an exception is printed instead
        // of escaping onDestroy.
        try {
            if (payReceiver != null) {
                unregisterReceiver(payReceiver)
            }
            if (packageReceiver != null) {
                unregisterReceiver(packageReceiver)
            }

            FetchHolder.getFetch().removeListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // After the user installs the plugin and returns, the package broadcast has already set
        // PLUGIN_INSTALLED, so resuming launches the payment straight away without another tap.
        if (APP_STATE_PLUGIN_INSTALLED == state) {
            setState(APP_STATE_PLUGIN_PAYMENT)
            launchPaymentPlugin()
        }
    }

    override fun onAdded(download: Download) {}

    /**
     * Takes the bar out of indeterminate mode once Fetch queues the download, so that the values
     * onProgress sets become visible.
     */
    override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
        println("download = [" + download + "], waitingOnNetwork = [" + waitingOnNetwork + "]")
        (progress_horizontal as ProgressBar).isIndeterminate = false
    }

    override fun onWaitingNetwork(download: Download) {}

    override fun onCompleted(download: Download) {
        println("download = [" + download + "]")
        // equals on the nullable downloadUrl is false when no download was started here, so
        // unrelated completions are ignored.
        if (downloadUrl.equals(download.url)) {
            val filePath = download.file
            val apk: PaymentApk = paymentApk
            // A completed file whose MD5 differs from the order's is downloaded again at once, and
            // each further mismatch repeats that cycle.
            return if (isFileValid(filePath, apk.md5)) {
                setState(APP_STATE_DOWNLOADED)
            } else {
                showToast("下载失败，重新开始下载")
                startDownload(order?.payment?.apk ?: return)
            }
        }
    }

    override fun onError(download: Download, error: Error, throwable: Throwable?) {
        println("download = [" + download + "], error = [" + error + "], throwable = [" + throwable + "]")
        // Only a failure of the current request changes the screen; the retry button then calls
        // startDownload again.
        if (downloadUrl.equals(download.url)) {
            setState(APP_STATE_DOWNLOAD_FAILED)
        }
    }

    override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
        println("download = [" + download + "], etaInMilliSeconds = [" + etaInMilliSeconds + "], downloadedBytesPerSecond = [" + downloadedBytesPerSecond + "]")
        // Fetch's progress value is copied straight into the horizontal bar.
        val progress = download.progress
        (progress_horizontal as ProgressBar).progress = progress
    }

    override fun onPaused(download: Download) {}

    override fun onResumed(download: Download) {}

    override fun onCancelled(download: Download) {}

    override fun onRemoved(download: Download) {}

    override fun onDeleted(download: Download) {}

    override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {}

    override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {}


    companion object Launcher {
        private const val TAG = "WebPaymentActivity"

        // Screen states driving the status text and the submit button
        private const val APP_STATE_NONE = 0
        private const val APP_STATE_DOWNLOADING = 1
        private const val APP_STATE_PLUGIN_INSTALLED = 3
        private const val APP_STATE_PAY_AGAIN = 4
        private const val APP_STATE_PARAM_ERROR = 5
        private const val APP_STATE_DOWNLOAD_FAILED = 11
        private const val APP_STATE_DOWNLOADED = 12
        /**
         * The values are compared only for equality in setState, the click listener and onResume,
         * so the gaps between them carry no meaning.
         */
        private const val APP_STATE_PLUGIN_PAYMENT = 41

        /**
         * A calling Activity gets RESULT_OK or RESULT_CANCELED back in onActivityResult with
         * request code 41; from any other context the activity starts without returning a result.
         */
        fun start(context: Context, order: Order) {
            val intent = Intent(context, AppPaymentActivity::class.java)
            intent.putExtra("order", order)
            if (context is Activity) {
                context.startActivityForResult(intent, 41)
            } else {
                context.startActivity(intent)
            }
        }
    }




}
