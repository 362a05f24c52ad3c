package com.telrazo.bookshelf.view_valvivel.live.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.feijinetwork.xiaoshuo.R
import com.google.android.material.snackbar.Snackbar
import com.telrazo.bookshelf.bean.BookChapterBean
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.bean.BookSourceBean
import com.telrazo.bookshelf.bean.Comment
import com.telrazo.bookshelf.bean.Gift
import com.telrazo.bookshelf.bean.SearchBookBean
import com.telrazo.bookshelf.utils.RxSchedulers
import com.telrazo.bookshelf.utils.bar.BarHide
import com.telrazo.bookshelf.utils.bar.ImmersionBar
import com.telrazo.bookshelf.view_valvivel.live.faker.AudienceAdapter
import com.telrazo.bookshelf.view_valvivel.live.faker.CommentAdapter
import com.telrazo.bookshelf.view_valvivel.live.faker.GiftAdapter
import com.telrazo.bookshelf.view_valvivel.video.player.PlayerContract
import com.telrazo.bookshelf.widget.recycler.decoration.SpaceItemDecoration
import com.telrazo.bookshelf.widget.video.MainGSYVideoPlayer2
import com.telrazo.mvp.CacheManager
import com.telrazo.mvp.base.BaseView
import com.quaranix.valvivel.base.BaseActivity
import com.quaranix.valvivel.base.StatefulView
import com.quaranix.valvivel.base.error.BaseSubscriber
import com.quaranix.valvivel.cache.DownloadProgressListener
import com.quaranix.valvivel.cache.MultipleM3u8Downloader
import com.quaranix.valvivel.common.vip.balance.XBalanceActivity
import com.quaranix.valvivel.common.vip.dialog.VipDialogHelper
import com.quaranix.valvivel.common.vip.vip.XVipActivity
import com.quaranix.valvivel.data.bean.ContentRepurchase
import com.quaranix.valvivel.utils.DebugUtils
import com.quaranix.valvivel.utils.ImageUtils
import com.quaranix.valvivel.utils.ResourceUtils
import com.quaranix.valvivel.utils.ScreenshotHelper
import com.quaranix.valvivel.utils.ToastUtils
import com.quaranix.valvivel.utils.AppPrefs
import com.quaranix.valvivel.utils.statusbar.StatusBarHelper

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_live_player.*

import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import timber.log.Timber

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

