/*
 * Defines how a request combines CacheManager's cache with a network Observable, and each enum
 * constant chooses a different mix. Every strategy yields ResultData items tagged CACHE or NET.
 * loadCache and loadNet wrap their sources so that failures become items carrying the throwable
 * instead of onError. The two concat strategies put the cache first and filter out items that have
 * neither a result nor a throwable. cacheOrNetTakeFirstOneAfterDisposedRefreshNet unwraps the
 * take-one strategy to plain values; when that stream ends on a cache value, it starts a second
 * network request that refreshes the cache.
 */
package com.telrazo.bookshelf.help.cache;

import android.util.Log;

import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.base.error.BaseSubscriber;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicReference;

public enum CacheStrategy {
    /**
     * 仅加载缓存
     */
    onlyCache {
        // Ignores source0 and emits nothing when the key is not cached.
        @Override
        public <T> Observable<ResultData<T>> execute(String cacheKey, Observable<T> source0, Type type) {
            return loadCache(cacheKey, type);
        }
    },
    /**
     * 仅加载网络，不保存缓存
     */
    onlyNet {
        @Override
        public <T> Observable<ResultData<T>> execute(String cacheKey, Observable<T> source0, Type type) {
            return loadNet(cacheKey, source0, false);
        }
    },
    /**
     * 仅加载网络，并保存缓存
     */
    onlyNetAndSaveCache {
        @Override
        public <T> Observable<ResultData<T>> execute(String cacheKey, Observable<T> source0, Type type) {
            return loadNet(cacheKey, source0, true);
        }
    },
    /**
     * cache与net都发送<br>
     * 先显示cache，然后显示net
     */
    cacheAndNet {
        // Both sources run in order, so a subscriber may see two items: the cached value first,
        // then the network one. A cache miss emits nothing from the first source, and the network
        // request still follows because loadCache always completes.
        @Override
        public <T> Observable<ResultData<T>> execute(String cacheKey, Observable<T> source0, Type type) {
            return Observable.concat(this.<T>loadCache(cacheKey, type), loadNet(cacheKey, source0, true))
                    .filter(new Predicate<ResultData<T>>() {
                        @Override
                        public boolean test(ResultData<T> resultData) throws Exception {
                            return isValid(resultData);
                        }

                        public boolean isValid(ResultData<T> resultData) throws Exception {
                            // Drops a CACHE item whose result is null, which loadCache produces
                            // when isPresent() is false. Error items from either source are kept.
                            return resultData != null && (resultData.result != null || resultData.throwable != null);
                        }
                    });
        }
    },
    /**
     * 先cache后net，只取第一个可显示的数据<br>
     * 注意：如果cache和net全部执行完成，但未发送可显示的数据，那么此时 Observable 不会给观察者发任何数据
     */
    cacheAndNetTakeOne {
        @Override
        public <T> Observable<ResultData<T>> execute(String cacheKey, Observable<T> source0, Type type) {
            // take(1) stops at the first item that passes the filter. Because concat is lazy, a
            // valid cache hit means the network is never requested; a cache error is passed over,
            // so the network is asked instead.
            return Observable.concat(this.<T>loadCache(cacheKey, type), loadNet(cacheKey, source0, true))
                    .filter(new Predicate<ResultData<T>>() {
                        @Override
                        public boolean test(ResultData<T> resultData) throws Exception {
                            return isValid(resultData);
                        }

                        public boolean isValid(ResultData<T> resultData) throws Exception {
                            // Error items pass only when they come from the network. With a cached
                            // value stored, the output is that value. With none stored, or an
                            // unreadable one, the output is the network value or the network
                            // error.
                            return resultData != null && (resultData.result != null
                                    || resultData.throwable != null && resultData.from == ResultData.ResponseFrom.NET);
                        }
                    })
                    .take(1);
        }
    };


    public abstract <T> Observable<ResultData<T>> execute(String cacheKey, Observable<T> source0, Type type);

