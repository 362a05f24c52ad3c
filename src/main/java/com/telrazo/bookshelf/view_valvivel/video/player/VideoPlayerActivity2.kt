/*
 * Video playback screen that hosts a MainGSYVideoPlayer2 and draws whatever a
 * PlayerContract.Presenter pushes back through the View2 callbacks: title and collect state,
 * episode grid, recommendation grid, paywall panel and download button. bindEvents wires every
 * button, reads the intent extras and registers for m3u8 progress, then initData asks the
 * presenter to check the "bookKey" extra, and the presenter answers through calls such as
 * showProgress, setUpInfo, playVideo, showContent and showSearchResultsList. The player's
 * mNotAllowResume flag is shared state: the paywall methods set it and pause playback, and
 * hideLayoutVip, resetState and showVipMessage clear it. onNewIntent and recommendation clicks
 * call resetState before loading another title, and onDestroy releases the players and unregisters
 * the download listener.
 */
package com.telrazo.bookshelf.view_valvivel.video.player

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.offline.Download
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.telrazo.bookshelf.bean.BookChapterBean
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.bean.SearchBookBean
import com.telrazo.bookshelf.help.AppContext
import com.telrazo.bookshelf.utils.ReadIntentUtils
import com.telrazo.bookshelf.utils.bar.ImmersionBar
import com.telrazo.bookshelf.view_valvivel.video.download.VideoDownloadManager
import com.telrazo.bookshelf.widget.recycler.decoration.SpaceItemDecoration
import com.telrazo.bookshelf.widget.video.MainGSYVideoPlayer2
import com.quaranix.valvivel.base.BaseActivity
import com.quaranix.valvivel.base.StateLayoutManager
import com.quaranix.valvivel.common.askpermission.XAskPermissionActivity
import com.quaranix.valvivel.common.invite.XInviteActivity
import com.quaranix.valvivel.common.source.XBookSourceActivity
import com.quaranix.valvivel.common.viewhistory.VideoCacheManagerActivity
import com.quaranix.valvivel.common.vip.balance.XBalanceActivity
import com.quaranix.valvivel.common.vip.vip.XVipActivity
import com.quaranix.valvivel.data.bean.ContentRepurchase
import com.quaranix.valvivel.utils.DebugUtils
import com.quaranix.valvivel.utils.ScreenshotHelper
import com.quaranix.valvivel.utils.ToastUtils
import com.quaranix.valvivel.utils.AppPrefs
import com.quaranix.valvivel.utils.ResourceUtils
import com.quaranix.valvivel.cache.DownloadProgressListener
import com.quaranix.valvivel.cache.MultipleM3u8Downloader
import com.quaranix.valvivel.data.find.FindKindCache
import com.quaranix.valvivel.home.recommend.adapter.RecommendAdapter
import com.quaranix.valvivel.listener.ItemClickListener
import com.quaranix.valvivel.common.vip.dialog.VipDialogHelper
import com.feijinetwork.xiaoshuo.R

import com.shuyu.gsyvideoplayer.GSYVideoManager
import timber.log.Timber

import java.util.ArrayList

