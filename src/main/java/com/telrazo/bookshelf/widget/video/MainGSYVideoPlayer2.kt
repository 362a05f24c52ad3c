/*
 * Plays a chapter's media either natively through GSYVideoPlayer or, when the URL contains
 * "#webview", inside an embedded WebView, and shows only the container that matches. mContentType
 * records which mode is active, and resume, pause, UI toggle and part switching all branch on it.
 * attachPresenter must run before playback or any page event, because mView is lateinit and is
 * read from WebView callbacks, size changes, fullscreen switching and part switching. The host
 * hears about preparation, start, progress, like clicks and UI toggles through PlayerCallback.
 * Around this sit a chapter ("part") grid panel and a fullscreen toggle that rotates the Activity
 * and reconfigures the system bars.
 */
package com.telrazo.bookshelf.widget.video

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.feijinetwork.xiaoshuo.R
import com.telrazo.bookshelf.bean.BookChapterBean
import com.telrazo.bookshelf.utils.DisplayUtils
import com.telrazo.bookshelf.utils.bar.BarHide
import com.telrazo.bookshelf.utils.bar.ImmersionBar
import com.telrazo.bookshelf.view_valvivel.video.download.DownloadDirs
import com.telrazo.bookshelf.view_valvivel.video.player.PlayerContract
import com.telrazo.bookshelf.widget.recycler.decoration.SpaceItemDecoration
import com.telrazo.bookshelf.widget.util.findViewOften
import com.quaranix.valvivel.cache.MultipleM3u8Downloader
import com.quaranix.valvivel.utils.ResourceUtils
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import timber.log.Timber

class MainGSYVideoPlayer2 : StandardGSYVideoPlayer {

    /**
     * Events sent to the host. The listener is set only through setMainVideoViewClickListener, and
     * every call site uses a safe call, so with no listener the events are dropped.
     */
    interface PlayerCallback {
        /**
         * 播放器加载完成开始播放时调用
         */
        fun onPlayPrepared(url: String?)

        /**
         * 点赞按钮点击时调用
         */
        fun onLikeClick(v: View)

        /**
         * 播放器UI显示/隐藏切换时调用
         */
        fun onUiToggled(isVisible: Boolean)

        /**
         * Called from the GSY start-icon click callback, so it fires only in native mode.
         */
        fun onPlayStarted(url: String?)

        /**
         * Called on each progress tick of the base player with the values the video manager
         * reports at that moment.
         */
        fun onPlayProgress(position: Int, duration: Int)
    }

    /**
     * While this is null, onClick returns right after the base handling, so back, fullscreen, part
     * and like buttons do nothing until attachPresenter.
     */
    var mPresenter: PlayerContract.Presenter? = null
    /**
     * Assigned only in attachPresenter; any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mView: PlayerContract.View2
    private lateinit var mMediaUrl: String
    private var mClickCallback: PlayerCallback? = null
    /**
     * When true, onVideoResume returns at once, so neither the native player nor the WebView is
     * resumed.
     */
    var mNotAllowResume: Boolean = false
    /**
     * Starts in native mode; startPlayer switches it through setContentType on every call.
     */
    var mContentType = VideoType.native_
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. It runs only
     * the web-mode auto-hide, and its pending posts are cleared on release and on each new show.
     */
    var mHandle: Handler = Handler()

    /**
     * Read only inside attachPresenter, so changing it afterwards has no effect on the listener.
     */
    var mIsNeedShowRightControlLayout = true

    fun setMainVideoViewClickListener(listener: PlayerCallback?) {
        mClickCallback = listener
    }

    /**
     * INVISIBLE rather than GONE, so the menu keeps its space while hidden.
     */
    private fun setRightMenuShow(isShow: Boolean) {
        setViewShowState(findViewById<LinearLayout>(R.id.layout_right_menu), if (isShow) View.VISIBLE else View.INVISIBLE)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)

    /**
     * Debug logging is turned off before super.init, so the library's own initialisation already
     * runs without it.
     */
    override fun init(context: Context?) {
        Debuger.disable()
        super.init(context)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Layouts without the right menu skip all wiring below, including the WebView setup and
        // the initial normal UI.
        if (findViewById<LinearLayout>(R.id.layout_right_menu) == null) return
        val menuCount = findViewById<LinearLayout>(R.id.layout_right_menu).childCount

        // Every child of the right menu routes clicks to onClick, where the when block picks the
        // action by view id.
        for (i in 0 until menuCount)
            findViewById<LinearLayout>(R.id.layout_right_menu).getChildAt(i).setOnClickListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        initWebView()
        changeUiToNormal()
    }

