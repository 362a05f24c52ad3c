/*
 * Builds RxJava search streams over book sources: a keyword search of one source, searches driven
 * by a source's kind pairs, and a keyword search spread over shuffled sources. Results go through
 * CacheStrategy with the List<SearchBookBean> type and are unwrapped by
 * RxSchedulers.mapResultData. In searchBySource, searchSource and searchSources, a failure tags
 * the source with analyze_error_tag, saves it and becomes an empty list. The exception is an
 * UnknownHostException raised while no network is available, which is passed on instead.
 */
package com.quaranix.valvivel.data.find;

import com.google.gson.reflect.TypeToken;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.help.cache.CacheStrategy;
import com.telrazo.bookshelf.help.cache.ResultData;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.model.WebBookModel;
import com.telrazo.bookshelf.utils.NetworkUtils;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.utils.BlockedSourceManager;

import logging.core.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

public class BookSearcher {
    private static BookSearcher instance;

    /**
     * Gson type for List<SearchBookBean>, handed to every CacheStrategy call together with its
     * cache key.
     */
    private Type searchType = new TypeToken<List<SearchBookBean>>() {
    }.getType();

    /**
     * Creates a new BookSearcher on every call and overwrites the static field, so callers never
     * share an instance.
     */
    public static BookSearcher getInstance() {
        instance = new BookSearcher();
        return instance;
    }

    /**
     * Errors from the cached search, a timeout included, are routed to onSearchError.
     */
    public Observable<List<SearchBookBean>> searchBySource(BookSourceBean source, String keyword) {
        return searchCached(source.getBookSourceUrl(), keyword)
                .onErrorResumeNext(r -> {
                    return onSearchError(source, r);
                });
    }

    /**
     * An unknown-host error is passed on only while the device reports no network, so being
     * offline does not mark the source. Any other error tags the source, saves it, and turns into
     * a single empty result list.
     */
    private static ObservableSource onSearchError(BookSourceBean source, Throwable throwable) throws Exception {
        if (throwable instanceof UnknownHostException && !NetworkUtils.isNetworkAvailable()) {
            return Observable.error(throwable);
        }

        source.addGroup("analyze_error_tag");
        BookSourceManager.saveBookSource(source);

        return Observable.just(new ArrayList<>());
    }

    /**
     * The cache key is the source URL and the keyword joined with no separator, and the network
     * search always asks for page 1. timeout fails the stream if 5 seconds pass without an
     * emission.
     */
    public Observable<List<SearchBookBean>> searchCached(String bookSourceUrl, String keyword) {
        return CacheStrategy.cacheAndNetTakeOne.execute(bookSourceUrl + keyword,
                WebBookModel.getInstance().searchBook(keyword, 1, bookSourceUrl),
                searchType)
                .compose(RxSchedulers::mapResultData)
                .timeout(5, TimeUnit.SECONDS);
    }

