package com.telrazo.bookshelf.view_valvivel.webpage.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.feijinetwork.xiaoshuo.R
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.view.activity.ChapterListActivity
import com.quaranix.valvivel.base.BaseActivity
import com.quaranix.valvivel.common.vip.dialog.VipDialogHelper
import com.quaranix.valvivel.data.bean.ContentRepurchase

/**
 * Shows a WEB book: each chapter's content is the address of a page, opened in a WebView. The
 * bottom bar moves between chapters and opens the catalogue; the menu adds the book to the shelf or
 * removes it, reloads the page and reports it.
 */
class WebpagePlayerActivity : BaseActivity<WebPlayerContract.Presenter>(), WebPlayerContract.View2 {

    private var webView: WebView? = null
    private var bookCollectItem: MenuItem? = null
    private var inBookshelf = false
    private var currentUrl: String? = null
    private var vipHelper: VipDialogHelper? = null

    override fun createPresenter(): WebPlayerContract.Presenter {
        return WebpagePlayerPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webpage_player
    }

    override fun useToolbar(): Boolean {
        return true
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        webView = findViewById(R.id.web_view)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        // Links inside the page open in this WebView rather than in a browser.
        webView?.webViewClient = WebViewClient()
        findViewById<View>(R.id.tv_previous).setOnClickListener { toChapter(presenter.getPosition() - 1) }
        findViewById<View>(R.id.tv_next).setOnClickListener { toChapter(presenter.getPosition() + 1) }
        findViewById<View>(R.id.tv_catalog).setOnClickListener {
            if (presenter.getChapters().isNotEmpty()) {
                ChapterListActivity.start(this, presenter.getBookShelf(), presenter.getChapters())
            }
        }
    }

    override fun loadData() {
        presenter.handleIntent(intent)
    }

    private fun toChapter(position: Int) {
        when {
            position < 0 -> showMessage("没有上一章了")
            position >= presenter.getChapters().size -> showMessage("没有下一章了")
            else -> presenter.setPosition(position)
        }
    }

    override fun showBook(absoluteUrl: String, bookShelf: BookShelfBean?) {
        currentUrl = absoluteUrl
        val chapters = presenter.getChapters()
        val position = presenter.getPosition()
        if (position in chapters.indices) {
            toolbar?.title = chapters[position].durChapterName
        }
        webView?.loadUrl(absoluteUrl)
    }

    /**
     * The shelf toggle: true when the book is on the shelf.
     */
    override fun showLoading(refreshing: Boolean) {
        inBookshelf = refreshing
        if (inBookshelf) {
            bookCollectItem?.setIcon(R.drawable.ic_clear_all)
            bookCollectItem?.setTitle(R.string.remove_from_bookshelf)
        } else {
            bookCollectItem?.setIcon(R.drawable.ic_add)
            bookCollectItem?.setTitle(R.string.add_bookshelf)
        }
    }

    override fun hideLoading() {
        toolbar?.title = presenter.getBookShelf()?.bookInfoBean?.name
    }

    /**
     * Same rule as the cartoon reader: "none" with a memo only shows the memo; a dialog already
     * showing is not stacked.
     */
    override fun showRepurchase(contentRepurchase: ContentRepurchase, new: Boolean) {
        if (vipHelper == null) {
            vipHelper = VipDialogHelper(this)
        }
        if (vipHelper!!.isDialogShowing) {
            return
        }
        if (contentRepurchase.required == "none" && !TextUtils.isEmpty(contentRepurchase.memo) && !new) {
            vipHelper?.showMessageDialog(contentRepurchase.memo)
            return
        }
        vipHelper?.showRepurchaseDialog(contentRepurchase, new)
    }

    override fun setPage(position: Int) {
        presenter.setPosition(position)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_webpage_player, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        bookCollectItem = menu.findItem(R.id.action_book_collect)
        showLoading(inBookshelf)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_book_collect -> if (inBookshelf) presenter.startLoading() else presenter.attachListener(null)
            R.id.action_refresh -> webView?.reload()
            R.id.report_book_source -> currentUrl?.let { presenter.loadPage(it) }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Code 1 is a pay screen: paid, the chapter is asked for again; otherwise the paywall comes
     * back with its cancel button.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.onRetry()
            } else {
                presenter.getContentRepurchase()?.let { showRepurchase(it, true) }
            }
        }
    }

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        presenter.onViewDestroyed()
        vipHelper?.dismissAndRelease()
        webView?.destroy()
        super.onDestroy()
    }
}
