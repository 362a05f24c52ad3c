/*
 * Defines the MVP contract for the cartoon player. The presenter takes its input through
 * handleIntent and exposes the chapter list, current index, bookmark state, shelf book, source and
 * repurchase data. It also drives playback, seeking, chapter selection, bookmarking, search
 * results and content reports. The view side renders chapters, loading, progress, messages and
 * purchase state, and can be asked to recreate itself.
 */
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

interface CartoonPlayerContract{
    interface CartoonPlayerView :  BaseView,StatefulView {
        fun showEmpty()
        fun showLoading(show:Boolean)
        fun showChapter(chapter: TxtChapter)
        fun showProgress(progress:Int,total:Int)
        /**
         * Takes the same ContentRepurchase type that the presenter exposes as repurchase, together
         * with a flag saying whether it is already bought.
         */
        fun showPurchase(repurchase:ContentRepurchase,isPurchased:Boolean)
        fun recreate()
        fun showMessage(message: String?)
    }
    interface CartoonPlayerPresenter: BasePresenter,PresenterLifecycle {
        fun addBookmark(bookmark: BookmarkBean)
        fun removeBookmark(bookmark: BookmarkBean)

        fun handleIntent(intent: Intent)
        val isLoading: Boolean
        fun startPlayback()
        fun pausePlayback()
        fun stopPlayback()
        fun seekTo(index: Int, progress: Int)
        /**
         * A chapter can be chosen by name through loadChapterUrl or by position through
         * selectChapter.
         */
        fun loadChapterUrl(chapterName: String)
        fun selectChapter(itemIndex: Int)
        val chapters: List<BookChapterBean>
        val currentIndex: Int
        val isBookmarked: Boolean
        val bookShelf: BookShelfBean?
        val repurchase: ContentRepurchase
        /**
         * Nullable, like bookShelf, so callers must handle a missing source.
         */
        val bookSource: BookSourceBean?
        fun setCallback(callback: CartoonPlayerHost.Callback?)
        fun openSearchResult(book: SearchBookBean)
        /**
         * runnable defaults to null, so callers may pass only a title and a message.
         */
        fun reportContent(title:String,message:String?,runnable: Runnable?=null)
    }
}
