package com.telrazo.bookshelf.model;

import android.text.TextUtils;

import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.model.analyzeRule.NoNextPageException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The search screen's search: a keyword on the sources of one book type (or on one source), page
 * by page. Each page asks every source that still has pages, several at a time; a source leaves
 * the search when it has no next page, finds nothing, or fails (a retry asks the failed ones
 * again). The callback hears everything on the main thread.
 */
public class SearchModel {
    private static final int THREADS = 6;
    private static final long TIMEOUT_SECONDS = 20;

    public interface Callback {
        /** A new search (its first page) starts. */
        void onStart();

        /** A later page is done; whether there is a next one. */
        void onComplete(Boolean nextPageEnable);

        /** The first page is done; whether there is a next one. */
        void onRefresh(Boolean nextPageEnable);

        /** The books one source found on the page (never empty). */
        void onSearchResult(List<SearchBookBean> searchBooks);

        /** No source is there to search, or every source failed and nothing is shown. */
        void onError(Throwable throwable);

        /** How many results are shown. */
        int getMaxCount();
    }

    /** A source in the search and where it stands. */
    private static class SourceState {
        final BookSourceBean source;
        boolean hasMore = true;
        boolean failed;

        SourceState(BookSourceBean source) {
            this.source = source;
        }
    }

    /** One source's answer for a page. */
    private static class Answer {
        final SourceState state;
        final List<SearchBookBean> books;
        final Throwable error;

        Answer(SourceState state, List<SearchBookBean> books, Throwable error) {
            this.state = state;
            this.books = books;
            this.error = error;
        }
    }

    private final Callback callback;
    private final String sourceType;
    private final String sourceUrl;
    private int page;
    private long startTime;
    /** The sources of the running search; null until its first page reads them. */
    private volatile List<SourceState> sources;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean released;

    /**
     * @param sourceType the book type whose sources are searched
     */
    public SearchModel(Callback callback, String sourceType) {
        this(callback, sourceType, null);
    }

    /**
     * @param sourceUrl when not empty, only this source is searched
     */
    public SearchModel(Callback callback, String sourceType, String sourceUrl) {
        this.callback = callback;
        this.sourceType = sourceType;
        this.sourceUrl = sourceUrl;
    }

    /**
     * The page the next search asks for; 0 or less starts again from page 1.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Names the current search; answers of a search started with another time are dropped.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Starts a new search: the running one stops, and page 1 of every source comes next.
     */
    public void startSearch() {
        stopSearch();
        page = 1;
        sources = null;
    }

    /**
     * Searches the next page of keyword.
     *
     * @param books shelf books: results with the same noteUrl are marked as their current source
     * @param retry asks the sources that failed on the last page again
     */
    public void search(String keyword, long startTime, List<BookShelfBean> books, Boolean retry) {
        if (released || TextUtils.isEmpty(keyword)) {
            return;
        }
        if (page < 1) {
            page = 1;
            sources = null;
        }
        final int thisPage = page;
        final boolean again = Boolean.TRUE.equals(retry);
        final List<String> noteUrls = new ArrayList<>();
        if (books != null) {
            for (BookShelfBean book : new ArrayList<>(books)) {
                noteUrls.add(book.getNoteUrl());
            }
        }
        if (thisPage == 1 && !again) {
            callback.onStart();
        }
        Observable.fromCallable(() -> {
            List<SourceState> states = sources;
            if (states == null) {
                states = new ArrayList<>();
                for (BookSourceBean source : loadSources()) {
                    states.add(new SourceState(source));
                }
                sources = states;
            }
            List<SourceState> asked = new ArrayList<>();
            for (SourceState state : states) {
                if (state.hasMore || (again && state.failed)) {
                    asked.add(state);
                }
            }
            return asked;
        })
                .flatMap(asked -> {
                    if (asked.isEmpty() && thisPage == 1) {
                        return Observable.<Answer>error(new Throwable("没有可用的书源"));
                    }
                    return Observable.fromIterable(asked)
                            .flatMap(state -> WebBookModel.getInstance()
                                    .searchBook(keyword, thisPage, state.source.getBookSourceUrl())
                                    .subscribeOn(Schedulers.io())
                                    .timeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                                    .map(found -> new Answer(state, found, null))
                                    .onErrorReturn(e -> new Answer(state, null, e)), THREADS);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Answer>() {
                    private boolean answered;
                    private Throwable lastError;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Answer answer) {
                        if (isStale(startTime)) {
                            return;
                        }
                        SourceState state = answer.state;
                        state.failed = false;
                        if (answer.error != null) {
                            state.hasMore = false;
                            if (!(answer.error instanceof NoNextPageException)) {
                                state.failed = true;
                                lastError = answer.error;
                            }
                            return;
                        }
                        answered = true;
                        if (answer.books.isEmpty()) {
                            state.hasMore = false;
                            return;
                        }
                        state.hasMore = true;
                        for (SearchBookBean book : answer.books) {
                            book.setIsCurrentSource(noteUrls.contains(book.getNoteUrl()));
                        }
                        callback.onSearchResult(answer.books);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isStale(startTime)) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (isStale(startTime)) {
                            return;
                        }
                        boolean nextPage = false;
                        List<SourceState> states = sources;
                        if (states != null) {
                            for (SourceState state : states) {
                                nextPage |= state.hasMore;
                            }
                        }
                        if (!answered && lastError != null && callback.getMaxCount() == 0) {
                            callback.onError(lastError);
                            return;
                        }
                        page = thisPage + 1;
                        if (thisPage == 1) {
                            callback.onRefresh(nextPage);
                        } else {
                            callback.onComplete(nextPage);
                        }
                    }
                });
    }

    private boolean isStale(long searchTime) {
        return released || searchTime != startTime;
    }

    private List<BookSourceBean> loadSources() {
        List<BookSourceBean> list = new ArrayList<>();
        if (!TextUtils.isEmpty(sourceUrl)) {
            BookSourceBean source = BookSourceManager.getBookSourceByUrl(sourceUrl);
            if (source != null) {
                list.add(source);
            }
            return list;
        }
        return BookSourceManager.getBookSourcesByType(sourceType);
    }

    /**
     * Stops the running search; the page stays where it is.
     */
    public void stopSearch() {
        disposables.clear();
    }

    /**
     * Stops for good: no more searches or callbacks.
     */
    public void release() {
        released = true;
        disposables.dispose();
    }
}
