/*
 * Lists the shelf books not marked as collected, most recently refreshed first, and deletes them.
 * The paged-list base class calls createSource to load, and BookLoader reads every book through
 * BookshelfHelp, sorts and filters the books, and emits them as one list. Both delete paths remove
 * books from items and from storage, then call refresh so the list is rebuilt.
 */
package com.quaranix.valvivel.common.viewhistory

import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.help.BookshelfHelp
import com.quaranix.valvivel.contract.HistoryContract
import com.quaranix.valvivel.base.list.PagedListPresenter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

/**
 * Presenter listing the shelf books that are not collected, latest refresh first.
 */
class BookshelfHistoryPresenter : PagedListPresenter<HistoryContract.HistoryView, BookShelfBean>(), HistoryContract.HistoryPresenter<BookShelfBean> {

    override fun createSource(): Observable<List<BookShelfBean>> {
        return Observable.create(BookLoader)
    }

    override fun deleteAll() {
        // The explicit iterator lets each book be removed from items while the loop walks it;
        // removing through the list during a for loop would throw ConcurrentModificationException.
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            BookshelfHelp.removeBook(next)
            iterator.remove()
        }
        refresh()
    }

    override fun removeBook(bean: BookShelfBean?) {
        items.remove(bean)
        BookshelfHelp.removeBook(bean)
        refresh()
    }

    private object BookLoader : ObservableOnSubscribe<List<BookShelfBean>> {

        override fun subscribe(emitter: ObservableEmitter<List<BookShelfBean>>) {

            // Reversing the ascending comparator puts the newest first: refresh times 5 and 9
            // compare as -1, so 9 is listed before 5, and books without bookInfoBean end up last.
            val data = BookshelfHelp.getAllBook()
            //根据最新刷新时间降序
            Collections.sort(data, Collections.reverseOrder(RefreshTimeComparator()))

            val toShows = ArrayList<BookShelfBean>()

            //过滤收藏的书籍
            for (bean in data) {
                if (bean.collect) continue

                toShows.add(bean)
            }

            emitter.onNext(toShows)
            emitter.onComplete()
        }

        private class RefreshTimeComparator : Comparator<BookShelfBean?> {
            override fun compare(arg0: BookShelfBean?, arg1: BookShelfBean?): Int {
                if (arg0?.bookInfoBean == null && arg1?.bookInfoBean == null) return 0
                if (arg0?.bookInfoBean == null) return -1
                if (arg1?.bookInfoBean == null) return 1
                val arg0d = arg0.bookInfoBean
                val arg1d = arg1.bookInfoBean

                return if (arg0d.finalRefreshData < arg1d.finalRefreshData) {
                    -1
                } else if (arg0d.finalRefreshData == arg1d.finalRefreshData) {
                    0
                } else {
                    1
                }
            }
        }
    }
}
