package com.telrazo.bookshelf.model;

import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;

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
 * Searches a book's name on a list of sources at once (the change-source screens): the first page
 * of each source, several sources at a time. The callback hears everything on the main thread.
 */
public class SearchBookModel {
    private static final int THREADS = 6;
    private static final long TIMEOUT_SECONDS = 20;

    public interface Callback {
        /** Where in the source list a search starts. */
        int getStartIndex();

        /** The shown results are to be cleared (reset). */
        void onClear();

        void onStart(Boolean refresh);

        /** Every source has answered. */
        void onFinish(Boolean isAll);

        /** The books one source found (never empty). */
        void onResult(List<SearchBookBean> books);

        /** No source is there to search, or every source failed. */
        void onError(Throwable throwable);
    }

    /** One source's answer. */
    private static class Answer {
        final List<SearchBookBean> books;
        final Throwable error;

        Answer(List<SearchBookBean> books, Throwable error) {
            this.books = books;
            this.error = error;
        }
    }

    private final Callback callback;
    private final String sourceType;
    /** The sources to search; null: every source of sourceType, read when a search starts. */
    private volatile List<BookSourceBean> sourceList;
    private volatile long startTime;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * @param sourceType the book type whose sources are searched; null for all sources
     */
    public SearchBookModel(Callback callback, String sourceType) {
        this.callback = callback;
        this.sourceType = sourceType;
    }

    public void setSourceList(List<BookSourceBean> sourceList) {
        this.sourceList = sourceList == null ? null : new ArrayList<>(sourceList);
    }

    /**
     * Names the current search; answers of a search started with another time are dropped.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Stops the running search.
     */
    public void cancel() {
        disposables.clear();
    }

    /**
     * Stops the running search, goes back to all sources of the type and clears the shown results.
     */
    public void reset() {
        cancel();
        sourceList = null;
        AndroidSchedulers.mainThread().scheduleDirect(callback::onClear);
    }

    /**
     * Searches name on the sources.
     *
     * @param startTime the search's time (see setStartTime)
     * @param books     books whose own results (same noteUrl) are marked as their current source
     * @param fromError a retry after an error: onStart says it is not a fresh start
     */
    public void search(String name, long startTime, List<BookShelfBean> books, boolean fromError) {
        final int startIndex = Math.max(0, callback.getStartIndex());
        final List<String> noteUrls = new ArrayList<>();
        if (books != null) {
            for (BookShelfBean book : books) {
                noteUrls.add(book.getNoteUrl());
            }
        }
        AndroidSchedulers.mainThread().scheduleDirect(() -> callback.onStart(!fromError));
        Observable.fromCallable(() -> {
            List<BookSourceBean> sources = sourceList;
            if (sources == null) {
                sources = BookSourceManager.getBookSourcesByType(sourceType);
            }
            return startIndex < sources.size() ? sources.subList(startIndex, sources.size()) : new ArrayList<BookSourceBean>();
        })
                .flatMap(sources -> {
                    if (sources.isEmpty()) {
                        return Observable.<Answer>error(new Throwable("没有可用的书源"));
                    }
                    return Observable.fromIterable(sources)
                            .flatMap(source -> WebBookModel.getInstance()
                                    .searchBook(name, 1, source.getBookSourceUrl())
                                    .subscribeOn(Schedulers.io())
                                    .timeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                                    .map(found -> new Answer(found, null))
                                    .onErrorReturn(e -> new Answer(null, e)), THREADS);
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
                        if (startTime != SearchBookModel.this.startTime) {
                            return;
                        }
                        if (answer.error != null) {
                            lastError = answer.error;
                            return;
                        }
                        answered = true;
                        if (!answer.books.isEmpty()) {
                            for (SearchBookBean book : answer.books) {
                                book.setIsCurrentSource(noteUrls.contains(book.getNoteUrl()));
                            }
                            callback.onResult(answer.books);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (startTime == SearchBookModel.this.startTime) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (startTime != SearchBookModel.this.startTime) {
                            return;
                        }
                        if (!answered && lastError != null) {
                            callback.onError(lastError);
                        } else {
                            callback.onFinish(true);
                        }
                    }
                });
    }
}
