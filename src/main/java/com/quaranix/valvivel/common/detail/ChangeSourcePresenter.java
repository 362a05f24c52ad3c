/*
 * Builds the list of alternative sources for the book cached under "time_key". On an io thread it
 * reads stored search results with the same name and author, and keeps one per source of the
 * requested type. The sources with no stored result go to the view's SearchBookModel for a live
 * search. The kept results are then flagged, annotated and sorted, and delivered on the main
 * thread. The search helper comes from the view, so loadSources must run after the view has
 * created it.
 */
package com.quaranix.valvivel.common.detail;

import android.content.Intent;

import com.telrazo.mvp.CacheManager;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.dao.SearchBookBeanDao;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.model.SearchBookManager;
import com.telrazo.bookshelf.model.SearchBookModel;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.contract.ChangeSourceContract;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ChangeSourcePresenter extends BasePresenter<ChangeSourceContract.View2> implements ChangeSourceContract.Presenter {

  private BookShelfBean book;
  private String bookName;
  private String bookAuthor;
  private SearchBookModel sourceHelper;
  private CompositeDisposable compositeDisposable;
  private String currentTag;
  private int lastChapterNum;
  private String sourceType;

  /**
   * All book-derived fields are taken once, from the book cached under the intent's "time_key".
   */
  public ChangeSourcePresenter(Intent intent) {
    if (intent != null) {
      String timeKey = intent.getStringExtra("time_key");
      this.sourceType = intent.getStringExtra("source_type");
      this.book = (BookShelfBean) CacheManager.getInstance().get(timeKey);
    }
    this.currentTag = this.book.getTag();
    this.bookName = this.book.getBookInfoBean().getName();
    this.bookAuthor = this.book.getBookInfoBean().getAuthor();
    this.lastChapterNum =
        SearchBookConverter.getChapterNum(this.book.getLastChapterName());
    this.compositeDisposable = new CompositeDisposable();
  }

  @Override
  public void loadSources() {
    // The helper is fetched again on each load, so it always matches the view's current instance.
    this.sourceHelper = view.getSourceHelper();
    // The query and merge run on the io scheduler; the results are handled on the main thread.
    Single.create(this::queryAndMergeSources)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new SingleObserver<List<SearchBookBean>>() {
              @Override
              public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
              }

              @Override
              public void onSuccess(List<SearchBookBean> resultSearchBooks) {
                handleResults(resultSearchBooks);
              }

              public void handleResults(List<SearchBookBean> resultSearchBooks) {
                // With no stored results, or on error, the view's refreshSource starts a fresh
                // live search instead.
                if (resultSearchBooks.size() > 0) {
                  view.showSources(resultSearchBooks);
                } else {
                  view.refreshSource();
                }
              }

              @Override
              public void onError(Throwable e) {
                view.refreshSource();
              }
            });
  }

  private void queryAndMergeSources(SingleEmitter<List<SearchBookBean>> e)
      throws Exception {
    // Exact match on both book name and author.
    List<SearchBookBean> searchBookBeanList =
        DbHelper.getDaoSession()
            .getSearchBookBeanDao()
            .queryBuilder()
            .where(
                SearchBookBeanDao.Properties.Name.eq(bookName),
                SearchBookBeanDao.Properties.Author.eq(bookAuthor))
            .build()
            .list();
    if (searchBookBeanList == null) {
      searchBookBeanList = new ArrayList<>();
    }
    List<SearchBookBean> tempSearchBooks = new ArrayList<>();
    List<BookSourceBean> bookSourceSortBeans = BookSourceManager.getBookSourcesByType(sourceType);
    // temp starts as every source of the type and ends as only the sources with no stored result.
    List<BookSourceBean> temp = new ArrayList<>(bookSourceSortBeans);
    if (temp.size() > 0) {
      // For each source, the first stored result whose tag equals the source URL is kept. Example:
      // sources A, B, C with stored results for A and C give kept [A, C] and temp [B].
      for (BookSourceBean bookSourceSortBean : bookSourceSortBeans) {
        boolean isHas = false;
        List<SearchBookBean> temp1 = new ArrayList<>(searchBookBeanList);
        for (SearchBookBean searchBookBean : temp1) {
          if (Objects.equals(searchBookBean.getTag(), bookSourceSortBean.getBookSourceUrl())) {
            isHas = true;
            temp.remove(bookSourceSortBean);
            tempSearchBooks.add(searchBookBean);
            break;
          }
        }
        if (isHas) {
          temp.remove(bookSourceSortBean);
        }
      }

      // The live search runs only when the type has at least one source, and covers only the
      // sources in temp.
      sourceHelper.reset();
      sourceHelper.setSourceList(temp);
      long startTime = System.currentTimeMillis();
      sourceHelper.setStartTime(startTime);
      List<BookShelfBean> bookShelfBeans = new ArrayList<>();
      bookShelfBeans.add(book);
      sourceHelper.search(bookName, startTime,bookShelfBeans, false);
      SearchBookManager.getInstance().saveResults(tempSearchBooks);
    }
    if (tempSearchBooks.size() > 0) {
      for (SearchBookBean searchBookBean : tempSearchBooks) {
        // Marks the result of the book's own source, and copies the source's VIP limit when the
        // source is found.
        if (searchBookBean.getTag().equals(book.getTag())) {
          searchBookBean.setIsCurrentSource(true);
        } else {
          searchBookBean.setIsCurrentSource(false);
        }
        BookSourceBean bookSourceBean = BookSourceManager.getBookSourceByUrl(searchBookBean.getTag());
        if (bookSourceBean != null) {
          searchBookBean.setLimitVip(bookSourceBean.getIsLimitVip());
        }
      }
      Collections.sort(tempSearchBooks, this::compareSources);
    }
    e.onSuccess(tempSearchBooks);
  }

  /**
   * Order: current source first, then newer addTime, then higher lastChapterNum, then higher
   * weight; each comparison is descending because the arguments are swapped. Example: addTime 200
   * sorts before 100.
   */
  private int compareSources(SearchBookBean searchBook1, SearchBookBean searchBook2) {
    boolean isCurrentSource1 = searchBook1.getTag().equals(this.currentTag);
    boolean isCurrentSource2 = searchBook2.getTag().equals(this.currentTag);
    if (isCurrentSource2 && !isCurrentSource1) {
      return 1;
    } else if (isCurrentSource1 && !isCurrentSource2) {
      return -1;
    } else {
      int i = Long.compare(searchBook2.getAddTime(), searchBook1.getAddTime());
      if (i != 0) {
        return i;
      }
      int k = Integer.compare(searchBook2.getLastChapterNum(), searchBook1.getLastChapterNum());
      if (k != 0) {
        return k;
      }
      return Long.compare(searchBook2.getWeight(), searchBook1.getWeight());
    }
  }

  @Override
  public void detachView() {
    // Cancels a query that is still pending.
    this.compositeDisposable.dispose();
  }

  @Override
  public BookShelfBean getBook() {
    return this.book;
  }
}
