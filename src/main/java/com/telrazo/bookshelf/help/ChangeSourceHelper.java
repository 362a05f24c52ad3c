package com.telrazo.bookshelf.help;

import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.TwoDataBean;
import com.telrazo.bookshelf.model.WebBookModel;
import com.telrazo.bookshelf.utils.RxSchedulers;

import java.util.List;

import io.reactivex.Observable;

/**
 * Moves a book to another source's copy of it.
 */
public class ChangeSourceHelper {

    /**
     * Loads the new copy's book info and chapters from its site, keeps the reading position (the
     * chapter of the same name, else the same index within the new list), the collect, update and
     * group settings, then replaces the old book in storage by the new one. Emits the new book
     * with its chapters on the main thread.
     */
    public static Observable<TwoDataBean<BookShelfBean, List<BookChapterBean>>> changeBookSource(SearchBookBean searchBook, BookShelfBean oldBook) {
        BookShelfBean newBook = SearchBookConverter.toBookShelfBean(searchBook);
        newBook.setCollect(oldBook.getCollect());
        newBook.setAllowUpdate(oldBook.getAllowUpdate());
        newBook.setGroup(oldBook.getGroup());
        newBook.setFinalDate(oldBook.getFinalDate());
        newBook.setDurChapterPage(oldBook.getDurChapterPage());
        return WebBookModel.getInstance().getBookInfo(newBook)
                .flatMap(book -> WebBookModel.getInstance().getChapterList(book))
                .map(chapters -> saveChangedBook(oldBook, newBook, chapters))
                .compose(RxSchedulers::applyObservableSchedulers);
    }

    private static TwoDataBean<BookShelfBean, List<BookChapterBean>> saveChangedBook(BookShelfBean oldBook, BookShelfBean newBook, List<BookChapterBean> chapters) {
        int durChapter = Math.min(oldBook.getDurChapter(), Math.max(chapters.size() - 1, 0));
        for (BookChapterBean chapter : chapters) {
            if (chapter.getDurChapterName() != null && chapter.getDurChapterName().equals(oldBook.getDurChapterName())) {
                durChapter = chapter.getDurChapterIndex();
                break;
            }
        }
        newBook.setDurChapter(durChapter);
        if (!chapters.isEmpty()) {
            newBook.setDurChapterName(chapters.get(durChapter).getDurChapterName());
            newBook.setLastChapterName(chapters.get(chapters.size() - 1).getDurChapterName());
        } else {
            newBook.setDurChapterPage(0);
        }
        newBook.setChapterListSize(chapters.size());
        BookshelfHelp.removeBook(oldBook);
        SearchBookConverter.saveBookShelf(newBook);
        SearchBookConverter.saveChapterList(chapters);
        return new TwoDataBean<>(newBook, chapters);
    }
}
