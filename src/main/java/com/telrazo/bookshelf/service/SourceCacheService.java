/*
 * When started with the "action_cache_source" action, the service picks up to two sources from
 * each classification's book type and fills the shared SourceCache with every known book source.
 * It then runs a BookSearcher search over the picked sources on the schedulers from RxSchedulers.
 * Each list of results is logged against the name of the source whose tag is on the first result.
 * The idle flag keeps repeated starts from launching another run while one is going, and it is
 * reset, with the service stopping itself, when the stream completes or fails.
 */
package com.telrazo.bookshelf.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telrazo.bookshelf.base.rx.BaseObserver;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.common.classifysort.ClassificationManager;
import com.quaranix.valvivel.data.bean.Classification;
import com.quaranix.valvivel.data.find.BookSearcher;
import com.quaranix.valvivel.utils.SourceCache;

import timber.log.Timber;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SourceCacheService extends Service {
    /**
     * Cap on sources taken per book type: with five sources of one type, only the first two join
     * the search list.
     */
    private static final Integer maxBooksPerType = 2;
    /**
     * True while no search is running; onStartCommand checks it and the observer's completion and
     * error callbacks set it back.
     */
    private boolean idle = true;
    /**
     * Holds the search subscription, added in onSubscribe, so completion or error can clear it.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an action, starts nothing and just returns the default
        // result.
        if (intent == null || intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        if ("action_cache_source".equals(intent.getAction())) {
            Timber.tag(SourceCacheService.class.getSimpleName()).d("onStartCommand");
            // Only the first start command while idle launches cacheSources; further ones during a
            // run are logged and otherwise ignored.
            if (idle) {
                cacheSources();
                idle = false;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void cacheSources() {
        List<Classification> allClassifications = ClassificationManager.getClassifications();
        final List<BookSourceBean> analyzeList = new ArrayList<>();

        // take at most a few sources of each book type
        for (Classification classification : allClassifications) {
            List<BookSourceBean> sources = BookSourceManager.getBookSourcesByType(classification.getBookType());
            // Math.min keeps subList in range: a type with one source yields subList(0, 1), and a
            // type with none is skipped by the check below.
            int listSize = Math.min(sources.size(), maxBooksPerType);

            if (listSize > 0) {
                List<BookSourceBean> subSources = sources.subList(0, listSize);
                analyzeList.addAll(subSources);
            }
        }

        // The cache receives all sources, not only the picked ones, and the map read next is where
        // logCachedBooks looks up result tags.
        SourceCache.getInstance().setSources(BookSourceManager.getAllBookSource());
        final Map<String, BookSourceBean> sourceMap = SourceCache.getInstance().getSourceMap();

        BookSearcher.getInstance().searchSources(analyzeList)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseObserver<List<SearchBookBean>>() {
                    @Override
                    public void onNext(List<SearchBookBean> searchBookBeans) {
                        logCachedBooks(searchBookBeans);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                        Timber.tag(SourceCacheService.class.getSimpleName())
                                .d("Service has start and prepare for anlyzing source...");
                    }

                    public void logCachedBooks(List<SearchBookBean> searchBookBeans) {
                        // Only the first result's tag picks the source name; an empty list, or a
                        // tag not found in the map, logs nothing.
                        if (searchBookBeans.size() > 0) {
                            String sourceTag = searchBookBeans.get(0).getTag();
                            BookSourceBean sourceBean = sourceMap.get(sourceTag);

                            if (sourceBean != null) {
                                Timber.tag(SourceCacheService.class.getSimpleName())
                                        .d("《" + sourceBean.getBookSourceName()
                                        + "》缓存书籍：" + searchBookBeans.size() + "个");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Clearing the busy state here lets a later start command begin a new run.
                        idle = true;
                        Timber.tag(SourceCacheService.class.getSimpleName()).i("All source has analyzed completely...");
                        disposables.clear();
                        stopSelf();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // An error clears the busy state and stops the service the same way
                        // completion does.
                        idle = true;
                        Timber.tag(SourceCacheService.class.getSimpleName()).i("Service has stopped because of: " + e.getMessage());
                        disposables.clear();
                        stopSelf();
                    }
                });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
