/*
 * Routes a book item to the right screen based on its source type. openBook and its sibling
 * methods all funnel into openBookWithOptions, which turns a shelf or search item into a
 * BookShelfBean. It then sends VIDEO, LIVE and WEB items straight to a player through
 * startBookActivity, and TEXT and CARTOON items to the detail page. buildIntentWithExtras parks
 * the bean in CacheManager, passes only its key in the Intent, and picks the player activity by
 * the same source type. openSearchBook makes sure a search result carries a source URL in its tag,
 * fetching sources from SourceRepository when none are known locally, before handing it to a
 * callback.
 */
package com.telrazo.bookshelf.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.telrazo.mvp.CacheManager;
import com.telrazo.mvp.base.BaseView;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.view.activity.ReadBookActivity;
import com.telrazo.bookshelf.view_valvivel.cartoon.player.CartoonPlayerActivity;
import com.telrazo.bookshelf.view_valvivel.live.player.LivePlayerActivity;
import com.telrazo.bookshelf.view_valvivel.video.player.VideoPlayerActivity2;
import com.telrazo.bookshelf.view_valvivel.webpage.player.WebpagePlayerActivity;
import com.quaranix.valvivel.base.PresenterLifecycle;
import com.quaranix.valvivel.common.detail.XBookDetailActivity;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.data.prefs.SourceRepository;
import com.quaranix.valvivel.utils.ToastUtils;

import io.reactivex.disposables.Disposable;
import logging.core.Logger;

import java.util.List;

public class ReadIntentUtils {

    /**
     * Called only on success, with the search bean's tag already set to a source URL; on the fetch
     * path it runs on the main thread.
     */
    public interface SearchBookCallback {
        void onSuccess(SearchBookBean searchBookBean);
    }

    /**
     * The three wrappers differ only in the position and keyword they pass; -1 and null mean the
     * caller gave none.
     */
    public static void openBook(Context context, int openFrom, Object book, int position) {
        openBookWithOptions(context, openFrom, book, position, null);
    }

    public static void openBookWithKeyword(Context context, int openFrom, Object book, String keyword) {
        openBookWithOptions(context, openFrom, book, -1, keyword);
    }

    public static void openBookAt(Context context, int openFrom, Object book) {
        openBookWithOptions(context, openFrom, book, -1, null);
    }

    public static void openBookWithOptions(Context context, int openFrom, Object book, int position, String keyword) {
        // The openFrom argument is overwritten: 1 for a BookShelfBean, 2 for a SearchBookBean. Any
        // other object type leaves the bean null, and the call ends at the log below.
        BookShelfBean bookShelfBean = null;
        if (book instanceof BookShelfBean) {
            openFrom = 1;
            bookShelfBean = (BookShelfBean) book;
        } else if (book instanceof SearchBookBean) {
            openFrom = 2;
            bookShelfBean = SearchBookConverter.toBookShelfBean((SearchBookBean) book);
        }
        // A missing book info or source type stops here, so the code below can call
        // getBookInfoBean() without null checks.
        if (bookShelfBean == null || bookShelfBean.getBookInfoBean() == null
                || bookShelfBean.getBookInfoBean().getBookSourceType() == null) {
            Logger.tag("ReadIntentUtils").log("info is null");
            return;
        }
        // The source is looked up by the bean's tag; no match means no VIP text limit.
        BookSourceBean sourceBean = BookSourceManager.getBookSourceByUrl(bookShelfBean.getTag());
        boolean isTextLimit = null != sourceBean && sourceBean.getIsLimitVip();

        int dataType; // 根据数据源类型区分展示类型
        if ("VIDEO".equals(bookShelfBean.getBookInfoBean().getBookSourceType())) {
            dataType = 0;
        } else if ("LIVE".equals(bookShelfBean.getBookInfoBean().getBookSourceType())) {
            dataType = 1;
        } else if ("WEB".equals(bookShelfBean.getBookInfoBean().getBookSourceType())) {
            dataType = 2;
        } else if ("TEXT".equals(bookShelfBean.getBookInfoBean().getBookSourceType())) {
            dataType = 3;
        } else if ("CARTOON".equals(bookShelfBean.getBookInfoBean().getBookSourceType())) {
            dataType = 4;
        } else {
            // Any other source type, including a different letter case, since equals is
            // case-sensitive, maps to -1, which matches no case below, so nothing opens.
            dataType = -1;
        }

        switch (dataType) {
            // 视频、直播、网页：直接打开播放页
            case 0:
            case 1:
            case 2:
                // getCollect() is passed on as the inBookshelf extra.
                startBookActivity(context, openFrom, bookShelfBean.getCollect(), bookShelfBean, position, keyword);
                break;
            // 漫画、文本：先进入详情页
            case 4:
            case 3:
                // The detail page receives the original object rather than the converted bean,
                // together with the text-limit flag and the source type.
                XBookDetailActivity.start(context, openFrom, book, isTextLimit, bookShelfBean.getBookInfoBean().getBookSourceType());
                break;
        }
    }

