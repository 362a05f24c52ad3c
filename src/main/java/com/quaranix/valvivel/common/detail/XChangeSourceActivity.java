/*
 * Screen listing alternative sources for a book, opened for a result with the cache key and source
 * type. The presenter supplies stored results. A SearchBookModel, created in initViews and shared
 * with the presenter, streams live results into saveSearchResults. There they are filtered to the
 * same book, weighted, persisted and appended on the main thread. Picking a different source
 * caches it under a timestamp key and returns result code 200 with "back_time_key"; tapping the
 * space view closes the screen.
 */
package com.quaranix.valvivel.common.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.CacheManager;
import com.telrazo.mvp.base.IPresenter;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.model.SearchBookModel;
import com.telrazo.bookshelf.widget.recycler.refresh.RefreshRecyclerView;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.contract.ChangeSourceContract;
import com.quaranix.valvivel.common.detail.adapter.SourceAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class XChangeSourceActivity extends BaseActivity
    implements ChangeSourceContract.View2 {
  @BindView(R.id.rf_rv_change_source)
  RefreshRecyclerView rvSource;
  @BindView(R.id.space)
  View space;

  /**
   * The current tag, name, author and latest chapter number are copied from the presenter's book
   * in initData and used to filter, flag and weight results.
   */
  private String currentSourceTag;
  private int lastChapterNum;
  private String bookName;
  private String bookAuthor;
  private SourceAdapter adapter;
  private BookShelfBean book;
  /**
   * Main-looper handler used to append results to the adapter from the search callback.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Null when there is no intent; cancelled in onDestroy.
   */
  private SearchBookModel sourceHelper;

  @Override
  protected IPresenter createPresenter() {
    return newPresenter();
  }

  protected ChangeSourceContract.Presenter newPresenter() {
    return new ChangeSourcePresenter(getIntent());
  }

  public static void start(Activity context, String timeKey, String sourceType) {
    Intent intent = new Intent(context, XChangeSourceActivity.class);
    intent.putExtra("time_key", timeKey);
    intent.putExtra("source_type", sourceType);
    // Request code 100 identifies this screen's result to the caller.
    context.startActivityForResult(intent, 100);
  }

  @Override
  protected void initStatusBar() {
    super.initStatusBar();
    immersionBar.transparentStatusBar().init();
  }

  /**
   * 0: the layout is set in bindViews, after the theme.
   */
  @Override
  protected int getLayoutId() {
    return 0;
  }

  @Override
  protected void bindViews() {
    setTheme(R.style.CAppTransparentTheme);
    setContentView(R.layout.activity_x_change_source);
    // Binding must follow setContentView so the annotated views exist.
    ButterKnife.bind(this);
  }

  @Override
  protected void initData() {
    // The presenter was built from the same intent, so the book must already be cached for this to
    // work.
    book = ((ChangeSourceContract.Presenter) presenter).getBook();
    currentSourceTag = book.getTag();
    bookName = book.getBookInfoBean().getName();
    bookAuthor = book.getBookInfoBean().getAuthor();
    lastChapterNum = SearchBookConverter.getChapterNum(book.getLastChapterName());
  }

  @Override
  protected void bindEvents() {
    super.bindEvents();
    space.setOnClickListener(this::onSpaceClicked);
  }

  private void onSpaceClicked(View view) {
    finish();
  }

  @Override
  protected boolean useToolbar() {
    return false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (this.sourceHelper != null) {
      this.sourceHelper.cancel();
    }
  }

  @Override
  protected void initViews() {
    super.initViews();
    // Pull-to-refresh reruns the live search.
    rvSource.setBaseRefreshListener(this::refreshSource);
    adapter = new SourceAdapter(false);
    adapter.setOnItemClickListener(this::onSourceSelected);
    rvSource.setAdapter(adapter, new LinearLayoutManager(this));
    // 错误提示页
    View errorView =
        LayoutInflater.from(this).inflate(R.layout.view_refresh_error, null);
    errorView.setBackgroundResource(R.color.background_card);
    errorView.findViewById(R.id.tv_refresh_again).setOnClickListener(this::onRetryClicked);
    // A no-data view for empty lists, and an error view whose retry button reruns the search.
    rvSource.setEmptyViews(LayoutInflater.from(this).inflate(R.layout.view_refresh_no_data, null), errorView);
    SearchBookModel.Callback callback =
        new SearchBookModel.Callback() {
          @Override
          public int getStartIndex() {
            return 0;
          }

          @Override
          public void onClear() {
            adapter.clearSources();
          }

          @Override
          public void onStart(Boolean refresh) {
            rvSource.finishRefresh(true, true);
          }

          @Override
          public void onFinish(Boolean isAll) {
            rvSource.finishRefresh(true);
          }

          @Override
          public void onResult(List<SearchBookBean> resultBooks) {
            saveSearchResults(resultBooks);
          }

          @Override
          public void onError(Throwable throwable) {
            // The error page appears only while the list is still empty.
            if (adapter.getDataItemCount() == 0) rvSource.showError(); // 错误提示页
          }
        };
    Intent intent = getIntent();
    if (intent != null){
      String sourceType = intent.getStringExtra("source_type");
      Timber.d("sourceType: %s", sourceType);
      sourceHelper = new SearchBookModel(callback, sourceType);
    }
    rvSource.startRefresh();
  }

  private void onSourceSelected(SearchBookBean searchBookBean, long id, View adapterView) {
    // Choosing the source the book already uses, matched by noteUrl, does nothing and keeps the
    // screen open.
    if (!searchBookBean.getNoteUrl().equals(book.getNoteUrl())) {
      // The chosen result is cached under a timestamp key; the caller reads it back via
      // "back_time_key".
      String timeKey = String.valueOf(System.currentTimeMillis());
      CacheManager.getInstance().put(timeKey, searchBookBean);
      Intent data = new Intent();
      data.putExtra("back_time_key", timeKey);
      setResult(200, data);
      finish();
    }
  }

  private void onRetryClicked(View view) {
    refreshSource();
  }

  /**
   * Synchronized so overlapping callbacks do not interleave writes. After sorting, only the first
   * result with the same name, and the same author or either author empty, is weighted, saved and
   * shown.
   */
  private synchronized void saveSearchResults(List<SearchBookBean> resultBooks) {
    if (resultBooks.size() > 0) {
      Collections.sort(resultBooks, this::compareSources);
      // only the first matching result is recorded
      for (SearchBookBean searchBookBean : resultBooks) {
        if (searchBookBean.getName().equals(this.bookName) &&
                (searchBookBean.getAuthor().equals(this.bookAuthor) ||
                        TextUtils.isEmpty(searchBookBean.getAuthor()) ||
                        TextUtils.isEmpty(this.bookAuthor))) {
          if (searchBookBean.getTag().equals(this.currentSourceTag)) {
            searchBookBean.setIsCurrentSource(true);
          } else {
            searchBookBean.setIsCurrentSource(false);
          }
          boolean updateSource = false;
          BookSourceBean bookSourceBean = BookSourceManager.getBookSourceByUrl(searchBookBean.getTag());
          // A quick result earns 100 / (searchTime + 10) with integer division: searchTime 0 gives
          // 10, 15 gives 4, 59 gives 1, and 60 or more gives nothing.
          if (searchBookBean.getSearchTime() < 60 && bookSourceBean != null) {
            bookSourceBean.increaseWeight(100 / (searchBookBean.getSearchTime() + 10));
            updateSource = true;
          }
          // A further 100 when the result's latest chapter number exceeds the book's, which needs
          // a positive book number to apply.
          if (this.lastChapterNum > 0 && bookSourceBean != null) {
            int thisNum = SearchBookConverter.getChapterNum(searchBookBean.getLastChapter());
            if (thisNum > this.lastChapterNum) {
              bookSourceBean.increaseWeight(100);
              updateSource = true;
            }
          }
          // The source row is written only when its weight changed; the result row is always
          // written.
          if (updateSource) {
            DbHelper.getDaoSession().getBookSourceBeanDao().insertOrReplace(bookSourceBean);
          }
          DbHelper.getDaoSession().getSearchBookBeanDao().insertOrReplace(searchBookBean);
          // Posted to the main looper because the adapter must be touched on the UI thread.
          handler.post(() -> adapter.appendSources(Collections.singletonList(searchBookBean)));
          break;
        }
      }
    }
  }

  /**
   * Same order as the presenter: current source, then newer addTime, then more chapters, then
   * higher weight.
   */
  private int compareSources(SearchBookBean searchBook1, SearchBookBean searchBook2) {
    boolean isCurrentSource1 = searchBook1.getTag().equals(this.currentSourceTag);
    boolean isCurrentSource2 = searchBook2.getTag().equals(this.currentSourceTag);
    if (isCurrentSource2 && !isCurrentSource1) return 1;
    if (isCurrentSource1 && !isCurrentSource2) return -1;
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

  @Override
  public void refreshSource() {
    rvSource.startRefresh();
    // Resets the helper and searches with a new start time, handing over the current book as the
    // only shelf entry.
    sourceHelper.reset();
    long startTime = System.currentTimeMillis();
    sourceHelper.setStartTime(startTime);
    List<BookShelfBean> bookShelfBeans = new ArrayList<>();
    bookShelfBeans.add(book);
    sourceHelper.search(bookName, startTime,bookShelfBeans, false);
  }

  @Override
  public SearchBookModel getSourceHelper() {
    return this.sourceHelper;
  }

  @Override
  protected void loadData() {
    super.loadData();
    ((ChangeSourceContract.Presenter)presenter).loadSources();
  }

  @Override
  public void showSources(List<SearchBookBean> data) {
    adapter.appendSources(data);
    // Stored results are appended, then the refresh indicator is closed.
    rvSource.finishRefresh(true, true);
  }
}
