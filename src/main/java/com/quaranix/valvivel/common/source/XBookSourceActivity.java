/*
 * Screen that shows one book source's find categories as tabs, with a search box and a pin button.
 * startWithTab puts the source and a tab index in the intent. initData reads them and asks the
 * presenter to load kinds. The presenter answers through showFindKinds, which builds one pager
 * fragment per kind, or through showSearchFallback, which closes the screen and opens search. Pin
 * toggles go through the presenter and return in showBookSource. The bookSourceBean and
 * hasFixedState fields are shared by all these paths and are returned to the caller on back.
 */
package com.quaranix.valvivel.common.source;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.tabs.TabLayout;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.FindKindBean;
import com.telrazo.bookshelf.utils.ThemeUtils;
import com.telrazo.mvp.base.IPresenter;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.common.search.XSearchActivity;
import com.quaranix.valvivel.common.source.inner.XBookSourceInnerFragment;
import com.quaranix.valvivel.contract.BookSourceContract;
import com.quaranix.valvivel.data.find.FindKindCache;
import com.quaranix.valvivel.utils.ToastUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 作用：Tab分类
 */
public class XBookSourceActivity extends BaseActivity implements BookSourceContract.View2 {
    @BindView(R.id.tab_tl_indicator)
    protected TabLayout mTlIndicator;
    @BindView(R.id.tab_vp)
    protected ViewPager mVp;

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.et_input)
    TextView etInput;
    @BindView(R.id.tv_to_top)
    TextView tvToTop;
    @BindView(R.id.cardView)
    CardView cardView;
    @BindView(R.id.header)
    RelativeLayout header;

    /**
     * Source on screen. onNewIntent and showBookSource replace it, and onBackPressed returns it to
     * the caller.
     */
    private BookSourceBean bookSourceBean;
    /**
     * Page selected once the tabs are built; 0 when the extra is absent.
     */
    private int tabIndex;
    /**
     * True while the source has a positive pin time; it drives the pin button and is returned with
     * the result.
     */
    private boolean hasFixedState;
    /**
     * Set only in applyTheme, so under the night theme it stays false and the light-variant
     * resources are used.
     */
    private boolean isDarkTheme;

    @Override
    protected IPresenter createPresenter() {
        return newPresenter();
    }

    public static void start(Activity activity, BookSourceBean sourceBean) {
        startWithTab(activity, sourceBean, 0);
    }

    /**
     * The caller must be a Fragment or an Activity; any other type throws. The result comes back
     * with request code 8. With CLEAR_TOP and SINGLE_TOP, an instance already on top receives the
     * new extras through onNewIntent instead of being created again.
     */
    public static void startWithTab(Object obj, BookSourceBean sourceBean, int index) {
        Activity activity;
        Intent intent;

        if (obj instanceof Fragment) {
            Fragment fragment = (Fragment) obj;
            activity = fragment.getActivity();
            intent = new Intent(fragment.getContext(), XBookSourceActivity.class);
        } else if (obj instanceof Activity) {
            activity = (Activity) obj;
            intent = new Intent(activity, XBookSourceActivity.class);
        } else {
            throw new RuntimeException("传入上下文类型错误");
        }

        intent.putExtra("book_source_bean", sourceBean);
        intent.putExtra("tab_index", index);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, 8);
    }

    protected BookSourceContract.Presenter newPresenter() {
        return new BookSourceFindPresenter();
    }

    /**
     * 0: the layout is set in bindViews.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_x_book_source);
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Reads the source and tab index, then starts loading kinds; the tabs appear only when
            // the presenter calls back.
            bookSourceBean = intent.getParcelableExtra("book_source_bean");
            tabIndex = intent.getIntExtra("tab_index", 0);
            ((BookSourceContract.Presenter) presenter).loadFindKinds(bookSourceBean);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            BookSourceBean sourceBean = intent.getParcelableExtra("book_source_bean");
            int index = intent.getIntExtra("tab_index", 0);
            // Reloads only when the source differs by equals or the tab index changed, so a
            // repeated start with the same extras keeps the current pages.
            if (!sourceBean.equals(bookSourceBean) || index != tabIndex) {
                bookSourceBean = sourceBean;
                tabIndex = index;
                ((BookSourceContract.Presenter) presenter).loadFindKinds(bookSourceBean);
            }
        }
    }

    public BookSourceBean getBookSource() {
        return bookSourceBean;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Theme colours apply only outside the night theme; otherwise the layout's own colours
        // stay.
        if (!MApplication.getInstance().isNightTheme()) {
            applyTheme();
        }

        if (bookSourceBean != null) {
            // Sets the initial button state; showBookSource recomputes it after each toggle.
            hasFixedState = bookSourceBean.getSourceBeanState() != null && bookSourceBean.getSourceBeanState().getFixedTime() > 0;
            if (hasFixedState) {
                setTopButtonCancel();
            } else {
                setTopButtonNormal();
            }
            etInput.setText(String.format("搜索\"%s\"的内容", bookSourceBean.getBookSourceName()));
        }
    }

    /**
     * Pin label and icon, tinted by isDarkTheme; shown while the source is not pinned.
     */
    private void setTopButtonNormal() {
        tvToTop.setText("置顶");

        Drawable drawable;
        if (isDarkTheme) {
            tvToTop.setTextColor(getResources().getColor(R.color.textColor_dark));
            drawable = getResources().getDrawable(R.drawable.ic_to_top_dark);
        } else {
            tvToTop.setTextColor(getResources().getColor(R.color.textColor_light));
            drawable = getResources().getDrawable(R.drawable.ic_to_top_light);
        }
        tvToTop.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Unpin label and icon, shown while the source has a positive pin time.
     */
    private void setTopButtonCancel() {
        tvToTop.setText("取消");

        Drawable drawable;
        if (isDarkTheme) {
            tvToTop.setTextColor(getResources().getColor(R.color.textColor_a6_dark));
            drawable = getResources().getDrawable(R.drawable.ic_cancel_top_dark);
        } else {
            tvToTop.setTextColor(getResources().getColor(R.color.textColor_a6_light));
            drawable = getResources().getDrawable(R.drawable.ic_cancel_top_light);
        }
        tvToTop.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    private void applyTheme() {
        int bgColor = MApplication.getThemeColor(context);
        // isDarkTheme becomes true when the theme colour is light, which selects the dark text and
        // icon resources for the tabs, search card and back arrow.
        isDarkTheme = ThemeUtils.isColorLight(bgColor);
        header.setBackgroundColor(bgColor);
        mTlIndicator.setBackgroundColor(bgColor);

        Resources resources = getResources();
        if (isDarkTheme) {
            mTlIndicator.setTabTextColors(getResources().getColorStateList(R.color.tl_text_dark_color));
            mTlIndicator.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_textColor_selected_dark));

            cardView.setCardBackgroundColor(resources.getColor(R.color.cardview_dark));
            etInput.setHintTextColor(resources.getColor(R.color.cardview_text_dark));
            back.setImageResource(R.drawable.ic_arrow_back);
        } else {
            mTlIndicator.setTabTextColors(getResources().getColorStateList(R.color.tl_text_light_color));
            mTlIndicator.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_textColor_selected_light));

            cardView.setCardBackgroundColor(resources.getColor(R.color.cardview_light));
            etInput.setHintTextColor(resources.getColor(R.color.cardview_text_light));
            back.setImageResource(R.drawable.ic_arrow_back_white);
        }
    }

    @Override
    public void onBackPressed() {
        // Puts the current source and pin flag on the starting intent, so the caller of
        // startWithTab receives them with RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("result_data", bookSourceBean);
        intent.putExtra("has_Fixed_State", hasFixedState);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        back.setOnClickListener(this::onBackClick);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the search box opens the search screen; no text is typed here.
        etInput.setOnClickListener(this::onSearchClick);

        tvToTop.setOnClickListener(this::onToTopClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onSearchClick(View view) {
        // Without a search URL the search covers every source of the same type; otherwise it is
        // limited to this source's URL.
        if (TextUtils.isEmpty(bookSourceBean.getRuleSearchUrl())) {
            ToastUtils.showToast("当前资源无搜索地址，将搜索全部内容");
            XSearchActivity.startSearch(getContext(), bookSourceBean.getBookSourceType());
        } else {
            ToastUtils.showToast("搜索当前资源");
            XSearchActivity.startSearchWithParams(getContext(), "",
                    bookSourceBean.getBookSourceUrl(), bookSourceBean.getBookSourceType());
        }
    }

    /**
     * The presenter changes the pin state and calls back showBookSource with the updated source.
     */
    private void onToTopClick(View view) {
        if (bookSourceBean != null) {
            ((BookSourceContract.Presenter) presenter).toggleFixed(bookSourceBean);
        }
    }

    /**
     * 显示书源
     */
    @Override
    public void showBookSource(BookSourceBean source) {
        bookSourceBean = source;
        hasFixedState = bookSourceBean.getSourceBeanState() != null
                && source.getSourceBeanState().getFixedTime() > 0;
        if (hasFixedState) {
            setTopButtonCancel();
        } else {
            setTopButtonNormal();
        }
    }

    @Override
    public void showFindKinds(final List<FindKindBean> kinds) {
        // An empty list leaves any existing pages in place.
        if (kinds.size() == 0) {
            return;
        }

        // On a reload, empties the fragment manager's internal added list and active map by
        // reflection, so the new adapter cannot find the old position-tagged fragments and builds
        // fresh ones. If this fails, the error is printed and the adapter is still replaced.
        if (mVp.getAdapter() != null) {
            Class fragmentSMClass = getSupportFragmentManager().getClass();
            try {
                Field mAdded = fragmentSMClass.getDeclaredField("mAdded");
                mAdded.setAccessible(true);
                ((ArrayList) mAdded.get(getSupportFragmentManager())).clear();
                Field mActive = fragmentSMClass.getDeclaredField("mActive");
                mActive.setAccessible(true);
                ((HashMap) mActive.get(getSupportFragmentManager())).clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Builds one fragment per kind. Each tab title is the first name that
                // getFirstKindName takes from the kind name.
                return XBookSourceInnerFragment.newInstance(kinds.get(position));
            }

            @Override
            public int getCount() {
                return kinds.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return FindKindCache.KindNameParser.getFirstKindName(kinds.get(position).getKindName());
            }
        });
        // Keeps every page alive; with one kind the limit is 0, which ViewPager raises to its
        // default of 1.
        mVp.setOffscreenPageLimit(kinds.size() - 1);
        mTlIndicator.setupWithViewPager(mVp);
        // ViewPager clamps an index past the last page to the last page.
        mVp.setCurrentItem(tabIndex);
    }

    @Override
    public void showSearchFallback() {
        // Closes this screen and opens search limited to this source; the presenter calls it when
        // no kinds can be built.
        finish();

        // fallback to search active resource
        XSearchActivity.startSearchWithParams(getContext(), "",
                bookSourceBean.getBookSourceUrl(), bookSourceBean.getBookSourceType());
    }
}
