/*
 * Hosts the search screen: a text field with a button that toggles between search and cancel, a
 * panel of hot keywords and history, and one result tab per classification from
 * ClassificationManager. SearchPresenter fills the hot and history panel through the View2
 * callbacks. Each search, typed or tapped, goes both to the presenter, which records it, and to
 * every XSearchResultFragment, which runs the book search itself. searchMode decides what the
 * button does. bindEvent attaches a listener to resultAdapter, which bindView creates, so bindView
 * has to run first.
 */
package com.quaranix.valvivel.common.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.base.BaseTabActivity;
import com.telrazo.bookshelf.b.BookTypeLabels;
import com.telrazo.bookshelf.utils.KeyboardUtils;
import com.telrazo.bookshelf.utils.ThemeUtils;
import com.quaranix.valvivel.contract.SearchContract;
import com.quaranix.valvivel.common.classifysort.ClassificationManager;
import com.quaranix.valvivel.data.bean.Classification;
import com.quaranix.valvivel.data.bean.HotSearch;
import com.quaranix.valvivel.utils.ActivityUtils;
import com.quaranix.valvivel.utils.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class XSearchActivity extends BaseTabActivity implements View.OnClickListener, SearchContract.View2 {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.ll_search_history)
    LinearLayout llSearchHistory;
    @BindView(R.id.ll_search_result)
    LinearLayout llSearchResult;
    @BindView(R.id.header)
    RelativeLayout header;
    @BindView(R.id.cardView)
    CardView cardView;

    /**
     * One adapter shows both the hot keywords and the history, and its item clicks, including the
     * clear buttons, arrive in onHistoryItemAction.
     */
    private com.quaranix.valvivel.common.search.adapter.HotSearchAdapter resultAdapter;
    /**
     * When true, a button tap searches the field's text. When false, results are showing and a tap
     * returns to the history panel.
     */
    private boolean searchMode = true;
    /**
     * Read from the intent in createTabFragments. When it is non-empty, it is passed to every
     * result fragment and replaces the field's hint.
     */
    private String sourceUrl;
    private String sourceType;

    /**
     * From an Activity the screen opens with a fade and no keyword. From any other context it
     * starts in a new task with no extras, so no keyword, source or tab is preset.
     */
    public static void startSearch(Context context, String sourceType) {
        if (context instanceof Activity)
            startSearchWithParams(context, null, null, sourceType);
        else
            context.startActivity(new Intent(context, XSearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void startSearchWithType(Context context, String searchWord, String sourceType) {
        startSearchWithParams(context, searchWord, null, sourceType);
    }

    /**
     * The context is cast to Activity, so callers must pass one. Any of the three values may be
     * null; createTabFragments and bindView read them back.
     */
    public static void startSearchWithParams(Context context, String searchWord, String sourceUrl, String sourceType) {
        Intent intent = new Intent(context, XSearchActivity.class);
        intent.putExtra("search_word", searchWord);
        intent.putExtra("source_url", sourceUrl);
        intent.putExtra("source_type", sourceType);
        ActivityUtils.startActivityWithTransition((Activity)context, intent, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected SearchContract.Presenter newPresenter() {
        return new SearchPresenter();
    }

    @Override
    protected void onCreateActivity() {
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        ((SearchContract.Presenter) mPresenter).loadHotSearch();
    }

    @Override
    protected List<Fragment> createTabFragments() {
        // Also stores sourceUrl and sourceType in fields, which bindView reads when it sets the
        // hint and the starting tab.
        Intent intent = getIntent();
        if (intent != null) {
            sourceUrl = intent.getStringExtra("source_url");
            String searchWord = getIntent().getStringExtra("search_word");
            sourceType = getIntent().getStringExtra("source_type");
            return createResultFragments(searchWord, sourceUrl);
        } else
            return createResultFragments((String)null, (String)null);
    }

    private List<Fragment> createResultFragments(String searchWord, String sourceUrl) {
        // Builds one fragment per classification, in the same order as createTabTitles, so tab i
        // shows results for classification i. Each fragment gets the starting keyword and searches
        // it on its own when it loads.
        List<Fragment> fragments = new ArrayList<>();
        for (Classification category : ClassificationManager.getClassifications())
            fragments.add(XSearchResultFragment.newInstance(category.getBookType(), searchWord, sourceUrl));
        return fragments;
    }

    @Override
    protected List<String> createTabTitles() {
        List<String> list = new ArrayList<>();
        for (Classification category : ClassificationManager.getClassifications())
            list.add(category.getName());
        return list;
    }

    /**
     * If the theme color counts as light, the dark variants of the tab text, indicator, card,
     * hint, back arrow and button color are applied; otherwise the light variants. bindView skips
     * this in night theme.
     */
    private void applyTheme() {
        int color = MApplication.getThemeColor(preferences);
        boolean isDarkTheme = ThemeUtils.isColorLight(color);
        header.setBackgroundColor(color);
        mTlIndicator.setBackgroundColor(color);
        Resources resources = getResources();
        if (isDarkTheme) {
            mTlIndicator.setTabTextColors(getResources().getColorStateList(R.color.tl_text_dark_color));
            mTlIndicator.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_textColor_selected_dark));
            cardView.setCardBackgroundColor(resources.getColor(R.color.cardview_dark));
            etInput.setHintTextColor(resources.getColor(R.color.cardview_text_dark));
            back.setImageResource(R.drawable.ic_arrow_back);
            tvSearch.setTextColor(resources.getColor(R.color.textColor_dark));
        } else {
            mTlIndicator.setTabTextColors(getResources().getColorStateList(R.color.tl_text_light_color));
            mTlIndicator.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_textColor_selected_light));
            cardView.setCardBackgroundColor(resources.getColor(R.color.cardview_light));
            etInput.setHintTextColor(resources.getColor(R.color.cardview_text_light));
            back.setImageResource(R.drawable.ic_arrow_back_white);
            tvSearch.setTextColor(resources.getColor(R.color.textColor_light));
        }
    }

    @Override
    protected void bindView() {
        super.bindView();
        if (!MApplication.getInstance().isNightTheme()) {
            applyTheme();
        }
        // With no sourceType the first tab is selected. Otherwise BookTypeLabels maps the type to
        // a tab index, which must line up with the classification order used for the tabs.
        int tabIndex = 0;
        if (!TextUtils.isEmpty(sourceType))
            tabIndex = BookTypeLabels.indexOfBookType(sourceType);
        mVp.setCurrentItem(tabIndex);

        //延时弹出输入法
        etInput.postDelayed(this::showInputMethod, 500);

        if (AppPrefs.getStartInfo() != null && !TextUtils.isEmpty(AppPrefs.getStartInfo().getSearchTips()))
            etInput.setHint(AppPrefs.getStartInfo().getSearchTips());
        // Checked after the start-info tip, so a search limited to one source overrides that hint.
        if (!TextUtils.isEmpty(sourceUrl))
            etInput.setHint("搜索当前源内容");

        if (getIntent() != null) {
            String searchWord = getIntent().getStringExtra("search_word");
            // A starting keyword shows results at once and records the search. The fragments
            // already hold the keyword in their arguments and search it themselves, so
            // notifyResultFragments is not called here.
            if (!TextUtils.isEmpty(searchWord)) {
                llSearchHistory.setVisibility(View.GONE);
                llSearchResult.setVisibility(View.VISIBLE);
                etInput.setText(searchWord);
                etInput.setSelection(etInput.length());
                tvSearch.setText("取消");
                searchMode = false;
                ((SearchContract.Presenter) mPresenter).searchAndSave(searchWord);
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new com.quaranix.valvivel.common.search.adapter.HotSearchAdapter(this);
        recyclerView.setAdapter(resultAdapter);
    }

    private void showInputMethod() {
        KeyboardUtils.showKeyboard(etInput);
    }

    @Override
    protected void bindEvent() {
        super.bindEvent();

        back.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvSearch.setOnClickListener(this);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text switches the button back to search mode, so editing after a
                // search makes the next tap search again. An empty field only hides the close
                // icon.
                if (TextUtils.isEmpty(s.toString())) {
                    ivClose.setVisibility(View.GONE);
                } else {
                    ivClose.setVisibility(View.VISIBLE);
                    tvSearch.setText("搜索");
                    searchMode = true;
                }
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // An empty query only shows the toast, because doSearch returns at once on blank
                // input. Returning false leaves the editor's default action handling in place.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(getCurrentFocus());
                    String key = etInput.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        toast("搜索内容为空");
                    }
                    doSearch(key);
                }
                return false;
            }
        });

        // Requests focus and the keyboard once the field is laid out; the delayed showInputMethod
        // posted in bindView asks again later.
        etInput.post(this::focusInput);

        // resultAdapter is dereferenced here, so it must already have been created in bindView.
        resultAdapter.setOnItemClickListener((item, id, view) -> onHistoryItemAction(item, id, view));
    }

    private void focusInput() {
        etInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(etInput, 0);
    }

    private void onHistoryItemAction(Object item, long id, View view) {
        // The two clear buttons are told apart by view id. Any other click searches the item,
        // either a history String or a HotSearch, whose title is used.
        switch (view.getId()) {
            case R.id.iv_clear:
                ((SearchContract.Presenter) mPresenter).deleteHistory((String) item, id);
                break;
            case R.id.iv_clear_all:
                ((SearchContract.Presenter) mPresenter).clearHistory();
                break;
            default:
                if (item instanceof String)
                    doSearch((String) item);
                else if (item instanceof HotSearch)
                    doSearch(((HotSearch) item).getTitle());
                break;
        }
    }

    private void doSearch(String key) {
        // Null, empty or blank keys are ignored. Otherwise the field shows the key with the cursor
        // at its end, the results panel replaces history, the presenter records the key and every
        // attached result fragment reloads with it.
        if (key == null || TextUtils.isEmpty(key.trim()))
            return;
        etInput.requestFocus();
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        llSearchHistory.setVisibility(View.GONE);
        llSearchResult.setVisibility(View.VISIBLE);
        etInput.setText(key);
        etInput.setSelection(key.length());
        tvSearch.setText("取消");
        searchMode = false;
        ((SearchContract.Presenter) mPresenter).searchAndSave(key);
        notifyResultFragments(key);
    }

    @Override
    public void onClick(View v) {
        // back closes the screen. ivClose empties the field and re-arms search mode. tvSearch
        // either searches the trimmed text or, after a search, returns to the history panel
        // without clearing the field.
        if (v == back) {
            finish();
        } else if (v == ivClose) {
            etInput.setText("");
            tvSearch.setText("搜索");
            searchMode = true;
        } else if (v == tvSearch) {
            if (searchMode) {
                String key = etInput.getText().toString().trim();
                doSearch(key);
            } else {
                tvSearch.setText("搜索");
                llSearchHistory.setVisibility(View.VISIBLE);
                llSearchResult.setVisibility(View.GONE);
                searchMode = true;
            }
        }
    }

    private void notifyResultFragments(String key) {
        // Only fragments the manager currently holds are told. Each one delays its own load by 300
        // ms, so calls close together collapse into one load.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof XSearchResultFragment)
                ((XSearchResultFragment)fragment).search(key);
        }
    }

    @Override
    public void showHotSearch(List<HotSearch> hotSearches) {
        resultAdapter.setHotSearches(hotSearches);
    }

    @Override
    public void showSearchHistory(List<String> historyList) {
        resultAdapter.setHistory(historyList);
    }

    @Override
    public void onHistoryDeleted(long id) {
        // Removes only the row with this id, leaving the rest of the list in place without a
        // reload.
        resultAdapter.removeHistory(id);
    }

    // The screen has no state overlay: its history and result tabs show their own states, and a
    // message is toasted.

    @Override
    public void showLoading() {
    }

    @Override
    public void showContent() {
    }

    @Override
    public void showEmpty(String emptyText) {
    }

    @Override
    public void showError(String message) {
        toast(message);
    }
}