    /**
     * 加载网络，并将返回结果转成ResultData<T>
     **/
    protected <T> Observable<ResultData<T>> loadNet(final String cacheKey, Observable<T> source, final boolean saveCache) {
        // Each item from source becomes a NET ResultData, and it is written to the cache first
        // when saveCache is set. An error from source is replaced by one NET item holding the
        // throwable, after which the stream completes, so callers never see onError from the
        // network.
        return source
                .map(new Function<T, ResultData<T>>() {
                    @Override
                    public ResultData<T> apply(T result) throws Exception {
                        return toNetResultData(result);
                    }

                    public ResultData<T> toNetResultData(T result) throws Exception {
                        if (saveCache) {
                            // A failure from put is logged and dropped, so a successful response
                            // is still delivered as a NET result.
                            try {
                                CacheManager.getInstance().put(cacheKey, result);
                            } catch (Exception | Error exception) {
                                Log.e("CacheStrategy", "apply: " + exception.getMessage());
                            }
                        }
                        return new ResultData<>(ResultData.ResponseFrom.NET, result);
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends ResultData<T>>>() {
                    @Override
                    public ObservableSource<? extends ResultData<T>> apply(Throwable throwable) throws Exception {
                        return toErrorResult(throwable);
                    }

                    public ObservableSource<? extends ResultData<T>> toErrorResult(Throwable throwable) throws Exception {
                        return Observable.just(new ResultData<T>(ResultData.ResponseFrom.NET, throwable));
                    }
                });
    }

    /**
     * 加载缓存，并将返回结果转成ResultData<T>
     **/
    protected <T> Observable<ResultData<T>> loadCache(final String cacheKey, final Type type) {
        // Reads through CacheManager.get. A miss completes with no item, and a hit yields one
        // CACHE item.
        return CacheManager.getInstance().<T>get(cacheKey, type)
                .map(new Function<CachedValue<T>, ResultData<T>>() {
                    @Override
                    public ResultData<T> apply(CachedValue<T> value) throws Exception {
                        return toResultData(value);
                    }

                    public ResultData<T> toResultData(CachedValue<T> value) throws Exception {
                        // When isPresent() is false the result is null, and the filters in both
                        // concat strategies drop that item.
                        return new ResultData<>(ResultData.ResponseFrom.CACHE, value.isPresent() ? value.get() : null);
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends ResultData<T>>>() {
                    @Override
                    public ObservableSource<? extends ResultData<T>> apply(Throwable throwable) throws Exception {
                        return toErrorResult(throwable);
                    }

                    public ObservableSource<? extends ResultData<T>> toErrorResult(Throwable throwable) throws Exception {
                        // A failed read, such as JSON that no longer fits type, becomes a CACHE
                        // item holding the throwable. cacheAndNetTakeOne passes it over.
                        return Observable.just(new ResultData<T>(ResultData.ResponseFrom.CACHE, throwable));
                    }
                });
    }

    /**
     * 根据cacheAndNetTakeOne获取数据,
     * 若结果来自缓存，则在结束后再进行一次网络请求，并把返回的数据缓存起来
     */
    public static <T> Observable<T> cacheOrNetTakeFirstOneAfterDisposedRefreshNet(final String cacheKey, final Observable<T> source0, final Type type, final BaseSubscriber<T> finalSubscriber) {
        // Holds the last item that reached the map below. After the stream terminates, it tells
        // whether the delivered value came from the cache.
        final AtomicReference<ResultData<T>> latestResultData = new AtomicReference<>();
        Observable<T> firstResult = cacheAndNetTakeOne.execute(cacheKey, source0, type).doOnNext(new Consumer<ResultData<T>>() {
            @Override
            public void accept(ResultData<T> tResultData) throws Exception {
                latestResultData.set(tResultData);
            }
        }).map(new Function<ResultData<T>, T>() {
            @Override
            public T apply(ResultData<T> tResultData) throws Exception {
                // An item that carries an error ends the stream with that error.
                if (tResultData.result == null && tResultData.throwable != null) {
                    // A Throwable that is not an Exception, such as an Error, is wrapped in
                    // RuntimeException because apply may only throw Exception.
                    throw tResultData.throwable instanceof Exception ? (Exception) tResultData.throwable : new RuntimeException(tResultData.throwable);
                }
                return tResultData.result;
            }
        }).doAfterTerminate(new Action() {
            // Runs after onComplete or onError, but not on disposal. A NET error item is recorded
            // before map throws, so a failed network request starts no refresh. Only a stream that
            // ended on a cached value makes a new request through onlyNetAndSaveCache, whose
            // response overwrites the cache.
            @Override
            public void run() throws Exception {
                ResultData<T> latestResult = latestResultData.get();
                if (latestResult != null && latestResult.from == ResultData.ResponseFrom.CACHE) {
                    try {
                        Observable<ResultData<T>> refreshWorker = onlyNetAndSaveCache.execute(cacheKey, source0, type)
                                .compose(RxSchedulers::applyObservableSchedulers);
                        // With a subscriber, the refreshed network value is delivered to it after
                        // the cached value has already been shown.
                        if (finalSubscriber != null) {
                            refreshWorker.map(new Function<ResultData<T>, T>() {
                                @Override
                                public T apply(ResultData<T> value) throws Exception {
                                    // Rethrows a network failure so that finalSubscriber receives
                                    // it through onError instead of a null value.
                                    if (value.result == null && value.throwable != null) {
                                        throw value.throwable instanceof Exception ? (Exception) value.throwable : new RuntimeException(value.throwable);
                                    }
                                    return value.result;
                                }
                            }).subscribe(finalSubscriber);
                        } else {
                            // Subscribed without an observer, so the response only refreshes the
                            // cache. loadNet has already turned network failures into items, so
                            // none of them arrives as onError.
                            refreshWorker.subscribe();
                        }
                    } catch (Exception e) {
                        // A failure while building or subscribing the refresh is only printed; the
                        // first stream has already terminated by this point.
                        e.printStackTrace();
                    }
                }
            }
        });
        return firstResult;
    }
}
