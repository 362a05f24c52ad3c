package com.telrazo.bookshelf.view_valvivel.cartoon.player

import android.content.Intent
import com.telrazo.mvp.base.BasePresenter
import com.telrazo.mvp.base.BaseView
import com.telrazo.bookshelf.bean.BookChapterBean
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.bean.BookSourceBean
import com.telrazo.bookshelf.bean.BookmarkBean
import com.telrazo.bookshelf.bean.SearchBookBean
import com.telrazo.bookshelf.widget.page.TxtChapter
import com.quaranix.valvivel.base.PresenterLifecycle
import com.quaranix.valvivel.base.StatefulView
import com.quaranix.valvivel.data.bean.ContentRepurchase

/**
 * Pairs the cartoon player view with the presenter that drives it.
 */
interface CartoonPlayerContract{
    interface CartoonPlayerView :  BaseView,StatefulView {
        fun showEmpty()
        fun showLoading(show:Boolean)
        fun showChapter(chapter: TxtChapter)
        fun showProgress(progress:Int,total:Int)
        fun showPurchase(repurchase:ContentRepurchase,isPurchased:Boolean)
        fun recreate()
    }
    interface CartoonPlayerPresenter: BasePresenter,PresenterLifecycle {
        fun addBookmark(bookmark: BookmarkBean)
        fun removeBookmark(bookmark: BookmarkBean)

        fun handleIntent(intent: Intent)
        fun isLoading():Boolean
        fun startPlayback()
        fun pausePlayback()
        fun stopPlayback()
        fun seekTo(index: Int, progress: Int)
        fun loadChapterUrl(chapterName: String)
        fun selectChapter(itemIndex: Int)
        fun getChapters(): MutableList<BookChapterBean>
        fun getCurrentIndex():Int
        fun isBookmarked():Boolean
        fun getBookShelf():BookShelfBean
        fun getRepurchase():ContentRepurchase
        /**
         * Nullable, unlike getBookShelf and getRepurchase, so callers must handle a missing
         * source.
         */
        fun getBookSource(): BookSourceBean?
        fun setCallback(callback: CartoonPlayerHost.Callback)
        fun openSearchResult(book: SearchBookBean)
        /**
         * The runnable defaults to null, so callers may leave it out.
         */
        fun reportContent(title:String,message:String,runnable: Runnable?=null)
    }
}