class VideoPlayerActivity2 : BaseActivity<PlayerContract.Presenter>(), View.OnSystemUiVisibilityChangeListener, PlayerContract.View2,
        DownloadProgressListener {

    companion object

    /**
     * Created on first need and then reused by setDownloadStates, showContent and showRepurchase;
     * showVipMessage builds its own helper instead.
     */
    private var payDialog: VipDialogHelper? = null
    /**
     * Category index from the "kind_index" extra, with -1 meaning none; setUpInfo and the "more"
     * button read it, and resetState puts it back to -1.
     */
    private var kindIndex = -1
    /**
     * Filled from the "keyword" extra only when that extra is present, and emptied by resetState.
     */
    private var keyword = ""
    /**
     * Position chosen in the line dialog of showChangeLine; it starts at 0, the one entry that
     * needs no VIP, and resetState leaves it as it is.
     */
    private var currentKindIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_video_player_v2
    }

    override fun createPresenter(): PlayerContract.Presenter {
        return newPresenter()
    }

    /**
     * A null intent is ignored; otherwise the current title is torn down before the new extras are
     * read and the new bookKey is loaded.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            resetState()
            Timber.tag("VideoPlayerActivity").d("onNewIntent")
            // Must follow resetState, which sets kindIndex to -1 and empties keyword; in the
            // reverse order the values just parsed would be wiped.
            parseIntent(intent)
            getPresenterAs().checkContent(it.getStringExtra("bookKey"))
        }
    }

    override fun setupStatusBar() {
        // Black status bar with light icons; the settings only take effect once init runs after
        // them.
        mImmersionBar.statusBarColor(R.color.black).statusBarDarkFont(false)
                .fitsSystemWindows(true, R.color.black)
        mImmersionBar.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    protected fun newPresenter(): VideoPlayerPresenter {
        return VideoPlayerPresenter()
    }

    override fun showToast(msg: String?) {
        super.showToast(msg)
    }

    override fun createStateLayoutBuilder(): StateLayoutManager.StateLayoutBuilder {
        // The alpha byte D0 (208 of 255) makes the state overlay about 82% opaque black, so the
        // page stays faintly visible beneath it.
        return super.createStateLayoutBuilder().setBackgroundColor(Color.parseColor("#D0000000"))
    }

    override fun bindEvents() {
        super.bindEvents()
        // Runs first so the player holds the presenter before any listener below can reach it.
        initPartView()
        // One listener instance serves both collect buttons, so each one toggles the same
        // bookshelf flag and both labels are refreshed together.
        val collectClickListener = CollectClickListener()
        this.findViewById<TextView>(R.id.tv_collect).setOnClickListener(collectClickListener)
        this.findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).findViewById<TextView>(R.id.tv_like).setOnClickListener(collectClickListener)
        // Reads the ContentRepurchase that showContent or showRepurchase stored under tag1. "none"
        // only hides the panel, "vip" and "level" open the VIP page, and "balance" opens the
        // balance page; any other value, or no tag, does nothing.
        this.findViewById<TextView>(R.id.tv_vip_submit).setOnClickListener { v ->
            val tag = v?.getTag(R.id.tag1)
            if(tag is ContentRepurchase) {
                when (tag.required) {
                    "none" -> {
                        findViewById<LinearLayout>(R.id.layout_vip).visibility = View.GONE
                    }
                    "vip" -> XVipActivity.start(this@VideoPlayerActivity2)
                    "balance" -> XBalanceActivity.start(this@VideoPlayerActivity2)
                    "level" -> XVipActivity.start(this@VideoPlayerActivity2)
                    else -> { }
                }
            }
        }
        // A listener makes the panel clickable, so taps on the paywall overlay are consumed rather
        // than reaching the views under it.
        this.findViewById<LinearLayout>(R.id.layout_vip).setOnClickListener(NoOpClickListener)
        this.findViewById<ImageView>(R.id.tv_top_back).setOnClickListener {
            onBackPressed()
        }
        val startInfo = AppPrefs.getStartInfo()
        // A missing start info or switch counts as off, which hides the share button.
        val taskInvite = startInfo?.functionSwitch?.isOpenTaskInvite ?: false
        if(taskInvite){
            this.findViewById<TextView>(R.id.tv_share).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.tv_share).setOnClickListener {
                XInviteActivity.start(this@VideoPlayerActivity2)
            }
        }else{
            this.findViewById<TextView>(R.id.tv_share).visibility = View.GONE
        }
        this.findViewById<TextView>(R.id.tv_fullscreen_outer).setOnClickListener {
            findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).toggleFullScreen()
        }
        this.findViewById<TextView>(R.id.tv_change_line).setOnClickListener {
            showChangeLine()
        }
        // Hidden only in release builds whose console is still locked; elsewhere a tap attaches
        // the presenter's current repurchase data to the player, or shows a toast when there is
        // none.
        if (DebugUtils.isReleaseBuild() && !AppPrefs.isConsoleUnlocked()) {
            this.findViewById<TextView>(R.id.tv_screenshot).visibility = View.GONE
        } else {
            this.findViewById<TextView>(R.id.tv_screenshot).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.tv_screenshot).setOnClickListener {
                val repurchase: ContentRepurchase? = getPresenterAs().getContentRepurchase()
                if (repurchase != null) {
                    ScreenshotHelper.attachScreenshot(findViewById<MainGSYVideoPlayer2>(R.id.gsy_player), repurchase)
                } else {
                    ToastUtils.showToast("上报数据为空")
                }
            }
        }
        // The first intent is parsed here; later intents go through onNewIntent.
        intent?.let {
            parseIntent(it)
        }
        // Paired with removeProgressListener in onDestroy; without that call the downloader would
        // keep reporting to a destroyed activity.
        MultipleM3u8Downloader.getInstance().addProgressListener(this)
    }

    private fun getPresenterAs(): PlayerContract.Presenter = presenter

    private fun showChangeLine() {
        // Entry 0 is drawn black and every later entry yellow. The check icon shows on
        // currentKindIndex, and INVISIBLE keeps its space, so rows stay aligned.
        val lines = AppContext.context.resources.getStringArray(R.array.change_line_array)
        val adapter = object : ArrayAdapter<String>(this, R.layout.item_line_text, R.id.tv_text, lines){
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val itemView = super.getView(position, convertView, parent)
                if (position > 0) {
                    itemView.findViewById<TextView>(R.id.tv_text).setTextColor(resources.getColor(R.color.btn_yellow_bg))
                } else {
                    itemView.findViewById<TextView>(R.id.tv_text).setTextColor(resources.getColor(R.color.text_color_black))
                }
                // Both branches are needed because ArrayAdapter recycles rows, and a reused row
                // would otherwise keep an old check icon.
                if(position == currentKindIndex){
                    itemView.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                }else{
                    itemView.findViewById<ImageView>(R.id.iv_select).visibility = View.INVISIBLE
                }
                return itemView
            }
        }
        androidx.appcompat.app.AlertDialog.Builder(this)
                .setSingleChoiceItems(adapter, currentKindIndex) { dialog, which ->
                    dialog.dismiss()
                    // Entry 0 always switches. Other entries switch only for isVip2 users; for
                    // example, a non-VIP user who picks entry 2 is sent to the VIP page, and both
                    // the label and currentKindIndex stay unchanged. In this code a switch only
                    // changes the label, the toast and the index.
                    if (which != 0) {
                        if (AppPrefs.isVip2()) {
                            showToast("成功切换至-" + lines[which])
                            this.findViewById<TextView>(R.id.tv_change_line).text = lines[which]
                            currentKindIndex = which
                        } else {
                            XVipActivity.start(this)
                        }
                    }else{
                        showToast("成功切换至-" + lines[which])
                        this.findViewById<TextView>(R.id.tv_change_line).text = lines[which]
                        currentKindIndex = which
                    }
                }.create().show()
    }

    override fun setDownloadStates(mediaUrl: String) {
        // Looks mediaUrl up in the ExoPlayer download index. The click listener is replaced on
        // every call, so it always acts on the latest url.
        findViewById<TextView>(R.id.tv_download).visibility = View.VISIBLE
        val downloadManager = VideoDownloadManager.getInstance().downloadManager
        val download = downloadManager.downloadIndex.getDownload(mediaUrl)
        // Any stored record, whatever its state, turns the button into a link to the cache
        // manager.
        if (download != null) {
            findViewById<TextView>(R.id.tv_download).text = "查看下载"
            findViewById<TextView>(R.id.tv_download).setOnClickListener {
                VideoCacheManagerActivity.start(context)
            }
            // Only a finished download switches the player to its local-file speed display; queued
            // or failed ones keep streaming as before.
            if (download.state == Download.STATE_COMPLETED) {
                findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).showLocalFileSpeed()
            }
        } else {
            findViewById<TextView>(R.id.tv_download).text = "下载"
            findViewById<TextView>(R.id.tv_download).setOnClickListener {
                // When downloads are not allowed, the VIP prompt is shown instead, using the
                // lazily built shared dialog.
                if (AppPrefs.canDownload()) {
                    VideoDownloadManager.getInstance().startDownload(this, mediaUrl, getPresenterAs().getBookShelf())
                    // The flag is written by the dialog's checkbox on dismiss, so the hint keeps
                    // appearing after each new download until the user ticks it.
                    if (!preferences.getBoolean("SP_SHOWSAFEDOWNLOADDIALOG", false)) {
                        showSafeDownloadDialog(preferences)
                    }
                } else {
                    if (payDialog == null) {
                        payDialog = VipDialogHelper(this)
                    }
                    payDialog?.showVipPrompt()
                }
            }
        }
    }

    /**
     * Plain holder; bindPart looks the title view up on itemView each time it binds.
     */
    private class PartViewHolder(private val convertView: View) : RecyclerView.ViewHolder(convertView)

    override fun showSearchResults(allList: ArrayList<SearchBookBean>) {
        /**
         * Once the grid has an adapter, only a redraw is requested and allList is not passed on;
         * the first call builds the grid through showSearchResultsList.
         */
        val recyclerView = this.findViewById<RecyclerView>(R.id.recyclerView_recommend)
        val adapter = recyclerView.adapter
        if (null != adapter) {
            adapter.notifyDataSetChanged()
        } else {
            showSearchResultsList(allList)
        }
    }

    private fun parseIntent(intent: Intent?) {
        intent?.let {
            // A missing "kind_index" gives -1, while a missing "keyword" leaves the current value
            // in place.
            kindIndex = it.getIntExtra("kind_index", -1)
            it.getStringExtra("keyword")?.let { value ->
                keyword = value
            }
        }
    }

    private fun setCollectText(view: TextView): String? {
        // Writes the collected or uncollected label from the bookshelf's collect flag and returns
        // it; when there is no bookshelf, the view is left untouched and null is returned.
        val p = getPresenterAs().getBookShelf()
        return p?.let {
            val text = if (it.collect) "已收藏" else "收藏"
            view.text = text
            return@let text
        }
    }

    override fun initData() {
        // Starts the first load; the presenter then drives the rest of the screen through the view
        // callbacks.
        getPresenterAs().checkContent(intent.getStringExtra("bookKey"))
    }


    override fun showProgress() {
        // Used to draw whatever data is already loaded rather than a spinner; each part is skipped
        // while its data is null.
        getPresenterAs().getBookShelf()
                ?.let {
                    setUpInfo(it)
                }
        getPresenterAs().getChapters()?.let {
            // The episode grid is built before the player's own part selector is set up from the
            // same chapter list.
            setChapterLayout()
            findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).initPartSelector()
        }
    }

    override fun hideProgress() {
        // Switches the state layout back to its content view.
        showContent()
    }

    override fun showEmptyView() {
        val prefs = preferences
        // Counts taps on the snackbar action, and the tip shows while the count is below 2.
        // Tapping twice over two visits raises it from 0 to 2, after which it never shows again; a
        // snackbar closed without tapping does not count.
        val tips = prefs.getInt("FirstWebViewPlayerTips", 0)
        if (tips < 2) {
            val message = "当前以兼容性方式播放内容，部分资源需要手动点击播放按钮"
            Snackbar.make(findViewById<FrameLayout>(R.id.layout_root), message, Snackbar.LENGTH_INDEFINITE)
                    .setAction("已知晓") {
                        prefs.edit().putInt("FirstWebViewPlayerTips", tips + 1).apply()
                        showToast("继续努力加载中，请耐心等待")
                    }.show()
        }
    }

    fun showFinishView() {
        // Short snackbar with no action, used when playback fails.
        val message = "抱歉～当前影片播放失败，请切换其它资源继续观看"
        Snackbar.make(findViewById<FrameLayout>(R.id.layout_root), message, Snackbar.LENGTH_SHORT)
                .show()
    }

    override fun setUpInfo(bookShelf: BookShelfBean) {
        // When the player layout has no title view, the method returns before touching any other
        // view.
        if (findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).findViewById<TextView>(R.id.title) == null) {
            return
        }
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).findViewById<TextView>(R.id.title).text = bookShelf.bookInfoBean.name
        findViewById<TextView>(R.id.tv_collect).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.layout_buttons).visibility = View.VISIBLE
        setCollectText(findViewById<TextView>(R.id.tv_collect))
        setCollectText(findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).findViewById<TextView>(R.id.tv_like))
        // The tip is only ever shown here and never hidden, so text from an earlier title can
        // remain.
        AppPrefs.getStartInfo()?.let {
            if(!TextUtils.isEmpty(AppPrefs.getStartInfo().playerTips)){
                findViewById<TextView>(R.id.tv_tips).text = AppPrefs.getStartInfo().playerTips
                findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
            }
        }


        // With no presenter there is no source to open, so the "more" button is hidden.
        if (presenter != null) {
            var sub: String? = null
            // The category name needs the book source; before it is known (the first setUpInfo of a
            // load) the generic label shows.
            if (kindIndex >= 0) {
                // For example, kindIndex 2 with a known source whose cache has a name for it gives
                // a label built from FindKindCache.getFirstKindName; a null source, a missing name
                // or kindIndex -1 gives the generic label.
                sub = getPresenterAs().getBookSource()?.let { FindKindCache.getInstance().getKindName(it, kindIndex) }
            }
            if (!TextUtils.isEmpty(sub)) {
                findViewById<TextView>(R.id.tv_more).text = "观看更多\"" + FindKindCache.getFirstKindName(sub!!) + "\"影片"
                findViewById<TextView>(R.id.tv_more).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_more).text = "观看更多同类影片"
            }
            findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_more).visibility = View.GONE
        }

        // kindIndex is read at click time, so after a resetState the button opens the source
        // without a category.
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            // A category index (0 or above) is forwarded; -1 opens the source without a category.
            if (this@VideoPlayerActivity2.kindIndex >= 0) {
                XBookSourceActivity.startWithTab(this@VideoPlayerActivity2, getPresenterAs().getBookSource(), this@VideoPlayerActivity2.kindIndex)
            } else {
                XBookSourceActivity.start(this@VideoPlayerActivity2, getPresenterAs().getBookSource())
            }
        }
    }

    fun showRecommend(s: String) {
        // Sends the message to the base class error display.
        showError(s)
    }

    fun showMoreResults() {
        // Redraws the episode grid, then hides the paywall and allows the player to resume.
        val recyclerView = this.findViewById<RecyclerView>(R.id.recyclerView_part_vertical)
        if (null != recyclerView) {
            recyclerView.adapter?.notifyDataSetChanged()
        }
        hideLayoutVip()
    }

    override fun getImmersionBar(): ImmersionBar {
        return mImmersionBar
    }

    override fun showContent(repurchase: ContentRepurchase) {
        // With required "app" the panel's visibility is left as it was, but its texts and tag are
        // still filled in, so the submit button reads this repurchase.
        if(!repurchase.required.equals("app")){
            this.findViewById<LinearLayout>(R.id.layout_vip).visibility = View.VISIBLE
        }
        this.findViewById<TextView>(R.id.tv_vip_title).text = repurchase.title
        this.findViewById<TextView>(R.id.tv_vip_message).text = HtmlCompat.fromHtml(repurchase.memo, 0)
        this.findViewById<TextView>(R.id.tv_vip_submit).text = repurchase.button.submit
        this.findViewById<TextView>(R.id.tv_vip_submit).setTag(R.id.tag1, repurchase)
        // The flag stays set until hideLayoutVip, resetState or showVipMessage clears it, so
        // returning to the screen does not restart playback behind the paywall.
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).mNotAllowResume = true
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).onVideoPause()
        if(payDialog == null) {
            payDialog = VipDialogHelper(this)
        }
        // Skips a second dialog when one is already on screen, since this can be called again
        // while the first is open.
        if(payDialog!!.isDialogShowing){
            return
        }
        payDialog?.showRepurchaseDialog(repurchase, false)
    }

    override fun showRepurchase(repurchase: ContentRepurchase) {
        // Same as showContent except that the panel is made visible whatever the required value
        // is.
        this.findViewById<LinearLayout>(R.id.layout_vip).visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.tv_vip_title).text = repurchase.title
        this.findViewById<TextView>(R.id.tv_vip_message).text = HtmlCompat.fromHtml(repurchase.memo, 0)
        this.findViewById<TextView>(R.id.tv_vip_submit).text = repurchase.button.submit
        this.findViewById<TextView>(R.id.tv_vip_submit).setTag(R.id.tag1, repurchase)
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).mNotAllowResume = true
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).onVideoPause()
        if(payDialog == null) {
            payDialog = VipDialogHelper(this)
        }
        if(payDialog!!.isDialogShowing){
            return
        }
        payDialog?.showRepurchaseDialog(repurchase, false)
    }

    override fun refreshView() {
        // Clears the no-resume flag first, so onVideoResume runs without it.
        hideLayoutVip()
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).onVideoResume()
    }

    /**
     * Builds a 3-column grid of recommendations. An empty list sets the title and grid INVISIBLE,
     * so they keep their space.
     */
    override fun showSearchResultsList(allList: ArrayList<SearchBookBean>) {
        if (allList.size > 0) {
            this.findViewById<LinearLayout>(R.id.layout_recommend_title).visibility = View.VISIBLE
            this.findViewById<RecyclerView>(R.id.recyclerView_recommend).visibility = View.VISIBLE
            this.findViewById<RecyclerView>(R.id.recyclerView_recommend).layoutManager = GridLayoutManager(this, 3)
            // The method can run again on the same view, so the 5dp spacing is added only once.
            if (this.findViewById<RecyclerView>(R.id.recyclerView_recommend).itemDecorationCount == 0) {
                this.findViewById<RecyclerView>(R.id.recyclerView_recommend).addItemDecoration(SpaceItemDecoration(ResourceUtils.dpToPx(context, 5f)))
            }
            // Clears old scroll listeners before the one below is added, so that repeated calls do
            // not stack them.
            this.findViewById<RecyclerView>(R.id.recyclerView_recommend).clearOnScrollListeners()
            val recommendAdapter = RecommendAdapter(this)
            recommendAdapter.setDisplayMode(3)
            recommendAdapter.setItems(allList)
            recommendAdapter.setItemClickListener(object : ItemClickListener<Any> {
                override fun onItemClick(item: Any?, position: Long, v: View?) {
                    if (item is SearchBookBean) {
                        // Server results (known by source id only, no source url yet) must fetch a
                        // book source before being added; local results are added at once.
                        if (TextUtils.isEmpty(item.tag)) {
                            // addSearchBook runs only once the callback reports success; if the
                            // lookup fails, the current video keeps playing.
                            ReadIntentUtils.openSearchBook(
                                this@VideoPlayerActivity2,
                                getPresenterAs(),
                                item,
                                object : ReadIntentUtils.SearchBookCallback {
                                    override fun onSuccess(targetBook: SearchBookBean) {
                                        addSearchBook((item as SearchBookBean))
                                    }
                                }
                            )
                        } else {
                            addSearchBook(item)
                        }
                    }
                }
            })
            this.findViewById<RecyclerView>(R.id.recyclerView_recommend).adapter = recommendAdapter
            this.findViewById<RecyclerView>(R.id.recyclerView_recommend).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // 0 is RecyclerView.SCROLL_STATE_IDLE. Once scrolling stops with the first
                    // item showing, the app bar is fully expanded without animation.
                    if (newState == 0) {
                        val layoutManager = recyclerView.layoutManager as GridLayoutManager
                        val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
                        if (firstItemPosition == 0) {
                            this@VideoPlayerActivity2.findViewById<AppBarLayout>(R.id.layout_appbar_layout).setExpanded(true, false)
                        }
                    }
                }
            })
        } else {
            this.findViewById<LinearLayout>(R.id.layout_recommend_title).visibility = View.INVISIBLE
            this.findViewById<RecyclerView>(R.id.recyclerView_recommend).visibility = View.INVISIBLE
        }
    }

    private fun addSearchBook(searchBook: SearchBookBean) {
        // Clears the current player, paywall and presenter work before the presenter loads the new
        // book.
        resetState()
        getPresenterAs().addSearchBook(searchBook)
    }

    private fun resetState() {
        // Clears the intent values, hides the episode and paywall panels, scrolls the
        // recommendations to the top, releases and hides the player, and allows resume again. It
        // then stops reading, clears the presenter's pending work in getDisposables2 and reports
        // "endRead".
        kindIndex = -1
        keyword = ""
        findViewById<LinearLayout>(R.id.layout_part).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.layout_vip).visibility = View.INVISIBLE
        findViewById<RecyclerView>(R.id.recyclerView_recommend).layoutManager?.scrollToPosition(0)
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).gsyVideoManager?.releaseMediaPlayer()
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).visibility = View.INVISIBLE
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).mNotAllowResume = false
        getPresenterAs().stopReading()
        getPresenterAs().getDisposables2().clear()
        getPresenterAs().reportContent("endRead")
    }

    private fun hideLayoutVip(){
        // Counterpart of showContent and showRepurchase: hides the panel and lifts the resume
        // block they set.
        this.findViewById<LinearLayout>(R.id.layout_vip).visibility = View.GONE
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).mNotAllowResume = false
    }

    override fun showVipMessage(msg: String?) {
        // Allows resume again. The message dialog uses a fresh helper rather than payDialog, and
        // it appears only once a book source is known.
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).mNotAllowResume = false
        if (getPresenterAs().getBookSource() != null) {
            VipDialogHelper(this).showMessageDialog(msg)
        }
    }

    /**
     * 播放视频地址
     */
    override fun playVideo(mediaUrl: String, bookChapterBean: BookChapterBean) {
        // Makes the player visible again after resetState hid it.
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).visibility = View.VISIBLE
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).startPlayer(mediaUrl, bookChapterBean)
        setDownloadStates(mediaUrl)
        // Must run after setDownloadStates, which always shows the button; only native videos keep
        // it.
        if (findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).isNativeVideo()){
            findViewById<TextView>(R.id.tv_download).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_download).visibility = View.GONE
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 is handled. A RESULT_OK makes the presenter retry; any other result
        // shows a long toast, and other request codes are ignored.
        if (requestCode == 1) {
            // 判断支付是否成功
            if (resultCode == Activity.RESULT_OK){
                getPresenterAs().onRetry()
            }else{
                val toast = Toast.makeText(this@VideoPlayerActivity2, "需要付费才能继续观看", Toast.LENGTH_LONG)
                toast.show()
            }
        }
    }

    /**
     * 设置分集信息
     */
    private fun setChapterLayout() {
        // A null list, or one with 0 or 1 entries, hides the episode title and grid, while two or
        // more show them.
        val chaseList = getPresenterAs().getChapters()
        val size = chaseList?.size
        size?.let {
            if (it > 1) {
                findViewById<LinearLayout>(R.id.layout_part_title).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView_part_vertical).visibility = View.VISIBLE
                // 显示分集总集数
                if (getPresenterAs().getChapters() == null || it <= 2) {
                    findViewById<TextView>(R.id.tv_part_count).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_part_count).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_part_count).text = "更新至第${it}集"
                }
                // 分集列表布局
                if (null == findViewById<RecyclerView>(R.id.recyclerView_part_vertical).layoutManager) {
                    var span = 2
                    // Since it is above 1 here, 2 to 4 episodes give one horizontal row, and more
                    // than 4 give two.
                    if (1 <= it && 4 >= it) {
                        span = 1
                    }
                    val layoutManager = GridLayoutManager(getContext(), span, GridLayoutManager.HORIZONTAL, false)
                    layoutManager.requestLayout()
                    findViewById<RecyclerView>(R.id.recyclerView_part_vertical).layoutManager = layoutManager
                } else {
                    val layoutManager = findViewById<RecyclerView>(R.id.recyclerView_part_vertical).layoutManager!!
                    layoutManager.requestLayout()
                }
                // Added once; it reads the chapter count at layout time, so it follows whatever
                // list is current.
                if (findViewById<RecyclerView>(R.id.recyclerView_part_vertical).itemDecorationCount == 0) {
                    findViewById<RecyclerView>(R.id.recyclerView_part_vertical).addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                            getPresenterAs().getChapters() ?: let {
                                return
                            }
                            // Every item gets a 16dp left gap. In a two-row horizontal grid, odd
                            // positions sit in the bottom row, so they get a 5dp top gap. Items in
                            // the last column also get a 16dp right gap: with 8 items that is
                            // positions 6 and 7, and with 7 items only position 6.
                            outRect.left = ResourceUtils.dpToPx(this@VideoPlayerActivity2, 16f)
                            val size = getPresenterAs().getChapters()?.size!!
                            if (size > 4) {
                                if (itemPosition % 2 == 1) {
                                    outRect.top = ResourceUtils.dpToPx(this@VideoPlayerActivity2, 5f)
                                }
                                if (size % 2 == 0) {
                                    if (itemPosition >= size - 2) {
                                        outRect.right = outRect.left
                                        Timber.d("双数itemPosition: $itemPosition")
                                    }
                                } else {
                                    if (itemPosition == size - 1) {
                                        Timber.d("单数itemPosition: $itemPosition")
                                        outRect.right = outRect.left
                                    }
                                }
                            }
                        }
                    })
                }
                // A new adapter is set on every call; its count and titles are read from the
                // presenter live.
                findViewById<RecyclerView>(R.id.recyclerView_part_vertical).adapter = object : RecyclerView.Adapter<PartViewHolder>() {

                    override fun onBindViewHolder(holder: PartViewHolder, position: Int) {
                        bindPart(holder, position)
                    }

                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PartViewHolder {
                        val inflater = layoutInflater
                        val view = inflater.inflate(R.layout.item_part_vercital, parent, false)
                        return PartViewHolder(view)
                    }

                    override fun getItemCount(): Int {
                        return getPresenterAs().getChapters()?.size ?: 0
                    }

                    private fun bindPart(holder: PartViewHolder, position: Int) {
                        getPresenterAs().getChapters() ?: let {
                            return
                        }
                        // Each row shows the chapter's durChapterName, and the row at the
                        // presenter's current index is highlighted.
                        val part: CheckedTextView = holder.itemView.findViewById(R.id.tv_title)
                        if(getPresenterAs().getChapters() != null) {
                            val title = getPresenterAs().getChapters()?.get(position)?.durChapterName
                            part.text = title
                        }else{
                            part.text = (position+1).toString()
                        }

                        if (getPresenterAs().getCurrentIndex() == position) {
                            holder.itemView.setBackgroundResource(R.drawable.ic_part_select_vertical_selected_bg)
                            part.setTextColor(resources.getColor(R.color.colorAccent))
                        } else {
                            holder.itemView.setBackgroundResource(R.drawable.ic_part_select_vertical_default_bg)
                            part.setTextColor(resources.getColor(R.color.text_color_gray))
                        }
                        // Taps are passed to the player, which plays that part itself.
                        holder.itemView.setOnClickListener {
                            findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).playPart(position)
                        }
                    }

                }
            } else {
                findViewById<LinearLayout>(R.id.layout_part_title).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView_part_vertical).visibility = View.GONE
            }
        } ?: let {
            // 分集布局
            findViewById<LinearLayout>(R.id.layout_part_title).visibility = View.GONE
            // part
            findViewById<RecyclerView>(R.id.recyclerView_part_vertical).visibility = View.GONE
        }
    }

    /**
     * 初始化分集
     */
    private fun initPartView() {
        // Gives the player the presenter and this activity; bindEvents calls this before any other
        // wiring.
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).attachPresenter(getPresenterAs(), this)
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
    }

    override fun onSystemUiVisibilityChange(visibility: Int) {

    }

    override fun initView() {

    }

    override fun onPause() {
        // Pauses playback whenever the activity leaves the foreground.
        super.onPause()
        // Pausing here pairs with the onVideoResume call in onResume.
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        // Asks the player to resume; while mNotAllowResume is set by the paywall, the player stays
        // paused.
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every GSY video and then the current player. The running m3u8 download is
        // stopped only when getBookName is non-null, and the progress listener is always removed.
        GSYVideoManager.releaseAllVideos()
        findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).currentPlayer.release()
        if (getPresenterAs().getBookName() != null) {
            MultipleM3u8Downloader.getInstance().stopCurrent()
        }
        MultipleM3u8Downloader.getInstance().removeProgressListener(this)
    }

    override fun onBackPressed() {
        // The player gets the back press first, and the activity handles it only when the player
        // returns false.
        if (!findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).handleBackPressed()) {
            super.onBackPressed()
        }
    }

    inner class CollectClickListener : View.OnClickListener {
        /**
         * Flips the bookshelf's collect flag, saves it through the presenter and redraws both
         * labels; with no bookshelf, the tap does nothing.
         */
        override fun onClick(v: View?) {
            val bookShelf = presenter?.getBookShelf()
            bookShelf?.let {
                bookShelf.collect = !bookShelf.collect
                presenter?.saveBookShelf()
                setCollectText(findViewById<TextView>(R.id.tv_collect))
                setCollectText(findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).currentPlayer.findViewById<TextView>(R.id.tv_like))
            }
        }
    }

    /**
     * State for onProgress: the byte count and elapsedRealtime of the last report. Both start at 0
     * and are never reset, so the first report gives a speed of 0.
     */
    private var lastDownloaded = 0L
    private var lastProgressTime = 0L

    override fun onProgress(m3u8Url: String, downloaded: Long, total: Long) {
        // Only progress for the m3u8 being watched reaches the player, as bytes per second since
        // the previous report (a new segment starts again at 0 bytes).
        if (m3u8Url.equals(getPresenterAs().getBookName())) {
            val now = SystemClock.elapsedRealtime()
            // A count lower than the last one is taken as a fresh segment; for example, a last
            // count of 500000 and a new one of 200000 count as 200000 new bytes.
            val bytes = if (downloaded >= lastDownloaded) downloaded - lastDownloaded else downloaded
            // Needs an earlier report strictly before now, else the speed is 0; for example,
            // 300000 bytes over 1500 ms gives 300000*1000/1500 = 200000 bytes per second.
            val speed = if (lastProgressTime in 1 until now) bytes * 1000 / (now - lastProgressTime) else 0L
            lastDownloaded = downloaded
            lastProgressTime = now
            findViewById<MainGSYVideoPlayer2>(R.id.gsy_player).setSeep(speed)
        }
    }


    private fun showSafeDownloadDialog(perfs: SharedPreferences) {
        // The confirm button only closes the dialog, and the other button opens the permission
        // guide. The checkbox is read on dismiss, whichever way the dialog closes, and when ticked
        // it saves the flag that setDownloadStates checks, which stops the dialog from appearing.
        var cb: CheckBox? = null
        val dialog = AlertDialog.Builder(this)
            .run {
                setTitle("加入下载队列成功!")
                setView(R.layout.layout_safe_config_dialog)
                setNegativeButton("查看教程") { _, _ -> XAskPermissionActivity.start(this@VideoPlayerActivity2) }
                setPositiveButton("确定", ConfirmClickListener)
                setOnDismissListener {
                    // the check box is looked up after the dialog is shown
                    if (cb?.isChecked == true) {
                        perfs.edit().putBoolean("SP_SHOWSAFEDOWNLOADDIALOG", true).apply()
                    }
                }
                create()
            }

        dialog.show()
        cb = dialog.findViewById(R.id.cb_show_config)
    }
}
