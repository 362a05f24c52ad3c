/*
 * Shows the list of video downloads and lets the user start, pause, retry or delete them. The
 * presenter owns the download list and per-URL speed text, and the adapter and view holder read
 * both back through getPresenter on every bind. Row taps open the item, the control button acts on
 * the row's current download state through VideoDownloadManager, and a long press confirms
 * removal. The options menu deletes every download, pausing clears cached speeds, and resuming
 * hands control back to the presenter.
 */
package com.quaranix.valvivel.common.viewhistory

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.feijinetwork.xiaoshuo.R
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.help.AppContext
import com.telrazo.bookshelf.help.FileSizeUtil
import com.telrazo.bookshelf.utils.ReadIntentUtils
import com.telrazo.bookshelf.view_valvivel.video.download.VideoDownloadManager
import com.telrazo.bookshelf.widget.CoverImageView
import com.quaranix.valvivel.contract.VideoCacheContract
import com.quaranix.valvivel.base.list.AdListFragment
import com.quaranix.valvivel.common.askpermission.XAskPermissionActivity
import com.quaranix.valvivel.utils.ImageUtils
import com.quaranix.valvivel.utils.ToastUtils
import kotlin.math.min

class VideoCacheManagerActivity : AdListFragment<VideoCacheContract.Presenter<BookShelfBean>>(), VideoCacheContract.View {

    companion object {
        /**
         * Every adapter, holder and lifecycle call goes through this cast, so mPresenter must
         * already be the presenter built by createPresenter before any of them run.
         */
        fun getPresenter(activity: VideoCacheManagerActivity): VideoCacheContract.Presenter<BookShelfBean> {
            return activity.mPresenter as VideoCacheContract.Presenter<BookShelfBean>
        }

        fun start(context: Context) {
            context.startActivity(Intent(context, VideoCacheManagerActivity::class.java))
        }
    }

    override fun createPresenter() = newPresenter()

