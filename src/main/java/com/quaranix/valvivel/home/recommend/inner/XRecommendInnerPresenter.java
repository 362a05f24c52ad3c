/*
 * Loads recommended books for one source type one page at a time, in one of two modes. In source
 * mode each page searches one kind of one book source and yields a header pair, made of the source
 * and the kind index, followed by up to six randomly picked, filtered books. onLoadSuccess then
 * advances through kinds and sources and calls loadMore by itself. In keyword mode each page runs
 * a cached search for one keyword pair of the chosen kind, and automatic loading pauses after
 * every fifth pair. selectKind sets the mode, refresh resets every cursor, and a source-sync bus
 * event also triggers refresh.
 */
package com.quaranix.valvivel.home.recommend.inner;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.TwoDataBean;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.contract.RecommendContract2;
import com.quaranix.valvivel.base.list.PagedListPresenter;
import com.quaranix.valvivel.common.editSensitiveWord.SensitiveWordFilter;
import com.quaranix.valvivel.data.bean.RecommendKindBean;
import com.quaranix.valvivel.data.find.BookSearcher;
import com.quaranix.valvivel.data.find.FindKindCache;
import com.quaranix.valvivel.utils.BlockedSourceManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import kotlin.Pair;

/**
 * 发现页
 */

public class XRecommendInnerPresenter extends PagedListPresenter<RecommendContract2.View2, Object> implements RecommendContract2.Presenter<Object> {
    /**
     * This same list is what the fragment's kind adapter displays.
     */
    private final List<RecommendKindBean> recommendKinds = new ArrayList<>();
    /**
     * Read lazily from the kind cache for the chosen kind; refresh sets it to null so a new kind
     * gets its own pairs.
     */
    private List<Pair<String, String>> keywordPairs;
    /**
     * Read on the first source-mode createSource: "VIP" loads the flagged sources, and any other
     * type loads the sources of that type.
     */
    private List<BookSourceBean> bookSources;

    //按书源分类搜索
    private int sourceIndex; //当前书源的索引
    private int kindIndex; //当前分类的索引
    private boolean sourceLoadFinish = false; //当前书源是否加载完成

    //按关键词搜索
    private int keywordKindIndex;

    /**
     * False for the "全部" kind and true for any other, as set by selectKind.
     */
    private boolean keywordMode = false;

    private final String sourceType;