class LivePlayerActivity : BaseActivity<LivePlayerContract.LivePlayerPresenter>(), GiftAdapter.IFakerListener,
    LivePlayerContract.LivePlayerView, DownloadProgressListener {

    private var vipDialog: VipDialogHelper? = null

    private var isAdded: Boolean = false
    private var addMenuItem: MenuItem? = null
    private var bookShelf: BookShelfBean? = null
    private var mMediaUrl: String? = null
    private var messageAdapter: CommentAdapter? = null
    private var audienceAdapter: AudienceAdapter? = null
    private var giftAdapter: GiftAdapter? = null
    private var giftAdapter2: GiftAdapter? = null

    private var selectedGift: Gift? = null

    private val comments: ArrayList<Comment> = ArrayList()
    private val audienceAvatars: ArrayList<Int> = ArrayList()

    private val avatarIds: IntArray = intArrayOf(
        R.drawable.avatar1, R.drawable.avatar2, R.drawable.avatar3, R.drawable.avatar4,
        R.drawable.avatar5, R.drawable.avatar6, R.drawable.avatar7, R.drawable.avatar8,
        R.drawable.avatar9, R.drawable.avatar10, R.drawable.avatar11, R.drawable.avatar12,
        R.drawable.avatar13, R.drawable.avatar14, R.drawable.avatar16, R.drawable.avatar17, R.drawable.avatar18,
        R.drawable.avatar19, R.drawable.avatar20, R.drawable.avatar21, R.drawable.avatar22,
        R.drawable.avatar23, R.drawable.avatar24, R.drawable.avatar25, R.drawable.avatar26,
        R.drawable.avatar27, R.drawable.avatar28, R.drawable.avatar29, R.drawable.avatar30,
        R.drawable.avatar31, R.drawable.avatar32, R.drawable.avatar33, R.drawable.avatar34,
        R.drawable.img_touxiang134, R.drawable.avatar35, R.drawable.avatar36, R.drawable.avatar37,
        R.drawable.avatar38, R.drawable.avatar39, R.drawable.avatar40
    )

    //弹幕
    private var commentPopup: PopupWindow? = null
    private var commentInput: EditText? = null

    private val giftIcons: IntArray = intArrayOf(
        R.drawable.gift_1, R.drawable.gift_2, R.drawable.gift_3, R.drawable.gift_4,
        R.drawable.gift_5, R.drawable.gift_6, R.drawable.gift_7, R.drawable.gift_8,
        R.drawable.gift_9, R.drawable.gift_10, R.drawable.gift_11, R.drawable.gift_12,
        R.drawable.gift_13, R.drawable.gift_14, R.drawable.gift_15, R.drawable.gift_16
    )

    private val giftIconMap = object : HashMap<String, Int>() {
        init {
            put("花", R.drawable.gift_1)

            put("黄瓜", R.drawable.gift_2)
            put("茄子", R.drawable.gift_3)
            put("香蕉", R.drawable.gift_4)
            put("星星", R.drawable.gift_5)

            put("水晶鞋", R.drawable.gift_6)
            put("套套", R.drawable.gift_7)
            put("手铐", R.drawable.gift_8)
            put("口红", R.drawable.gift_9)
            put("风油精", R.drawable.gift_10)

            put("骰子", R.drawable.gift_11)
            put("南瓜", R.drawable.gift_12)
            put("包包", R.drawable.gift_13)
            put("跑车", R.drawable.gift_14)
            put("游艇", R.drawable.gift_15)
            put("别墅", R.drawable.gift_16)
        }
    }

    private var disposables = CompositeDisposable()

    private fun randomAvatarId(excludeAudience: Boolean): Int {
        val index = Math.floor(Math.random() * avatarIds.size).toInt()
        var id = avatarIds[index];
        if (!excludeAudience && audienceAvatars.contains(id)) {
            return randomAvatarId(excludeAudience)
        }
        return id
    }

    override fun onGiftSelected(view: View, position: Int, gift: Gift) {
        if (giftAdapter?.getSelectedPosition() != -1 && gift.num > 7) {
            giftAdapter?.clearSelection()
        } else if (giftAdapter2?.getSelectedPosition() != -1 && gift.num < 8) {
            giftAdapter2?.clearSelection()
        }
        selectedGift = gift
    }

    override fun createPresenter(): LivePlayerContract.LivePlayerPresenter {
        return LivePlayerPresenter()
    }

    private fun initPlayer() {
        MultipleM3u8Downloader.getInstance().addProgressListener(this)

        gsy_player.mIsNeedShowRightControlLayout = false
        gsy_player.attachPresenter(object : PlayerContract.Presenter {
            override fun loadContent(): Single<Any> {
                return Single.just("")
            }

            override fun getCurrentIndex(): Int {
                return mPresenter.getCurrentIndex()
            }

            override fun getChapters(): List<BookChapterBean>? {
                return mPresenter.getChapters()
            }

            override fun getBookShelf(): BookShelfBean? {
                return mPresenter.getBookShelf()
            }

            override fun getBookSource(): BookSourceBean? {
                return mPresenter.getBookSource()
            }

            override fun getBookName(): String? {
                return mMediaUrl
            }

            override fun getDisposables(): CompositeDisposable {
                return mPresenter.disposables
            }

            override fun detachView() {
            }

            override fun setReadProgress(i: Int) {
            }

            override fun attachView(iView: BaseView) {
            }

            override fun addSearchBook(searchBookBean: SearchBookBean) {
            }

            override fun reportContent(type: String, runnable: Runnable?) {
            }

            override fun checkContent(noteUrl: String): Boolean {
                return false
            }

            override fun saveBookShelf() {
            }

            override fun stopReading() {
            }

            override fun getContentRepurchase(): ContentRepurchase? {
                return null
            }

            override fun onViewDestroyed() {
            }

            override fun onRetry() {
            }

            override fun getDisposables2(): CompositeDisposable {
                return mPresenter.disposables
            }
        }, object : PlayerContract.View2, StatefulView by this@LivePlayerActivity {
            override fun getImmersionBar(): ImmersionBar {
                return mImmersionBar
            }

            // Shown at most twice; the action counts the tip as seen
            override fun showEmptyView() {
                val shownCount = preferences.getInt("FirstLiveWebViewPlayerTips", 0)
                if (shownCount < 2) {
                    Snackbar.make(states_root, "当前以兼容性方式播放内容，部分直播需要手动点击播放按钮", Snackbar.LENGTH_INDEFINITE)
                        .setAction("已知晓") {
                            val newCount = shownCount + 1
                            preferences.edit().putInt("FirstLiveWebViewPlayerTips", newCount).apply()
                            showMessage("继续努力加载中，请耐心等待")
                        }.show()
                }
            }

            fun showEnterFailed() {
                Snackbar.make(states_root, "抱歉～当前房间进入失败，请进入其它房间继续观看", Snackbar.LENGTH_SHORT).show()
            }

            override fun getContext(): Context {
                return this@LivePlayerActivity
            }

            override fun refreshView() {
            }

            override fun showProgress() {
            }

            override fun hideProgress() {
            }

            override fun showContent(repurchase: ContentRepurchase) {
            }

            override fun showRepurchase(repurchase: ContentRepurchase) {
            }

            override fun setDownloadStates(string: String) {
            }

            fun onMediaUrlLoaded(mediaUrl: String) {
            }

            override fun showMessage(string: String?) {
            }

            fun showLoadingMessage(string: String?) {
            }

            fun updateTitle(string: String?) {
            }

            fun showPlayProgress(progress: Int) {
            }

            override fun playVideo(mediaUrl: String, bookChapterBean: BookChapterBean) {
            }

            override fun showSearchResults(allList: ArrayList<SearchBookBean>) {
            }

            override fun setUpInfo(bookShelf: BookShelfBean) {
            }

            override fun showSearchResultsList(allList: ArrayList<SearchBookBean>) {
            }

            override fun showVipMessage(s: String?) {
            }
        })
    }

    override fun showBook(chapterContent: String, bookShelf: BookShelfBean?) {
        this.bookShelf = bookShelf
        saveProgress(chapterContent)
    }

    private fun saveProgress(chapterContent: String) {
        mMediaUrl = chapterContent

        var isWatched = AppPrefs.isLiveWatched(mMediaUrl!!)
        if (isWatched) {
            id_tv_record_tips.visibility = View.VISIBLE
            id_tv_record_tips.text = "主播已下播"
            id_tv_audience_num.text = "1"
        } else {
            gsy_player.startPlayer(chapterContent, mPresenter.getChapters()!![0])

        }
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        showEmpty("正在加载数据")

        initPlayer()
    }

    //弹幕
    private fun showCommentPopup() {
        this.commentPopup?.showAtLocation(this.findViewById<View>(android.R.id.content), Gravity.BOTTOM, 0, 0)
    }

    private fun hideCommentPopup() {
        this.commentPopup?.dismiss()
    }

    private fun dismissCommentInput() {
        this.hideCommentPopup()
    }

    // Full-screen immersive mode; notch screens are handled separately
    private fun hideSystemBars() {
        if (StatusBarHelper.getInstance().isNotchScreen(window)) {
            StatusBarHelper.getInstance().setFullScreen(this)
        } else {
            mImmersionBar.fullScreen(true)
            mImmersionBar.hideBar(BarHide.FLAG_HIDE_BAR)
            mImmersionBar.transparentStatusBar()
            mImmersionBar.init()
        }
    }

    override fun initListeners() {

        gsy_player.setMainVideoViewClickListener(object : MainGSYVideoPlayer2.PlayerCallback {

            override fun onPlayStarted(url: String?) {
                AppPrefs.addWatchedLive(mMediaUrl)
            }

            override fun onPlayPrepared(url: String?) {
                val repurchase = mPresenter.getRepurchase()
                if (repurchase != null) {
                    if (repurchase.delay > 0) {
                        mPresenter.setPurchased(true, mPresenter.getRepurchase())
                    }
                    if (repurchase.required == "none") {
                        gift_layout.isClickable = true

                    } else if (repurchase.required == "balance") {
                        if (layout_vip.visibility == View.VISIBLE && tv_vip_submit.getTag(R.id.tag1) is ContentRepurchase) {
                            val ctt = tv_vip_submit.getTag(R.id.tag1)
                            if ((ctt as ContentRepurchase).required == "vip") {
                                showVideoPlayer()
                            }
                        }
                    }
                }

                val recordTime = AppPrefs.getLiveRecordTime(url)
                if (recordTime > 0) {
                    gsy_player.postDelayed({
                        gsy_player.seekTo(recordTime + 1000 * 60)
                    }, 200);

                }
                updateRoomStats()
            }

            override fun onPlayProgress(currentTime: Int, allTime: Int) {
                id_tv_record_tips.visibility = View.VISIBLE
                if (currentTime >= allTime) {
                    id_tv_record_tips.text = "主播已下播，当前为录播"
                    id_tv_record_tips.setBackgroundResource(R.drawable.shape_bg_gray_corner)
                    id_tv_audience_num.text = (1 + Math.random() * 30).toInt().toString()
                } else {
                    id_tv_record_tips.text = "正在直播中"
                    id_tv_record_tips.setBackgroundResource(R.drawable.shape_bg_yellow_corner)
                }
            }

            override fun onLikeClick(view: View) {
            }

            override fun onUiToggled(state: Boolean) {
            }
        })
        try {
            (gsy_player.getChildAt(0) as ViewGroup).removeView(gsy_player.findViewById(R.id.start))
        } catch (e: Exception) {
            Timber.d("start button dont find ")
        }

        //弹幕点击
        id_iv_chat.setOnClickListener {
            showCommentPopup()
        }
        id_iv_close.setOnClickListener { finish() }
        //点赞
        id_iv_love.setOnClickListener { sendLikeComment() }
        id_iv_gift.setOnClickListener {
            gift_layout.isClickable = true
            gift_layout.visibility = View.VISIBLE
        }

        gift_layout.setOnClickListener { it.visibility = View.GONE }
        id_tv_present.setOnClickListener { sendGift() }
        id_tv_recharge.setOnClickListener { XBalanceActivity.start(this) }
        audienceAdapter = AudienceAdapter(audienceAvatars)
        val llm = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        id_rv_audience.run {
            layoutManager = llm
            adapter = audienceAdapter
        }

        messageAdapter = CommentAdapter(comments)
        val llm2 = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        lvmessage.run {
            layoutManager = llm2
            adapter = messageAdapter
        }
        lvmessage.scrollToPosition(comments.size - 1)

        val gridLayoutManager = GridLayoutManager(this, 4)
        val gridLayoutManager2 = GridLayoutManager(this, 4)
        val divider = SpaceItemDecoration(4, ResourceUtils.getColor(R.color.divider_color), 1)

        var gs1 = ArrayList<Gift>()
        id_gv_gift1.layoutManager = gridLayoutManager
        id_gv_gift1.addItemDecoration(divider)

        gs1.add(Gift("花", giftIcons[0], 100, 0))
        gs1.add(Gift("黄瓜", giftIcons[1], 100, 1))
        gs1.add(Gift("茄子", giftIcons[2], 500, 2))
        gs1.add(Gift("香蕉", giftIcons[3], 500, 3))
        gs1.add(Gift("星星", giftIcons[4], 500, 4))
        gs1.add(Gift("水晶鞋", giftIcons[5], 600, 5))
        gs1.add(Gift("套套", giftIcons[6], 800, 6))
        gs1.add(Gift("手铐", giftIcons[7], 800, 7))

        var gs2 = ArrayList<Gift>()
        gs2.add(Gift("口红", giftIcons[8], 800, 8))
        gs2.add(Gift("风油精", giftIcons[9], 800, 9))
        gs2.add(Gift("骰子", giftIcons[10], 800, 10))
        gs2.add(Gift("南瓜", giftIcons[11], 800, 11))
        gs2.add(Gift("包包", giftIcons[12], 1000, 12))
        gs2.add(Gift("跑车", giftIcons[13], 1500, 13))
        gs2.add(Gift("游艇", giftIcons[14], 10000, 14))
        gs2.add(Gift("别墅", giftIcons[15], 20000, 15))

        giftAdapter = GiftAdapter(this, gs1, this)
        giftAdapter2 = GiftAdapter(this, gs2, this)
        id_gv_gift1.adapter = giftAdapter
        id_gv_gift2.layoutManager = gridLayoutManager2
        id_gv_gift2.addItemDecoration(divider)
        id_gv_gift2.adapter = giftAdapter2
        id_vp_data.adapter = object : PagerAdapter() {


            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                var view = if (position == 0) id_gv_gift1 else id_gv_gift2
                return view
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int {
                return 2
            }
        }

        id_heart_layout.setDefaultDrawableList()
        id_heart_layout.setAnimationDelay(80)
        id_heart_layout.setMaxHeartNum(0)
        id_heart_layout.setItemViewWH(80, 80)

        //弹幕
        val pv = LayoutInflater.from(this).inflate(R.layout.layout_faker_comment_input, null)
        commentInput = pv.findViewById(R.id.etInput)

        pv.findViewById<TextView>(R.id.sendInput).setOnClickListener {
            if (commentInput?.text.toString() != ("")) {
                dismissCommentInput()
                val c = Comment(getUserNickname(), commentInput?.text.toString(), 0L, "", 0L)
                postComment(c)
                commentInput?.setText("")
            }
        }

        commentPopup = PopupWindow(pv
            , ResourceUtils.getScreenWidth(this),
            ResourceUtils.dpToPx(this, 50.0f),
            true
        )
        commentPopup?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        commentPopup?.isOutsideTouchable = true
        commentPopup?.setOnDismissListener { hideSystemBars() }

        if (DebugUtils.isReleaseBuild() && !AppPrefs.isConsoleUnlocked()) {
            tv_screenshot.visibility = View.GONE
        } else {
            tv_screenshot.visibility = View.VISIBLE
            tv_screenshot.setOnClickListener {
                val repurchase = mPresenter.getRepurchase()
                if (repurchase != null) {
                    ScreenshotHelper.attachScreenshot(gsy_player, repurchase)
                } else {
                    ToastUtils.showToast("上报数据为空")
                }
            }
        }
    }

    // Schedules the next fake comment after a random delay; each tick schedules the next one
    private fun scheduleComment() {
        val initialDelay = (Math.random() * 5000).toLong()
        Timber.d("interval:" + initialDelay)
        Observable.timer(initialDelay, TimeUnit.MILLISECONDS)
            .compose { RxSchedulers.applyObservableSchedulers(it) }
            .subscribe(object : BaseSubscriber<Long>() {
                private var timerDisposable: Disposable? = null

                override fun onNext(t: Long) {
                    timerDisposable?.let { disposables.delete(it) }
                    addRandomCommentTick(t)
                }

                override fun onSubscribe(d: Disposable) {
                    timerDisposable = d
                    disposables.add(d)
                }

                private fun addRandomCommentTick(t: Long) {
                    val c = mPresenter.getComment()
                    if (c != null) {
                        postComment(c)
                        id_heart_layout.startAnimation(id_heart_layout.width, id_heart_layout.height, 1)
                    }

                    val addCount = (Math.random() * 15 - 10).toInt()
                    if (addCount > -5) {
                        val org = Integer.parseInt(id_tv_audience_num.text.toString()) + addCount
                        if (org >= 1) {
                            id_tv_audience_num.text = org.toString()
                        }
                    }

                    scheduleComment()
                }
            })
    }

    private fun postComment(comment: Comment) {
        if (comment.giftNum > 0) {
            comment.comment = "送了" + comment.gift + "个【" + comment.giftName + "】"
            val giftIcon = giftIconMap[comment.giftName] ?: -1
            showGiftBanner(comment.nickname, randomAvatarId(true), comment.comment, giftIcon, comment.gift)
        }
        if (comments.size > 200) {
            comments.clear()
            messageAdapter?.notifyDataSetChanged()
        }
        comments.add(comment)
        messageAdapter?.notifyItemInserted(comments.size - 1)
        lvmessage.smoothScrollToPosition(comments.size - 1)
    }

    private fun showGiftBanner(nickname: String?, avatarId: Int, comment: String?, giftIcon: Int, gift: Long) {

        username.text = nickname
        crvheadimage.setImageDrawable(ResourceUtils.getDrawableCompat(avatarId))
        giftcontent.text = comment
        giftPic.setImageDrawable(ResourceUtils.getDrawableCompat(giftIcon))
        ivgift.text = gift.toString()

        richer.alpha = 1.0f
    }

    fun sendLikeComment() {
        val c = Comment()
        c.nickname = getUserNickname()
        c.comment = "点亮了爱心"
        postComment(c)
        id_heart_layout.startAnimation(id_heart_layout.width, id_heart_layout.height, 1)
    }

    private fun sendGift() {
        if (selectedGift == null) {
            showToast("请先选择礼物")
            return
        }
        val currentBalance = AppPrefs.getUserInfo().balance
        if (currentBalance < selectedGift!!.coin) {
            showToast("金币不足，请充值")
            return
        }
        mPresenter.sendGift(selectedGift!!)
    }

    override fun showGift(gift: Gift) {
        ToastUtils.showToast("[" + gift.name + "]赠送成功")
        gift_layout.visibility = View.GONE
        postComment(Comment(getUserNickname(), "送了1个【" + gift.name + "】", 1.toLong(), gift.name, gift.num))
        if (gsy_player.visibility == View.INVISIBLE) {
            showVideoPlayer()
        }

        val user = AppPrefs.getUserInfo()
        user.balance -= gift.coin
        AppPrefs.setUserInfo(user)
        id_tv_coin.text = user.balance.toString()
    }

    fun getUserNickname(): String {
        var nickname: String?
        if (AppPrefs.isLoggedIn()) {
            nickname = AppPrefs.getUserInfo().nickname
            if (TextUtils.isEmpty(nickname)) {
                nickname = AppPrefs.getUserTag()
            }
        } else {
            var username = AppPrefs.getUserInfo().username
            if (username == null) {
                username = ""
            } else if (username.length > 7) {
                val userTag = username.substring(username.length - 7)
                username = "游客" + userTag
            }
            nickname = username
        }
        return nickname!!
    }

    override fun bindViews() {
        super.bindViews()
        tv_vip_submit.setOnClickListener { view ->
            val tag = view?.getTag(R.id.tag1)
            if (tag is ContentRepurchase) {
                when (tag.required) {
                    "balance" -> {
                        XBalanceActivity.start(this)
                    }
                    "vip" -> {
                        XVipActivity.start(this)
                    }
                    "none" -> {
                        layout_vip.visibility = View.GONE
                    }
                    "level" -> {
                        XVipActivity.start(this)
                    }

                }
            }
        }
        tv_vip_cancel.setOnClickListener {
            finish()
        }
    }

    private var lastDownloaded = 0L
    private var lastProgressTime = 0L

    // The listener gives bytes downloaded; the speed is the bytes since the previous report per
    // second (a new segment starts again at 0 bytes).
    override fun onProgress(m3u8Url: String, downloaded: Long, total: Long) {
        val now = SystemClock.elapsedRealtime()
        val bytes = if (downloaded >= lastDownloaded) downloaded - lastDownloaded else downloaded
        val speed = if (lastProgressTime in 1 until now) bytes * 1000 / (now - lastProgressTime) else 0L
        lastDownloaded = downloaded
        lastProgressTime = now
        if (speed > 0) {
            id_tv_speed.text = CommonUtil.getTextSpeed(speed)
            id_tv_speed_txt.visibility = View.VISIBLE
            id_tv_speed.visibility = View.VISIBLE
        } else {
            id_tv_speed_txt.visibility = View.INVISIBLE
            id_tv_speed.visibility = View.INVISIBLE
        }
    }

    override fun showEmptyState() {
        val title = gsy_player.findViewById<TextView>(R.id.title)
        title.text = mPresenter.getBookShelf()?.bookInfoBean?.name
        id_tv_live_name.text = mPresenter.getBookShelf()?.bookInfoBean?.name

        mPresenter.getBookShelf()?.bookInfoBean?.run {
            ImageUtils.loadImageOrDefault(id_cv_headimg, coverUrl, "LIVE")
        }

    }

    override fun showLoading(message: String) {
        showEmpty(message)
    }

    override fun hideLoading() {
        showContent()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        addMenuItem = menu.add(R.string.add_bookshelf)
        showProgress(isAdded)
        return super.onCreateOptionsMenu(menu)
    }

    override fun showProgress(isAdded: Boolean) {
        this.isAdded = isAdded
        if (this.isAdded) {
            addMenuItem?.setIcon(R.drawable.ic_clear_all)
            addMenuItem?.setTitle(R.string.remove_from_bookshelf)
        } else {
            addMenuItem?.setIcon(R.drawable.ic_add)
            addMenuItem?.setTitle(R.string.add_bookshelf)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_live_player
    }

    override fun setupExtras() {
        super.setupExtras()
        mPresenter.handleIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        vipDialog?.dismissAndRelease()

        when (requestCode) {
            1101 -> {
                if (resultCode == RESULT_OK) {
                    mPresenter.loadData()
                }
            }
            1 -> {
                if (resultCode == RESULT_OK) {
                    mPresenter.onRetry()
                }
            }
            else -> {
            }
        }
    }

    override fun initEvent() {
        val savedState = savedState
        if (savedState != null) {
            isAdded = savedState.getBoolean("isAdd")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mPresenter.getBookShelf() == null) {
            return
        }
        outState.putBoolean("isAdd", isAdded)
        val key = System.currentTimeMillis().toString()
        val bookKey = "book$key"
        intent.putExtra("bookKey", bookKey)
        if (mPresenter.getBookShelf() != null) {
            CacheManager.getInstance().put(bookKey, mPresenter.getBookShelf()!!.clone())
        }
        val chapterListKey = "chapterList$key"
        intent.putExtra("chapterListKey", chapterListKey)
        CacheManager.getInstance().put(chapterListKey, mPresenter.getChapters())
    }

    override fun onPause() {
        super.onPause()
        gsy_player.onVideoPause()
        saveRecordTime()
    }

    private fun saveRecordTime() {
        val url = mMediaUrl
        if (url != null) {
            AppPrefs.saveLiveRecord(url, gsy_player.currentPositionWhenPlaying.toLong())
        }
    }

    override fun onResume() {
        super.onResume()
        gsy_player.onVideoResume()
        hideSystemBars()
    }

    override fun onBackPressed() {
        if (!gsy_player.handleBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        vipDialog?.dismissAndRelease()
        GSYVideoManager.releaseAllVideos()
        gsy_player.getCurrentPlayer().release()
        MultipleM3u8Downloader.getInstance().stopCurrent()
        MultipleM3u8Downloader.getInstance().removeProgressListener(this)
    }

    override fun showPurchase(repurchase: ContentRepurchase, isAuthor: Boolean) {
        when (repurchase.required) {
            "balance" -> {
                showBalanceLayout(repurchase)
            }

            "level" -> {
                showVipLayout(repurchase)
            }

            "vip" -> {
                showVipLayout(repurchase)
            }
            "app" -> {
                showVipLayout(repurchase)
            }
            "none" -> {
                if (!TextUtils.isEmpty(repurchase.memo)) {
                    showMessageDialog(repurchase.memo)
                }else{
                    showVideoPlayer()
                }
            }

        }

    }

    fun showMessageDialog(memo: String) {
        gsy_player.mNotAllowResume = false
        if (mPresenter.getBookSource() != null) {
            VipDialogHelper(this).showMessageDialog(memo)
        }
    }

    private fun showVipLayout(repurchase: ContentRepurchase) {
        layout_vip?.visibility = View.VISIBLE
        tv_vip_title.text = repurchase.title
        tv_vip_message.text = HtmlCompat.fromHtml(repurchase.memo, 0)
        val button = repurchase.button
        tv_vip_submit.text = button.submit
        tv_vip_submit.setTag(R.id.tag1, repurchase)
        gsy_player.mNotAllowResume = true
        gsy_player.onVideoPause()
        gsy_player.visibility = View.INVISIBLE

        if (vipDialog == null) {
            vipDialog = VipDialogHelper(this)
        }
        if (vipDialog!!.isDialogShowing()) {
            return
        }
        vipDialog?.showRepurchaseDialog(repurchase, false)
    }

    private fun showBalanceLayout(repurchase: ContentRepurchase) {
        gift_layout.isClickable = false
        gift_layout.visibility = View.VISIBLE
        layout_vip?.visibility = View.VISIBLE
        tv_vip_title.text = repurchase.title
        tv_vip_message.text = HtmlCompat.fromHtml(repurchase.memo, 0)
        val button = repurchase.button
        tv_vip_submit.text = button?.submit
        tv_vip_submit.setTag(R.id.tag1, repurchase)
        gsy_player.mNotAllowResume = true
        gsy_player.onVideoPause()
        gsy_player.visibility = View.INVISIBLE
    }

    private fun showVideoPlayer() {
        hideVipLayout()
        gsy_player.onVideoResume()
        gsy_player.visibility = View.VISIBLE
    }

    private fun hideVipLayout() {
        layout_vip.visibility = View.GONE
        gsy_player.mNotAllowResume = false
    }

    private fun updateRoomStats() {
        id_tv_audience_num.text = (300 + Math.random() * 2000).toInt().toString()
        id_tv_charm_num.text = (80 + Math.random() * 20).toInt().toString()
        id_tv_coin.text = AppPrefs.getUserInfo().balance.toString()
        audienceAvatars.clear()

        if (TextUtils.isEmpty(AppPrefs.getUserInfo().avatar)) {
            audienceAvatars.add(R.drawable.img_touxiang134)
        }

        for (i in 0..7) {
            audienceAvatars.add(randomAvatarId(false))
        }
        audienceAdapter?.notifyDataSetChanged()

        comments.clear();
        for (i in 0..4) {
            mPresenter.getComment()?.run {
                comments.add(this)
            }
        }
        messageAdapter?.notifyDataSetChanged()
        disposables.clear()
        scheduleComment()
    }

}