    @Suppress("UNCHECKED_CAST")
    protected fun newPresenter(): VideoCacheContract.Presenter<BookShelfBean> = DownloadHistoryPresenter() as VideoCacheContract.Presenter<BookShelfBean>

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The item has no id, only a title, so onOptionsItemSelected recognises it by comparing
        // this exact string.
        menu?.add("删除所有下载")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The result is null when the item or its title is null, and comparing with true below
        // treats that case as no match.
        val deleteAll = item?.title?.let { item.title == "删除所有下载" }
        if (deleteAll == true) {
            // Deletion is handed to the presenter and only a toast is shown here, so the list
            // refreshes only when the presenter updates it.
            getPresenter(this).deleteAll()
            ToastUtils.showToast("正在删除")
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSecondaryClick() {
        super.onSecondaryClick()
        supportActionBar?.title = "视频下载管理"
        // The permission tip view must exist in this screen's layout, because findViewById returns
        // a non-null TextView here and a missing id would throw.
        findViewById<TextView>(R.id.tv_ask_permission_tip).setOnClickListener {
            XAskPermissionActivity.start(this)
        }
    }

    override fun setupToolbar(): RecyclerView.Adapter<*> {
        // The adapter is created once and then reused, so later calls return the same instance
        // instead of detaching the list's data.
        if (adapter2 == null) {
            adapter2 = VideoCacheAdapter()
        }
        return adapter2!!
    }

    override fun onPause() {
        super.onPause()
        // Cached speeds are dropped while the screen is hidden, so rows bound after returning do
        // not show rates measured before the pause.
        getPresenter(this).clearSpeeds()
    }

    override fun onResume() {
        super.onResume()
        getPresenter(this).onResume()
    }

    inner class VideoCacheAdapter : RecyclerView.Adapter<VideoCacheViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoCacheViewHolder {
            return VideoCacheViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_cache, parent, false))
        }

        override fun getItemCount(): Int {
            // The row count always mirrors presenter.items, so the presenter must notify the
            // adapter whenever that list changes size.
            return getPresenter(this@VideoCacheManagerActivity).items.size
        }

        override fun onBindViewHolder(holder: VideoCacheViewHolder, position: Int) {
            val presenter = getPresenter(this@VideoCacheManagerActivity)
            val bean = presenter.items[position]
            holder.bind(bean)
            holder.itemView.setOnClickListener {
                ReadIntentUtils.openBook(context, 2, bean, -1)
            }
            // The action depends on the state at the moment of the tap, and any state not listed
            // below, such as 6, does nothing.
            holder.getControlView().setOnClickListener {
                val downLoadUrl = bean.downloadStates.request.uri.toString()
                val state = bean.downloadStates.state
                // 0 waiting, 1 paused, 2 downloading, 3 finished, 4 failed, 5 deleting, 7 preparing
                when (state) {
                    0 -> ToastUtils.showToast("最多只能下载三个文件")
                    7 -> ToastUtils.showToast("准备中")
                    4 -> {
                        // Speeds are cleared before each start, retry or pause so that no row
                        // shows a stale rate until fresh figures arrive.
                        getPresenter(this@VideoCacheManagerActivity).clearSpeeds()
                        VideoDownloadManager.getInstance().startDownload(AppContext.context, downLoadUrl, bean)
                        // The labels change at once as feedback and are overwritten by the next
                        // bind once the manager reports a new state.
                        holder.getControlView().text = "准备中"
                        holder.getStateView().text = "准备中"
                    }
                    2 -> {
                        getPresenter(this@VideoCacheManagerActivity).clearSpeeds()
                        // Besides clearing all speeds, this URL's entry is removed explicitly so
                        // the paused row cannot show a leftover rate.
                        getPresenter(this@VideoCacheManagerActivity).removeSpeed(downLoadUrl)
                        VideoDownloadManager.getInstance().pauseDownload(AppContext.context, downLoadUrl)
                        holder.getStateView().text = "暂停中..."
                        holder.getControlView().text = "暂停中"
                        showToast("暂停中...")
                    }
                    1 -> {
                        getPresenter(this@VideoCacheManagerActivity).clearSpeeds()
                        // A paused download resumes through the same startDownload call that a
                        // failed one uses for its retry.
                        VideoDownloadManager.getInstance().startDownload(AppContext.context, downLoadUrl, bean)
                        holder.getStateView().text = "开始中..."
                        holder.getControlView().text = "开始中"
                        showToast("开始中...")
                    }
                    3 -> ToastUtils.showToast("已下载完成")
                    5 -> ToastUtils.showToast("正在删除")
                }
            }
            holder.itemView.setOnClickListener {
                ReadIntentUtils.openBook(context, 2, bean, -1)
            }
            holder.itemView.setOnLongClickListener {
                AlertDialog.Builder(this@VideoCacheManagerActivity)
                    .setMessage("确定删除下载？")
                    .setPositiveButton("确认") { _, _ ->
                        getPresenter(this@VideoCacheManagerActivity).removeBook(bean)
                    }
                    .setNegativeButton("取消") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
                // Returning true consumes the long press, so the click listener does not also run
                // when the finger lifts.
                true
            }
        }
    }

    inner class VideoCacheViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder and reused each time the holder is bound to a
         * new row.
         */
        private val coverView: CoverImageView = itemView.findViewById(R.id.iv_cover)
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)
        private val vipView: ImageView = itemView.findViewById(R.id.iv_vip)
        private val stateView: TextView = itemView.findViewById(R.id.tv_state)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.progress_horizontal)
        private val controlView: TextView = itemView.findViewById(R.id.tv_download_control)

        /**
         * Both views are exposed so the adapter's click handler can relabel a row right away
         * without rebinding it.
         */
        fun getStateView() = stateView

        fun getControlView() = controlView

        fun bind(bookShelfBean: BookShelfBean) {
            val bookInfoBean = bookShelfBean.bookInfoBean
            ImageUtils.loadImageOrDefault(coverView, bookInfoBean.coverUrl, bookShelfBean.bookInfoBean.bookSourceType)
            // The name is cut to at most 15 characters and min keeps substring in range, so a
            // 20-character name keeps its first 15 characters and an 8-character name stays whole.
            nameView.text = "${bookInfoBean.name.substring(0, min(15, bookInfoBean.name.length))}-(${bookShelfBean.durChapter})"
            val downloadProgress = bookShelfBean.downloadStates.percentDownloaded
            // With the default locale, for example, a value of 42.678 formats as 42.68 for the
            // percentage text.
            val s = String.format("%.2f", downloadProgress)
            val downLoadUrl = bookShelfBean.downloadStates.request.uri.toString()
            // The speed text is looked up by download URL, so it is blank or stale only as far as
            // the presenter's speed map is.
            val speed = getPresenter(this@VideoCacheManagerActivity).getSpeedText(downLoadUrl)
            // 0 waiting, 1 paused, 2 downloading, 3 finished, 4 failed
            when (bookShelfBean.downloadStates.state) {
                0 -> {
                    stateView.text = "等待下载"
                    controlView.text = "等待"
                }
                1 -> {
                    stateView.text = "已暂停"
                    controlView.text = "继续"
                }
                2 -> {
                    val downSize = bookShelfBean.downloadStates.bytesDownloaded
                    // While no bytes have arrived, a placeholder is shown instead of a misleading
                    // 0.00% with a zero size.
                    if (downSize > 0) {
                        stateView.text = "$s%, ${FileSizeUtil.formatFileSize(downSize)}     $speed"
                    } else {
                        stateView.text = "获取信息..."
                    }
                    controlView.text = "暂停"
                }
                3 -> {
                    stateView.text = "下载已完成"
                    controlView.text = "已下载"
                }
                4 -> {
                    stateView.text = "下载失败，请重新下载"
                    controlView.text = "重试"
                }
                else -> {
                    stateView.text = "未下载"
                    controlView.text = "下载"
                }
            }
            // Rounds the percentage to two decimals, then truncates it
            if (bookShelfBean.downloadStates.percentDownloaded > 0) {
                progressBar.progress = (Math.round(downloadProgress * 100.0) / 100.0).toInt()
            } else {
                // If no positive percentage is reported, a finished download still fills the bar
                // to 100. Every other state, including downloading, falls to 0 or below, because
                // it rounds a non-positive value.
                val n = when (bookShelfBean.downloadStates.state) {
                    3 -> 100
                    2 -> (Math.round(downloadProgress * 100.0) / 100.0).toInt()
                    else -> 0
                }
                progressBar.progress = n
            }
        }
    }

    override fun initListeners() {
    }

    override fun getLayoutId() = R.layout.activity_video_cache_list

    /**
     * Paging is off, so the whole download list comes from the presenter at once.
     */
    override fun isLoadMoreEnabled() = false

    override fun useToolbar() = true
}
