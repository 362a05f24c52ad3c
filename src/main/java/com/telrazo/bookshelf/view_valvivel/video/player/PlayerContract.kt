/*
 * Declares the presenter and view contract for a chapter-based media player. The presenter exposes
 * the book, its source, its shelf entry, the chapter list and the current index. It loads content
 * as an RxJava Single and handles reading progress, saving to the shelf, reporting content and
 * adding search books. The view receives content, a media URL together with its chapter, search
 * results, and loading or empty states.
 */
package com.telrazo.bookshelf.view_valvivel.video.player

import com.telrazo.mvp.base.BasePresenter
import com.telrazo.mvp.base.BaseView
import com.telrazo.bookshelf.bean.BookChapterBean
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.bean.BookSourceBean
import com.telrazo.bookshelf.bean.SearchBookBean
import com.telrazo.bookshelf.utils.bar.ImmersionBar
import com.quaranix.valvivel.base.PresenterLifecycle
import com.quaranix.valvivel.base.StatefulView
import com.quaranix.valvivel.data.bean.ContentRepurchase
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

interface PlayerContract {
    interface Presenter : BasePresenter, PresenterLifecycle {
        /**
         * These getters return nullable types, so callers must handle a null book, source, shelf
         * entry or chapter list.
         */
        fun getBookName(): String?
        fun getBookSource(): BookSourceBean?
        fun getBookShelf(): BookShelfBean?
        /**
         * The index of the chapter being played.
         */
        fun getCurrentIndex(): Int
        fun getChapters(): List<BookChapterBean>?
        fun setReadProgress(chapter: Int)
        /**
         * The result type is Any, so the signature alone doesn't tell callers what the Single
         * emits.
         */
        fun loadContent(): Single<Any>

        /**
         * Saves the shelf entry and tells the shelf about it.
         */
        fun saveBookShelf()
        fun stopReading()
        fun checkContent(body: String): Boolean
        fun getContentRepurchase(): ContentRepurchase?
        fun reportContent(bookSourceUrl: String, doAfter: Runnable? = null)
        fun addSearchBook(searchBook: SearchBookBean)

        /**
         * The paywall timers.
         */
        fun getDisposables2(): CompositeDisposable
    }

    interface View2 : BaseView, StatefulView {
        fun showContent(contentRepurchase: ContentRepurchase)
        fun showMessage(message: String?)

        fun setUpInfo(bookShelf: BookShelfBean)

        /**
         * The chapter is passed along with the URL, so the view knows which chapter the media
         * belongs to.
         */
        fun playVideo(mediaUrl: String, chapter: BookChapterBean)

        /**
         * Both search-result methods take the mutable java.util.ArrayList rather than a read-only
         * List.
         */
        fun showSearchResults(searchBookBeans: java.util.ArrayList<SearchBookBean>)

        fun showRepurchase(contentRepurchase: ContentRepurchase)

        fun showSearchResultsList(searchBookBeans: java.util.ArrayList<SearchBookBean>)

        fun getImmersionBar(): ImmersionBar
        fun showVipMessage(msg: String?)
        fun setDownloadStates(mediaUrl: String)

        /**
         * The chapter list is loaded.
         */
        fun showProgress()
        fun hideProgress()
        fun showEmptyView()

        fun refreshView()
    }
}