    /**
     * A positive speed is formatted and shown. Zero or a negative value hides the label with
     * INVISIBLE, so it keeps its space.
     */
    fun setSeep(speed: Long) {
        if (speed > 0) {
            findViewById<TextView>(R.id.tv_speed).text = CommonUtil.getTextSpeed(speed)
            findViewById<TextView>(R.id.tv_speed).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_speed).visibility = View.INVISIBLE
        }
    }

    override fun release() {
        super.release()
        // 清除挂起的消息
        mHandle.removeCallbacksAndMessages(null)
    }

    /**
     * In web mode only the WebView is resumed or paused; the GSY media player is not involved.
     */
    override fun onVideoResume() {
        if (mNotAllowResume) return
        if (isNativeVideo())
            super.onVideoResume()
        else
            findViewById<WebView>(R.id.web_view).onResume()
    }

    override fun onVideoPause() {
        if (isNativeVideo())
            super.onVideoPause()
        else
            findViewById<WebView>(R.id.web_view).onPause()
    }

    /**
     * Enables JavaScript, DOM storage, databases, app cache and file access, always allows mixed
     * content, and turns Safe Browsing off on API 26 and above.
     */
    private fun initWebView() {
        findViewById<WebView>(R.id.web_view).settings.apply {
            javaScriptEnabled = true
            allowFileAccess = true
            domStorageEnabled = true
            setAppCacheEnabled(true)
            databaseEnabled = true
            @Suppress("DEPRECATION")
            allowFileAccessFromFileURLs = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = false
            }
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // Colour 0 is fully transparent, so the container behind the WebView shows through until
        // the page paints.
        findViewById<WebView>(R.id.web_view).setBackgroundColor(0)
        findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            // Each page start shows the preparing UI. The finish callback hides every widget and
            // asks mView to refresh, so it relies on attachPresenter having run.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Timber.d("webview:onPageStart: $url")
                changeUiToPreparingShow()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideAllWidget()
                Timber.d("webview:onPageFinished: $url")
                mView.refreshView()
            }

            // Shows the preparing UI on each navigation, then leaves the decision to the default
            // client, which lets the WebView load the URL itself.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                changeUiToPreparingShow()
                return super.shouldOverrideUrlLoading(view, request)
            }

            // A failed load hides the widgets. The error is logged only on API 23 and above,
            // because WebResourceError's code and description getters start there.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                hideAllWidget()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Timber.d("webview:onReceivedError: ${error?.errorCode}, ${error?.description}")
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }

            // On API 27 and above, after the default handling, backToSafety(false) is called;
            // false means the hit is not reported.
            override fun onSafeBrowsingHit(
                view: WebView?,
                request: WebResourceRequest?,
                threatType: Int,
                callback: SafeBrowsingResponse?
            ) {
                super.onSafeBrowsingHit(view, request, threatType, callback)
                if (callback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    callback.backToSafety(false)
                }
            }
        }

        // Returns false, so the WebView still gets every touch for scrolling and clicks; only
        // ACTION_UP also toggles the top bar.
        findViewById<WebView>(R.id.web_view).setOnTouchListener { v, event ->
            // 抬起时切换控制栏显隐
            if (event?.action == MotionEvent.ACTION_UP) {
                toggleUiFromView(v)
            }
            false
        }
    }

    /**
     * The title is "bookName(chapterName)", for example "Book(Chapter 3)". With no presenter or
     * book name, Kotlin's template writes "null(Chapter 3)".
     */
    fun startPlayer(mediaUrl: String, bookChapterBean: BookChapterBean) {
        Timber.tag("MainGSYVideoPlayer2")
            .d("startPlayer: mediaUrl = [$mediaUrl], bookChapterBean = [$bookChapterBean]")
        val bookName = mPresenter?.getBookShelf()?.bookInfoBean?.name
        val videoTitle = "${bookName}(${bookChapterBean.durChapterName})"
        mMediaUrl = mediaUrl
        titleTextView.text = videoTitle

        // The "#webview" marker anywhere in the URL selects web mode. The full URL, marker
        // included, is then loaded into the WebView.
        if (mediaUrl.contains("#webview")) {
            setContentType(VideoType.webview)
            setStateAndUi(0)
            changeUiToNormal()
            findViewById<RelativeLayout>(R.id.surface_container).visibility = View.GONE
            findViewById<FrameLayout>(R.id.layout_web_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_speed).visibility = View.GONE
            // Stops any page still loading so its callbacks do not mix with the new load.
            findViewById<WebView>(R.id.web_view).stopLoading()
            loadWebUrl(mediaUrl)
        } else {
            // Replaces the whole callback on each native start. onStartPrepared reuses
            // onStopTrackingTouch so the M3U8 downloader restarts from the bar's current position.
            setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onStartPrepared(s: String?, vararg objects: Any?) {
                    onStopTrackingTouch(mProgressBar)
                }

                override fun onPrepared(s: String?, vararg objects: Any?) {
                    mClickCallback?.onPlayPrepared(s)
                }

                override fun onClickStartIcon(s: String?, vararg objects: Any?) {
                    mClickCallback?.onPlayStarted(s)
                }
            })
            setContentType(VideoType.native_)
            setStateAndUi(0)
            findViewById<RelativeLayout>(R.id.surface_container).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.layout_web_view).visibility = View.GONE
            // GSY setUp arguments: the URL, true to cache while playing, the download directory as
            // cache path, and the title. startPlayLogic then begins preparing playback.
            setUp(
                mediaUrl,
                true,
                DownloadDirs.getDownloadDirectory(),
                videoTitle
            )
            startPlayLogic()
        }
    }

    /**
     * The first size report means the video has rendered, so the host's loading progress is hidden
     * here.
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {
        super.onVideoSizeChanged(width, height)
        mView.hideProgress()
    }

    /**
     * Uses an 8-column grid. The spacing decoration is added only when none exists, so repeated
     * calls do not stack spacing, while the adapter is replaced on each call.
     */
    fun initPartSelector() {
        findViewById<LinearLayout>(R.id.layout_part).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_part).setOnClickListener {
            findViewById<LinearLayout>(R.id.layout_part).visibility = View.GONE
        }

        findViewById<RecyclerView>(R.id.recyclerView_part).layoutManager =
            GridLayoutManager(context, 8)
        if (findViewById<RecyclerView>(R.id.recyclerView_part).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.recyclerView_part).addItemDecoration(
                SpaceItemDecoration(16))
        }
        findViewById<RecyclerView>(R.id.recyclerView_part).adapter =
            object : RecyclerView.Adapter<PartViewHolder>() {
                override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): PartViewHolder {
                    val layoutInflater =
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val view = layoutInflater.inflate(R.layout.item_part, viewGroup, false)
                    return PartViewHolder(view)
                }

                override fun getItemCount(): Int {
                    return mPresenter!!.getChapters()!!.size
                }

                // Rows show the chapter's durChapterName, or a 1-based number (position 0 shows
                // "1") when the presenter has no chapter list. The row equal to getCurrentIndex
                // gets the selected background.
                override fun onBindViewHolder(partViewHolder: PartViewHolder, position: Int) {
                    val titleTextView = partViewHolder.findView<TextView>(R.id.title)
                    if (mPresenter?.getChapters() != null) {
                        titleTextView.text = mPresenter?.getChapters()?.get(position)?.durChapterName
                    } else {
                        titleTextView.text = "${position + 1}"
                    }

                    if (mPresenter?.getCurrentIndex() == position) {
                        partViewHolder.itemView.setBackgroundResource(R.drawable.ic_part_select_selected_bg)
                    } else {
                        partViewHolder.itemView.setBackgroundResource(R.drawable.ic_part_select_default_bg)
                    }

                    // A tap closes the panel before switching, so the grid is not left over the
                    // new content.
                    partViewHolder.itemView.setOnClickListener {
                        findViewById<LinearLayout>(R.id.layout_part)?.visibility = View.GONE
                        playPart(position)
                    }
                }
            }
    }

    /**
     * super.onClick runs first, so the base player still handles its own ids even when the
     * presenter is missing.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (mPresenter == null) return
        when (v.id) {
            R.id.back -> {
                // Finishes the host only when neither the part panel nor landscape mode took the
                // back press. The context must be an Activity, or the cast throws.
                if (!handleBackPressed()) {
                    (context as Activity).finish()
                }
            }

            R.id.tv_fullscreen -> toggleFullScreen()

            R.id.tv_part_select -> onPartSelectClick()

            R.id.tv_like -> mClickCallback?.onLikeClick(v)
        }
    }

    private fun onPartSelectClick() {
        hideAllWidget()
        findViewById<LinearLayout>(R.id.layout_part).visibility = visibility
    }

    private fun hidePartPanel() {
        hideAllWidget()
        findViewById<LinearLayout>(R.id.layout_part).visibility = View.GONE
    }

    /**
     * The order matters: the first back closes an open part panel, the next leaves landscape, and
     * only then does it return false.
     */
    fun handleBackPressed(): Boolean {
        // 检查选集列表是否可见，如果可见则优先处理
        if (findViewById<LinearLayout>(R.id.layout_part).visibility == View.VISIBLE) {
            hidePartPanel()
            return true
        }
        // 检查是否处于全屏模式，如果是则退出全屏
        if (isLandscape()) {
            toggleFullScreen()
            return true
        }
        return false
    }

    /**
     * The branch is chosen from the current configuration. The bar and layout changes are posted
     * to run on a later pass of the message loop, after the orientation request. Landscape sets
     * the height to the screen height (index 1 of getScreenSize) and pushes the right menu left by
     * the navigation bar height. Portrait restores a 220dp height, a zero margin and a closed part
     * panel.
     */
    fun toggleFullScreen() {
        val activity = context as Activity
        if (!isLandscape()) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            post {
                mView.getImmersionBar().fullScreen(true)
                    .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                    .transparentNavigationBar().fitsSystemWindows(false).init()
                layoutParams.height = DisplayUtils.getScreenSize()[1]
                val navigationBarHeight = ImmersionBar.getNavigationBarHeight(context as Activity)
                if (navigationBarHeight > 0) {
                    val layoutParams =
                        findViewById<LinearLayout>(R.id.layout_right_menu).layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.rightMargin = navigationBarHeight
                }
                findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.title).textSize = 16f
                updateLikeAndPartVisibility(true)
                findViewById<TextView>(R.id.tv_fullscreen).text = "退出全屏"
                requestLayout()
            }
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            post {
                mView.getImmersionBar().fullScreen(false)
                    .fitsSystemWindows(true)
                    .hideBar(BarHide.FLAG_SHOW_BAR)
                    .init()
                layoutParams.height = ResourceUtils.dpToPx(context, 220f)
                val layoutParams =
                    findViewById<LinearLayout>(R.id.layout_right_menu).layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.rightMargin = 0
                findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.title).textSize = 13f
                updateLikeAndPartVisibility(false)
                hidePartPanel()
                findViewById<TextView>(R.id.tv_fullscreen).text = "全屏"
                requestLayout()
            }
        }
    }

    /**
     * Reads the applied Configuration, not requestedOrientation, so it reflects the orientation
     * actually in effect.
     */
    private fun isLandscape(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    private class PartViewHolder(private val convertView: View) : RecyclerView.ViewHolder(convertView) {
        fun <T : View> findView(id: Int): T {
            return convertView.findViewOften<T>(id)
        }
    }

    private fun setContentType(type: VideoType) {
        mContentType = type
    }

    /**
     * Sends the book source URL as the Referer header with the page request.
     */
    private fun loadWebUrl(url: String) {
        val headers = HashMap<String, String?>()
        val bookSourceUrl = mPresenter?.getBookSource()?.bookSourceUrl
        headers["Referer"] = bookSourceUrl
        findViewById<WebView>(R.id.web_view).loadUrl(url, headers)
    }

    /**
     * Re-lays out the top bar after every state change, so the global layout listener re-syncs the
     * right menu.
     */
    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)
        findViewById<LinearLayout>(R.id.layout_top).requestLayout()
    }

    // 网页模式下自行切换顶部栏，显示后 3 秒自动隐藏
    override fun onClickUiToggle() {
        // Native mode defers to the base toggle. In web mode a show first clears earlier posts, so
        // only the latest show's 3000 ms timer hides the bar. The callback then reports the
        // visibility after the toggle.
        if (isNativeVideo()) {
            super.onClickUiToggle()
        } else {
            if (mTopContainer.visibility == View.VISIBLE) {
                setViewShowState(mTopContainer, View.INVISIBLE)
            } else {
                setViewShowState(mTopContainer, View.VISIBLE)
                mHandle.removeCallbacksAndMessages(null)
                mHandle.postDelayed({
                    setViewShowState(mTopContainer, View.GONE)
                    findViewById<LinearLayout>(R.id.layout_top).requestLayout()
                }, 3000)
            }
        }
        findViewById<LinearLayout>(R.id.layout_top).requestLayout()
        Timber.tag("MainGSYVideoPlayer2").d("onClickUiToggle() called" + isInPlayingState())
        mClickCallback?.onUiToggled(mTopContainer.visibility == View.VISIBLE)
    }

    override fun changeUiToNormal() {
        super.changeUiToNormal()
        findViewById<LinearLayout>(R.id.layout_top).requestLayout()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        super.onProgressChanged(seekBar, progress, fromUser)
    }

    /**
     * The bar runs 0 to 100, so the seek point is a percentage of the duration. For example,
     * progress 25 with a duration of 120000 gives 30000, and the downloader is restarted with
     * 30000 × 1000 = 30000000.
     */
    override fun onStopTrackingTouch(bar: SeekBar?) {
        super.onStopTrackingTouch(bar)
        Timber.tag("MainGsYVideoPlayer2:").d(findViewById<SeekBar>(R.id.progress).toString())
        if (getGSYVideoManager() != null) {
            try {
                val seekDuration = bar!!.progress * getDuration() / 100
                MultipleM3u8Downloader.getInstance().restartDownload(seekDuration * 1000L)
            } catch (e: Exception) {
                Debuger.printfError(e.toString())
            }
        }
    }

    /**
     * Sends the manager's current position and duration to the host on every tick.
     */
    override fun onProgressUpdate() {
        super.onProgressUpdate()
        mClickCallback?.onPlayProgress(getGSYVideoManager().getCurrentPosition(), getGSYVideoManager().getDuration())
    }

    override fun getLayoutId(): Int {
        return R.layout.main_video_layout_standard2
    }

    /**
     * Reuses the speed label to show a fixed local-file text instead of a rate.
     */
    fun showLocalFileSpeed() {
        findViewById<TextView>(R.id.tv_speed).text = "本地文件"
        findViewById<TextView>(R.id.tv_speed).visibility = View.VISIBLE
    }

    /**
     * Stops the current content first: it releases the native player, or resumes the WebView in
     * web mode. It then stores the new read progress, shows the empty view, stops reading through
     * the presenter, and rebinds the grid so the highlight follows getCurrentIndex.
     */
    fun playPart(position: Int) {
        hideAllWidget()
        if (isNativeVideo()) {
            getGSYVideoManager().releaseMediaPlayer()
        } else if (mContentType == VideoType.webview) {
            findViewById<WebView>(R.id.web_view).onResume()
        }
        mPresenter?.setReadProgress(position)
        mView.showEmptyView()
        mPresenter?.stopReading()
        val adapter = findViewById<RecyclerView>(R.id.recyclerView_part).adapter
        adapter?.notifyDataSetChanged()
    }

    fun isNativeVideo(): Boolean {
        return mContentType == VideoType.native_
    }

    /**
     * Each call registers another global layout listener on layout_top when
     * mIsNeedShowRightControlLayout is true.
     */
    fun attachPresenter(presenter: PlayerContract.Presenter?, view: PlayerContract.View2) {
        this.mPresenter = presenter
        this.mView = view
        if (mIsNeedShowRightControlLayout) {
            val layoutTop = findViewById<LinearLayout>(R.id.layout_top)
            if (layoutTop != null) {
                val viewTreeObserver = layoutTop.viewTreeObserver
                val listener = GlobalLayoutVisibilityListener(layoutTop, this)
                viewTreeObserver.addOnGlobalLayoutListener(listener)
            }
        }
    }

    companion object

    /**
     * The like and part buttons always switch together: VISIBLE in landscape, GONE in portrait.
     */
    private fun updateLikeAndPartVisibility(visible: Boolean) {
        if (visible) {
            findViewById<TextView>(R.id.tv_like).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_part_select).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_like).visibility = View.GONE
            findViewById<TextView>(R.id.tv_part_select).visibility = View.GONE
        }
    }

    private fun toggleUiFromView(view: View?) {
        onClickUiToggle()
    }

    /**
     * On every layout pass this copies layout_top's visibility to the right menu: VISIBLE stays
     * VISIBLE, and anything else becomes INVISIBLE. The menu therefore follows the top bar,
     * including the web-mode auto-hide.
     */
    private class GlobalLayoutVisibilityListener(
        private val layoutTop: LinearLayout,
        private val player: MainGSYVideoPlayer2
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            val isVisible = layoutTop.visibility == View.VISIBLE
            player.setRightMenuShow(isVisible)
        }
    }

}
