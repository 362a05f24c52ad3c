/*
 * Turns a book source's find rule into a list of FindKindBean categories for the view, and pins or
 * unpins a source. loadFindKinds runs parseFindKinds inside an Observable and passes any emitted
 * list to view.showFindKinds. parseFindKinds either asks the shared FindKindCache parser or splits
 * the rule text itself, first running it as script when it starts with "<js>". Its failure paths
 * call view.showSearchFallback instead of emitting. toggleFixed flips the pin time through
 * BookSourceManager and returns the updated source to view.showBookSource.
 */
package com.quaranix.valvivel.common.source;

import android.text.TextUtils;

import com.telrazo.bookshelf.base.rx.BaseObserver;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.FindKindBean;
import com.telrazo.bookshelf.b.AppPaths;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.model.analyzeRule.AnalyzeRule;
import com.telrazo.bookshelf.utils.PrefsUtils;
import com.telrazo.bookshelf.utils.RuleTextUtils;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.quaranix.valvivel.base.BasePresenter;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.contract.BookSourceContract;
import com.quaranix.valvivel.data.find.FindKindCache;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

import javax.script.SimpleBindings;

public class BookSourceFindPresenter extends BasePresenter<BookSourceContract.View2> implements BookSourceContract.Presenter {
	/**
	 * Created on first use by getAnalyzeRule and reused for every later script evaluation.
	 */
	private AnalyzeRule analyzeRule;
	/**
	 * Group label that marks a source whose find rule has failed; a source in this group goes
	 * straight to the search fallback.
	 */
	private String errorGroup = "发现规则语法错误";

	/**
	 * 加载发现
	 */
	@Override
	public void loadFindKinds(BookSourceBean bookSource) {
		Observable.create(e -> parseFindKinds(bookSource, e))
				.compose(RxSchedulers::applyObservableSchedulers)
				.subscribe(new BaseSubscriber() {
					@Override
					public void onNext(Object bookSources) {
						// The item is the list emitted by parseFindKinds, so the cast holds; a
						// null list is skipped in handleKinds.
						handleKinds((List<FindKindBean>) bookSources);
					}

					public void handleKinds(List<FindKindBean> findKindBeans) {
						if (findKindBeans != null) {
							view.showFindKinds(findKindBeans);
						}
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						e.printStackTrace();
					}
				});
	}

	private void parseFindKinds(BookSourceBean bookSource, ObservableEmitter e) throws Exception {
		try {
			// Once the shared parser is loaded it supplies the kinds, and the rule text below is
			// not read.
			if (FindKindCache.KindNameParser.getInstance().isLoaded()) {
				if (!bookSource.containsGroup(errorGroup)) {
					e.onNext(FindKindCache.KindNameParser.getInstance().parseKinds(bookSource, false));
					return;
				}
				// should fallback to search activity
				view.showSearchFallback();
				return;
			}

			PrefsUtils mCacheManager = PrefsUtils.get(view.getContext(), "findCache");
			String findRule = RuleTextUtils.transform(bookSource.getRuleFindUrl(), RuleTextUtils.getConfig());
			if (TextUtils.isEmpty(findRule) || bookSource.containsGroup(errorGroup)) {
				// should fallback to search activity
				view.showSearchFallback();
				return;
			}
			// For "<js>return x</js>", the script is the text between the 4-character tag and the
			// last "<", here "return x". A result already cached under the source URL replaces the
			// script, and isJs is cleared so that result is not stored again.
			boolean isJs = findRule.startsWith("<js>");
			if (isJs) {
				String key = bookSource.getBookSourceUrl();
				String mJsCache = mCacheManager.getString(key);
				if (TextUtils.isEmpty(mJsCache)) {
					findRule = evalScript(findRule.substring(4, findRule.lastIndexOf("<")), bookSource.getBookSourceUrl()).toString();
				} else {
					findRule = mJsCache;
					isJs = false;
				}
			}
			// Entries are split on runs of "&&" or newlines and read as name::url, so
			// "A::/a&&B::/b" gives kinds A and B. Parts after a second "::" are dropped, and an
			// entry without "::" throws and ends in the catch block.
			final String[] kindA = findRule.split("(&&|\n)+");
			List<FindKindBean> bookFindKinds = new ArrayList<>();
			for (String kindB : kindA) {
				if (!kindB.trim().isEmpty()) {
					String[] kindCs = kindB.split("::");
					FindKindBean kind = new FindKindBean();
					kind.setGroup(bookSource.getBookSourceName());
					kind.setTag(bookSource.getBookSourceUrl());
					kind.setKindName(kindCs[0]);
					kind.setKindUrl(kindCs[1]);
					bookFindKinds.add(kind);
				}
			}

			// Only a freshly evaluated script result is cached, and only after every entry has
			// parsed.
			if (isJs) {
				String key = bookSource.getBookSourceUrl();
				String js = findRule;
				mCacheManager.putString(key, js);
			}

			e.onNext(bookFindKinds);
		} catch (Exception exception) {
			view.showSearchFallback();
			BookSourceManager.markFindError(bookSource);
		}
	}

	/**
	 * Runs the script with "java" bound to the shared AnalyzeRule and "baseUrl" bound to the
	 * source URL; the caller turns the result into text with toString.
	 */
	private Object evalScript(String js, String baseUrl) throws Exception {
		SimpleBindings bindings = new SimpleBindings();
		bindings.put("java", getAnalyzeRule());
		bindings.put("baseUrl", baseUrl);
		return AppPaths.SCRIPT_ENGINE.eval(js, bindings);
	}

	private AnalyzeRule getAnalyzeRule() {
		if (analyzeRule == null) {
			analyzeRule = new AnalyzeRule(null);
		}
		return analyzeRule;
	}

	/**
	 * 置顶或取消置顶
	 */
	@Override
	public void toggleFixed(BookSourceBean bookSourceBean) {
		// A missing state counts as unpinned. A positive time becomes 0 (unpin); otherwise the
		// current time is used (pin).
		long fixedTime = bookSourceBean.getSourceBeanState() != null ? bookSourceBean.getSourceBeanState().getFixedTime() : 0;
		fixedTime = fixedTime > 0 ? 0 : System.currentTimeMillis();
		BookSourceManager.setFixedTime(bookSourceBean, fixedTime).subscribe(new BaseObserver() {
			@Override
			public void onNext(Object bookSources) {
				handleBookSource((BookSourceBean) bookSources);
			}

			public void handleBookSource(BookSourceBean bookSource) {
				view.showBookSource(bookSource);
			}
		});
	}

	@Override
	public void onDestroy() {

	}
}
