/*
 * Declares the presenter and view contract for a web-page player. The presenter takes an Intent,
 * loads page URLs, tracks a chapter position and starts or stops loading. The view shows the book
 * at an absolute URL, switches pages and shows loading state.
 */
package com.telrazo.bookshelf.view_valvivel.webpage.player

import android.content.Intent
import com.telrazo.mvp.base.BasePresenter
import com.telrazo.mvp.base.BaseView
import com.telrazo.bookshelf.bean.BookChapterBean
import com.telrazo.bookshelf.bean.BookShelfBean
import com.quaranix.valvivel.base.PresenterLifecycle
import com.quaranix.valvivel.base.StatefulView
import com.quaranix.valvivel.data.bean.ContentRepurchase

interface WebPlayerContract {
    interface Presenter : BasePresenter, PresenterLifecycle {
        fun getBookShelf(): BookShelfBean?
        fun getChapters(): List<BookChapterBean>
        /**
         * setPosition and getPosition hold the chapter index; the view shows it through setPage.
         */
        fun setPosition(position: Int)
        fun handleIntent(intent: Intent)
        /**
         * The callback type is nested in WebpagePlayerPresenter, so this contract depends on that
         * class, and the callback may be null.
         */
        fun attachListener(callback: WebpagePlayerPresenter.CollectCallback?)
        fun loadPage(currentUrl: String)

        fun startLoading()
        fun stopLoading()
        fun getPosition(): Int
        fun getContentRepurchase(): ContentRepurchase?
    }

    interface View2 : BaseView, StatefulView {
        fun showRepurchase(contentRepurchase: ContentRepurchase, new: Boolean)
        fun showBook(absoluteUrl: String, bookShelf: BookShelfBean?)
        /**
         * The refreshing flag lets the view tell a refresh apart from a first load.
         */
        fun showLoading(refreshing: Boolean)
        fun hideLoading()
        fun recreate()
        fun setPage(position: Int)
    }
}