    public static void startBookActivity(Context context, int openFrom,
                                         boolean inBookshelf, BookShelfBean bookShelfBean, int position, String keyword) {
        context.startActivity(buildIntentWithExtras(context, openFrom, inBookshelf, bookShelfBean, position, keyword));
    }

    public static Intent buildIntent(Context context, int openFrom, boolean inBookshelf,
                                                BookShelfBean bookShelfBean) {
        return buildIntentWithExtras(context, openFrom, inBookshelf, bookShelfBean, -1, null);
    }

    public static Intent buildIntentWithExtras(Context context, int openFrom, boolean inBookshelf,
                                                BookShelfBean bookShelfBean, int position, String keyword) {
        // The bean itself stays out of the Bundle; the receiving activity gets bookKey and reads
        // the bean from CacheManager. The key is built from the current time in milliseconds.
        String bookKey = "book" + System.currentTimeMillis();
        // The cached object is the result of clone(), not the caller's bean.
        CacheManager.getInstance().put(bookKey, bookShelfBean.clone());
        Bundle bundle = new Bundle();
        bundle.putBoolean("inBookshelf", inBookshelf);
        bundle.putInt("openFrom", openFrom);
        bundle.putString("bookKey", bookKey);
        // The position travels as kind_index; it is -1 when the caller gave none.
        bundle.putInt("kind_index", position);
        bundle.putString("keyword", keyword);
        
        // Only the video player gets SINGLE_TOP and CLEAR_TOP, so an existing video player in the
        // task is brought forward, with the activities above it cleared, instead of a new one
        // being stacked.
        if (null != bookShelfBean.getBookInfoBean() && "VIDEO".equals(bookShelfBean.getBookInfoBean().getBookSourceType())) {
            Intent intent = new Intent(context, VideoPlayerActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            return intent;
        } else if (null != bookShelfBean.getBookInfoBean() && "CARTOON".equals(bookShelfBean.getBookInfoBean().getBookSourceType())) {
            Intent intent = new Intent(context, CartoonPlayerActivity.class);
            intent.putExtras(bundle);
            return intent;
        } else if (null != bookShelfBean.getBookInfoBean() && "WEB".equals(bookShelfBean.getBookInfoBean().getBookSourceType())) {
            Intent intent = new Intent(context, WebpagePlayerActivity.class);
            intent.putExtras(bundle);
            return intent;
        } else if (null != bookShelfBean.getBookInfoBean() && "LIVE".equals(bookShelfBean.getBookInfoBean().getBookSourceType())) {
            Intent intent = new Intent(context, LivePlayerActivity.class);
            intent.putExtras(bundle);
            return intent;
        } else {
            // TEXT items, unknown types and a null book info all open ReadBookActivity.
            Intent intent = new Intent(context, ReadBookActivity.class);
            intent.putExtras(bundle);
            return intent;
        }
    }

    /**
     * When local sources exist for the bean's source id, the callback runs synchronously on the
     * calling thread.
     */
    public static void openSearchBook(BaseView v, PresenterLifecycle p, SearchBookBean searchBookBean, SearchBookCallback searchBookCallback) {
        List<BookSourceBean> sourceBeans = BookSourceManager.getBookSourcesById(searchBookBean.getBookSourceId());
        Context context = null;

        if (v instanceof Activity) {
            context = (Context) v;
        } else {
            // Any BaseView that is neither an Activity nor a Fragment is rejected with a bare
            // RuntimeException.
            if (!(v instanceof Fragment)) {
                throw new RuntimeException();
            }
            context = v.getContext();
        }

        if (null != sourceBeans && sourceBeans.size() > 0) {
            // Only the first source with this id is used.
            searchBookBean.setTag(sourceBeans.get(0).getBookSourceUrl());
            searchBookCallback.onSuccess(searchBookBean);
        } else {
            // With no local match, sources are fetched for the id on the IO scheduler and
            // BookSourceManager is queried again, with results delivered on the main thread. An
            // empty fetched list is turned into an error, so it ends in onError rather than
            // onNext.
            SourceRepository.getInstance().fetchBookSources(searchBookBean.getBookSourceId())
                    .map(sourceBeanList -> {
                        if (sourceBeanList.size() > 0) {
                            return BookSourceManager.getBookSourcesById(searchBookBean.getBookSourceId()).get(0);
                        }
                        throw new RuntimeException("更新资源失败");
                    })
                    .compose(RxSchedulers::applyObservableSchedulers)
                    .subscribe(new BaseSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            loadBookSource((BookSourceBean) o);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            // The subscription is registered with the presenter's disposables so
                            // it can be cancelled along with the presenter. The loading toast
                            // appears as soon as the subscription starts, before any result.
                            p.getDisposables().add(d);
                            ToastUtils.showToast("加载中～");
                        }

                        public void loadBookSource(final BookSourceBean bookSourceBean) {
                            searchBookBean.setTag(bookSourceBean.getBookSourceUrl());
                            searchBookCallback.onSuccess(searchBookBean);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // On failure the callback is never called; the user only sees the
                            // toast.
                            ToastUtils.showToast("更新资源失败");
                        }
                    });
        }
    }
}
