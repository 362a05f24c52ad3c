/*
 * Defines the MVP contract for the live player. The presenter takes its input through
 * handleIntent, loads data, and exposes chapters, the shelf book, the source, repurchase data and
 * pooled comments. It also records purchases and sends gifts. The view shows loading, messages,
 * the book with its video URL, gifts and purchase state, and can be asked to recreate itself.
 */
package com.telrazo.bookshelf.view_valvivel.live.player

import android.content.Intent
import com.telrazo.mvp.base.BasePresenter
import com.telrazo.mvp.base.BaseView
import com.telrazo.bookshelf.bean.BookChapterBean
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.bean.BookSourceBean
import com.telrazo.bookshelf.bean.Comment
import com.telrazo.bookshelf.bean.Gift
import com.quaranix.valvivel.base.PresenterLifecycle
import com.quaranix.valvivel.base.StatefulView
import com.quaranix.valvivel.data.bean.ContentRepurchase

interface LivePlayerContract {

    interface LivePlayerPresenter: BasePresenter,PresenterLifecycle  {
        fun loadData()
        fun getChapters(): List<BookChapterBean>?
        fun getBookShelf(): BookShelfBean?
        fun getRepurchase(): ContentRepurchase?
        fun setPurchased(isPermanent: Boolean, repurchase: ContentRepurchase?)
        /**
         * A comment drawn from the server's pool, null while the pool is empty.
         */
        fun getComment(): Comment?
        fun getCurrentIndex(): Int
        /**
         * Nullable, so callers must handle a missing source.
         */
        fun getBookSource(): BookSourceBean?
        fun sendGift(gift: Gift)
        fun handleIntent(intent: Intent)
    }


    interface LivePlayerView :  BaseView,StatefulView {

        /**
         * The room is known: shows its name and cover.
         */
        fun showEmptyState()
        /**
         * showLoading and hideLoading form a pair, and a message is supplied only when showing.
         */
        fun showLoading(message: String)
        fun hideLoading()
        fun showMessage(message: String?)
        /**
         * Takes only a visibility flag, unlike the cartoon contract's showProgress(progress,
         * total).
         */
        fun showProgress(show:Boolean)
        fun showBook(videoUrl: String, book: BookShelfBean?)
        fun showGift(gift: Gift)
        fun showPurchase(repurchase: ContentRepurchase,isPurchased:Boolean)
        fun recreate()
    }

}