    /**
     * Runs one page-1 search for each kind pair of the source. The pair's second value goes where
     * searchBySource passes the keyword, and its first value goes where it passes the source URL.
     */
    public Observable<List<SearchBookBean>> searchSource(BookSourceBean source) {
        return Observable.create((ObservableEmitter<List<Pair<String, String>>> emitter) -> {
            List<Pair<String, String>> twoResult = FindKindCache.KindNameParser.getInstance().getKindPairs(source);
            if (twoResult != null) {
                emitter.onNext(twoResult);
                emitter.onComplete();
            } else {
                // A null pair list fails the stream here, and onSourceError then treats it like
                // any other search failure.
                emitter.onError(new Throwable("TwoResult is null..."));
            }
        }).flatMap(result -> {
            List<Observable<ResultData<List<SearchBookBean>>>> observables = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                Pair<String, String> pair = result.get(i);
                Observable<List<SearchBookBean>> network = WebBookModel.getInstance().searchBook(pair.getSecond(), 1, pair.getFirst());
                String key = pair.getFirst() + pair.getSecond();
                Observable<ResultData<List<SearchBookBean>>> mix = CacheStrategy.cacheAndNetTakeOne.execute(key, network, searchType);
                observables.add(mix);
            }

            // concat subscribes to the searches one after another, so results keep the order of
            // the kind pairs.
            return Observable.concat(observables);
        })
                .compose(RxSchedulers::mapResultData)
                .timeout(5, TimeUnit.SECONDS)
                .onErrorResumeNext(r -> {
                    // The timeout covers the whole concatenated stream, so a 5 second gap between
                    // any two pair results ends the search and lands here.
                    return onSourceError(source, r);
                });
    }

    /**
     * Uses the same rule as onSearchError: an offline unknown-host error is passed on, and
     * anything else tags and saves the source and yields an empty list.
     */
    private static ObservableSource onSourceError(BookSourceBean source, Throwable throwable) throws Exception {
        if (throwable instanceof UnknownHostException && !NetworkUtils.isNetworkAvailable()) {
            return Observable.error(throwable);
        }
        source.addGroup("analyze_error_tag");
        BookSourceManager.saveBookSource(source);

        return Observable.just(new ArrayList<>());
    }


    /**
     * Works like searchSource but reads each pair through the onlyCache strategy, and flatMap
     * merges the per-pair streams, so their order can interleave. Any error, a timeout included,
     * becomes an empty list that the final filter drops, so a failure just ends the stream quietly
     * and never tags the source.
     */
    public Observable<List<SearchBookBean>> searchSourceFiltered(BookSourceBean source) {
        return Observable.create((ObservableEmitter<List<Pair<String, String>>> emitter) -> {
            List<Pair<String, String>> twoResult = FindKindCache.KindNameParser.getInstance().getKindPairs(source);
            if (twoResult != null) {
                emitter.onNext(twoResult);
                emitter.onComplete();
            } else {
                emitter.onError(new Throwable("TwoResult is null..."));
            }
        }).flatMapIterable(result -> result)
                .flatMap(e -> {
                            String deviation = e.getFirst();
                            String path = e.getSecond();
                            return CacheStrategy.onlyCache.execute(deviation + path,
                                    WebBookModel.getInstance().searchBook(path, 1, deviation), searchType).compose(RxSchedulers::mapResultData);
                        }
                )
                .timeout(5, TimeUnit.SECONDS)
                .onErrorResumeNext(throwable -> {
                    return Observable.just((new ArrayList<>()));
                })
                .filter(e -> e.size() > 0);
    }

    public Observable<List<SearchBookBean>> searchSources(List<BookSourceBean> sources) {
        // concatMap handles one source at a time, so sources are searched in list order and a slow
        // source holds back the ones after it.
        return Observable.fromIterable(sources).concatMap(new Function<BookSourceBean, ObservableSource<List<SearchBookBean>>>() {
            @Override
            public ObservableSource<List<SearchBookBean>> apply(BookSourceBean source) throws Exception {
                return Observable.just(source)
                        .map(bookSourceBean -> {
                            List<Pair<String, String>> twoResult = FindKindCache.KindNameParser.getInstance().getKindPairs(source);
                            if (twoResult == null) {
                                throw new RuntimeException("twoResult is null");
                            } else {
                                return twoResult;
                            }
                        }).flatMap((Function<List<Pair<String, String>>, ObservableSource<ResultData<List<SearchBookBean>>>>)
                                result -> {
                                    List<Observable<ResultData<List<SearchBookBean>>>> observables = new ArrayList<>();
                                    for (int i = 0; i < result.size(); i++) {
                                        Pair<String, String> pair = result.get(i);
                                        Observable<List<SearchBookBean>> network = WebBookModel.getInstance().searchBook(pair.getSecond(), 1, pair.getFirst());
                                        String key = pair.getFirst() + pair.getSecond();
                                        Observable<ResultData<List<SearchBookBean>>> mix = CacheStrategy.cacheAndNetTakeOne.execute(key, network, searchType);
                                        observables.add(mix);
                                        // The check runs after the add, so at most ten pairs,
                                        // indexes 0 to 9, are searched for each source.
                                        if (i > 8) {
                                            break;
                                        }
                                    }

                                    return Observable.concat(observables);
                                }
                        )
                        .compose(RxSchedulers::mapResultData)
                        .onErrorResumeNext(throwable -> {
                            return onSourceError(source, throwable);
                        });
            }

            // Besides tagging and saving the source, this adds its URL to BlockedSourceManager and
            // logs the source name with the error message.
            private static ObservableSource onSourceError(BookSourceBean source, Throwable throwable) throws Exception {
                if (throwable instanceof UnknownHostException && !NetworkUtils.isNetworkAvailable()) {
                    return Observable.error(throwable);
                }

                BlockedSourceManager.getInstance().add(source.getBookSourceUrl());

                Logger.tag("SourceCacheService").log("\u300a" + source.getBookSourceName()
                        + "\u300banalyze error because of: " + throwable.getMessage());

                source.addGroup("analyze_error_tag");
                BookSourceManager.saveBookSource(source);

                return Observable.just(new ArrayList<>());
            }
        });
    }


    public Observable<List<SearchBookBean>> searchByKeyword(String keyword) {
        // The keyword is passed to BookSourceManager.getBookSourcesByType, and the returned list
        // is shuffled in place, so the order in which sources are queried changes on each call.
        return Observable.fromCallable(() -> BookSourceManager.getBookSourcesByType(keyword))
                .map(sources -> {
                    Collections.shuffle(sources);
                    return sources;
                })
                .flatMapIterable(sources -> sources)
                .flatMap(e -> searchTopTwo(e));
    }

    /**
     * take(2) cancels the filtered stream after its second non-empty list.
     */
    private ObservableSource searchTopTwo(BookSourceBean source) throws Exception {
        return searchSourceFiltered(source)
                .take(2);
    }
}