    public XRecommendInnerPresenter(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Each call yields one page, built on the current cursors.
     */
    @Override
    public Observable<List<Object>> createSource() {
        if (!keywordMode) {
            if (bookSources == null) {
                if("VIP".equals(sourceType)) {
                    bookSources = BookSourceManager.getBookSources(true);
                } else {
                    bookSources = BookSourceManager.getBookSourcesByType(sourceType);
                }
            }
            // Once sourceIndex passes the last source, Observable.empty emits no list at all,
            // unlike the empty lists returned below for a blocked source or one without kinds.
            if (bookSources.size() - sourceIndex <= 0) {
                return Observable.empty();
            }
            BookSourceBean bookSourceBean = bookSources.get(sourceIndex);
            if (BlockedSourceManager.getInstance().getBlockedUrls().contains(bookSourceBean.getBookSourceUrl())) {
                return Observable.just(new ArrayList<>());
            }
            final List<Pair<String, String>> kindPairs = FindKindCache.KindNameParser.getInstance().getKindPairs(bookSourceBean);
            if (kindPairs == null || kindPairs.isEmpty()) {
                return Observable.just(new ArrayList<>());
            }
            // kindIndex points into this source's kinds and is advanced in the map below after
            // each search.
            Pair<String, String> kindPair = kindPairs.get(kindIndex);
            return BookSearcher.getInstance().searchBySource(bookSourceBean, kindPair.getSecond())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(searchBookBeans -> {
                        Timber.tag(logTag)
                                .d("kindIndex:" + kindIndex + "-size:" + kindPairs.size() + "-sourceLoadFinish:" + sourceLoadFinish);
                        List items = new ArrayList<>();

                        // An empty search still advances the kind cursor. Example: with 3 kinds,
                        // an empty result at kindIndex 2 marks the source finished and resets
                        // kindIndex to 0; at kindIndex 1 it moves on to 2.
                        if (searchBookBeans.isEmpty()) {
                            if(kindIndex == kindPairs.size()-1) {
                                sourceLoadFinish = true;
                                kindIndex = 0;
                            } else {
                                kindIndex++;
                                sourceLoadFinish = false;
                            }
                            return items;
                        }

                        List<String> urls = new ArrayList<>();
                        // Up to 6 random picks, made unique by name. A repeated name does not
                        // advance i, so end counts distinct names only. A filtered name raises cnt
                        // and advances i only once size < end + cnt. Example: 4 results, one
                        // filtered: end 4, cnt 1, 4 < 5, so the filtered draw counts and the loop
                        // still ends.
                        Set<String> names = new HashSet<>();
                        for (SearchBookBean book : searchBookBeans) names.add(book.getName());
                        final int end = Math.min(6, names.size());
                        SensitiveWordFilter sensitiveWordFilter = new SensitiveWordFilter(view.getContext());
                        Random random = new Random();
                        // The header records kindIndex before that index advances at the end, so a
                        // click opens the tab of the kind that was actually searched.
                        items.add(new TwoDataBean(bookSourceBean, kindIndex));//把书源信息也加入列表，用于展示
                        for (int i = 0, cnt = 0; i < end; ) {
                            int index = random.nextInt(searchBookBeans.size());
                            SearchBookBean searchBookBean = searchBookBeans.get(index);
                            searchBookBean.setLimitVip(bookSourceBean.getIsLimitVip());//从当前书源设置是否是VIP限免信息
                            String url = searchBookBean.getName();
                            if (!urls.contains(url)) {
                                if (sensitiveWordFilter.isAllowed(url)) {
                                    items.add(searchBookBean);
                                    urls.add(url);
                                } else {
                                    cnt++;
                                    if (searchBookBeans.size() < end + cnt) {//剩余结果不足时，被过滤的也计入抽取次数
                                        i++;
                                    }
                                    continue;
                                }
                                i++;
                            }
                        }
                        //没有书籍时直接舍弃
                        if(items.size() < 2) {
                            items.clear();
                        }
                        if(kindIndex == kindPairs.size()-1) {
                            sourceLoadFinish = true;
                            kindIndex = 0;
                        } else {
                            kindIndex++;
                            sourceLoadFinish = false;
                        }
                        return items;
                    });
        } else {
            if (keywordPairs == null) {
                // Uses the fragment's selected kind name, so a kind must be selected before the
                // first keyword-mode page.
                keywordPairs = FindKindCache.KindNameParser.getInstance().getKindsByKey(sourceType,view.getKindName());
            }
            if (keywordPairs == null || keywordPairs.isEmpty()) {
                return Observable.just(new ArrayList<>());
            }
            // Past the last pair, every further page is an empty list.
            if (keywordKindIndex >= keywordPairs.size()) {
                return Observable.just(new ArrayList<>());
            }
            Pair<String, String> kindPair = keywordPairs.get(keywordKindIndex);
            return BookSearcher.getInstance().searchCached(kindPair.getFirst(), kindPair.getSecond()).observeOn(AndroidSchedulers.mainThread())
                    .map(searchBookBeans -> {
                        Timber.tag(logTag)
                                .d("keyKindIndex:" + keywordKindIndex + "-size:" + keywordPairs.size() + "-sourceLoadFinish:" + sourceLoadFinish);
                        List items = new ArrayList<>();

                        if (searchBookBeans.isEmpty()) {
                            return items;
                        }
                        List<String> urls = new ArrayList<>();
                        Set<String> names = new HashSet<>();
                        for (SearchBookBean book : searchBookBeans) names.add(book.getName());
                        final int end = Math.min(6, names.size());
                        SensitiveWordFilter sensitiveWordFilter = new SensitiveWordFilter(view.getContext());
                        Random random = new Random();
                        // Same unique-name random pick as in source mode, but with no header row,
                        // and the VIP-limit flag comes from each book's own source, looked up by
                        // its tag. A book whose source is not found keeps its flag.
                        for (int i = 0, cnt = 0; i < end; ) {
                            int index = random.nextInt(searchBookBeans.size());
                            SearchBookBean searchBookBean = searchBookBeans.get(index);
                            BookSourceBean bookSourceBean = BookSourceManager.getBookSourceByUrl(searchBookBean.getTag());
                            if(bookSourceBean != null) {
                                searchBookBean.setLimitVip(bookSourceBean.getIsLimitVip());//从当前书源设置是否是VIP限免信息
                            }
                            String url = searchBookBean.getName();
                            if (!urls.contains(url)) {
                                if (sensitiveWordFilter.isAllowed(url)) {
                                    items.add(searchBookBean);
                                    urls.add(url);
                                } else {
                                    cnt++;
                                    if (searchBookBeans.size() < end + cnt) {//剩余结果不足时，被过滤的也计入抽取次数
                                        i++;
                                    }
                                    continue;
                                }
                                i++;
                            }
                        }
                        return items;
                    });
        }
    }

    /**
     * Drives automatic paging once the base class has handled the page. In source mode a finished
     * source advances sourceIndex and, if sources remain, starts a search of the next unblocked
     * one without calling loadMore. Otherwise an empty page, or an empty item list overall, skips
     * to the next source with kindIndex reset, and loadMore runs while sources remain.
     */
    @Override
    protected void onLoadSuccess(List<Object> items, int pageIndex) {
        super.onLoadSuccess(items, pageIndex);
        if (!keywordMode) {
            if(sourceLoadFinish) {
                sourceIndex++;
                if (sourceIndex >= bookSources.size()) {
                    return;
                }
                preloadNextSource();
            } else {
                if (items.isEmpty() || this.items.isEmpty()) {//没有结果时跳到下一个书源
                    kindIndex = 0;
                    sourceIndex++;
                }
                if(sourceIndex >= bookSources.size()) {
                    return;
                }
                loadMore();
            }
        } else {
            if(keywordPairs == null) {
                // With no keyword pairs yet, the view shows loading and the cursor does not move.
                view.showLoading();
                return;
            }
            // Steps past the pair just loaded. Example: after pairs 0 to 3 load, the index becomes
            // 1 to 4 and loading chains on; after pair 4 it becomes 5, and 5 % 5 == 0 stops the
            // chain until the next load is requested.
            keywordKindIndex++;
            //当前词条加载完成，加载下一个
            if(keywordKindIndex < keywordPairs.size()) {
                //每5页暂停自动加载
                if (keywordKindIndex % 5 != 0) {
                    loadMore();
                }
            }
        }
    }

    /**
     * Subscribes to a search of the first unblocked source after sourceIndex and stops there; its
     * emissions are not used here.
     */
    private void preloadNextSource() {
        for(int i=sourceIndex+1; i < bookSources.size(); i++) {
            BookSourceBean bookSource = bookSources.get(i);
            if (BlockedSourceManager.getInstance().getBlockedUrls().contains(bookSource.getBookSourceUrl())) {
                continue;
            }
            BookSearcher.getInstance().searchSource(bookSource)
                    .compose(RxSchedulers::applyObservableSchedulers)
                    .subscribe();
            return;
        }
    }

    /**
     * Resets every cursor and empties the shared items before the base refresh. It also nulls
     * bookSources and keywordPairs, so the next createSource reads both again.
     */
    @Override
    public void refresh() {
        sourceIndex = 0;
        kindIndex = 0;
        keywordKindIndex = 0;
        sourceLoadFinish = false;
        bookSources = null;
        keywordPairs = null;
        items.clear();
        super.refresh();
    }

    /**
     * The page index handed out is the source cursor rather than a count of fetched pages, so it
     * stays 0 throughout keyword mode.
     */
    @Override
    public int getPageIndex() {
        return sourceIndex;
    }

    /**
     * Turns on the bus events handled by onSourceSyncSuccess.
     */
    @Override
    protected boolean isRxBusEnabled() {
        return true;
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
            @Tag("source_sync_success")
    })
    public void onSourceSyncSuccess(Integer data) {
        // Only a positive value triggers a reload; null, zero or negative values are ignored.
        if (data == null || data <= 0) {
            return;
        }
        bookSources = null;
        refresh();
    }

    @Override
    public String getSourceType() {
        return sourceType;
    }

    @Override
    public List<RecommendKindBean> getKinds() {
        return recommendKinds;
    }

    /**
     * Removes by equality from the list that the fragment's kind adapter shows; the fragment then
     * notifies the adapter of the removal.
     */
    @Override
    public void removeKind(RecommendKindBean recommendKindBean) {
        recommendKinds.remove(recommendKindBean);
    }

    /**
     * Any name other than "全部" switches to keyword mode, and the refresh drops the old keyword
     * pairs so they are read for the new kind.
     */
    @Override
    public void selectKind(String kind) {
        keywordMode = !kind.equals("全部");
        refresh();
    }

    /**
     * Rebuilds the list with "全部" first and the given kinds after it, in the set's iteration
     * order; a null set leaves only "全部".
     */
    @Override
    public void setKinds(Set<String> kinds) {
        recommendKinds.clear();
        recommendKinds.add(new RecommendKindBean("全部",true,false));
        if(kinds != null) {
            for(String kind : kinds) {
                recommendKinds.add(new RecommendKindBean(kind,false,false));
            }
        }
    }
}
