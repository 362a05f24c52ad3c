/*
 * Shows one book's details and chapter list, and lets the user collect the book, change its
 * source, report it or start reading. start puts the book in CacheManager and passes the key and
 * flags as extras. setupExtras reads the vip flag and hands the intent to the presenter,
 * setupViews sizes the header and builds the list, and loadData asks the presenter for chapters.
 * The view callbacks showBookInfo, onBookShelfLoaded and updateCollectButton read the presenter's
 * book shelf and chapter list to fill the views. The ascending flag is shared by the sort button
 * and showChapters, so every rebuilt list keeps the chosen order.
 */
package com.quaranix.valvivel.common.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.CacheManager;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookInfoBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.utils.bar.ImmersionBar;
import com.telrazo.bookshelf.presenter.BookDetailPresenter;
import com.telrazo.bookshelf.utils.ReadIntentUtils;
import com.quaranix.valvivel.contract.BookDetailContract;
import com.quaranix.valvivel.base.BaseActivity;
import com.quaranix.valvivel.common.detail.adapter.ChapterAdapter;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Detail screen for one book. Every presenter call casts mPresenter to
 * BookDetailContract.BookDetailPresenter, so the presenter that createPresenter returns must
 * implement that contract.
 */
public class XBookDetailActivity extends BaseActivity implements View.OnClickListener, BookDetailContract.BookDetailView {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_feedback)
    ImageView ivFeedback;

    @BindView(R.id.tv_change_source)
    TextView tvChangeSource;
    @BindView(R.id.tv_unfold)
    TextView tvUnfold;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.fl_collect)
    FrameLayout flCollect;
    @BindView(R.id.fl_begin_read)
    FrameLayout flBeginRead;

    @BindView(R.id.tv_collect)
    TextView tvCollect;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.update)
    TextView tvUpdate;
    @BindView(R.id.tv_source)
    TextView tvSource;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_no_intro)
    TextView tvNoIntro;
    @BindView(R.id.cl_top_container)
    ConstraintLayout clTopContainer;
    @BindView(R.id.tv_sort)
    TextView tvSort;
    @BindView(R.id.bottom_container)
    LinearLayout bottomContainer;
    @BindView(R.id.iv_vip)
    ImageView ivVip;
    @BindView(R.id.tv_no_catelogue)
    TextView tvNoCatelogue;
    /**
     * Created in initRecyclerView; it receives the list that showChapters builds, and the sort
     * button reverses that list in place.
     */
    private ChapterAdapter chapterAdapter;

    /**
     * Set by onBookShelfLoaded. When present, openChapter and the begin-read button use it instead
     * of the presenter's shelf, and refreshChapterReadState reads its current chapter.
     */
    private BookShelfBean bookShelf;

    /**
     * Book info of the presenter's shelf, taken in showBookInfo before the header texts are
     * filled.
     */
    private BookInfoBean bookInfo;

    /**
     * Chapter order on screen: true keeps the presenter's order and false reverses it. Only the
     * sort button flips it.
     */
    private boolean ascending = true;
    /**
     * Taken from the vip extra, false if absent, and decides whether the vip badge shows.
     */
    private boolean vip;

    /**
     * Text colours of the collect label as the layout sets them, restored for the uncollected look.
     */
    private ColorStateList collectTextColors;

    /**
     * Opens the detail of a book: a BookShelfBean (openFrom 1) or a SearchBookBean (any other
     * openFrom), handed over through CacheManager under the "data_key" extra.
     */
    public static void start(Context context, int openFrom, Object book, boolean vip, String sourceType) {
        // Only this key travels in the Intent and the book itself stays in CacheManager; the key
        // ends with the launch time in milliseconds.
        String dataKey = "detail" + System.currentTimeMillis();
        CacheManager.getInstance().put(dataKey, book);
        Intent intent = new Intent(context, XBookDetailActivity.class);
        intent.putExtra("openFrom", openFrom);
        intent.putExtra("data_key", dataKey);
        intent.putExtra("vip", vip);
        intent.putExtra("source_type", sourceType);
        context.startActivity(intent);
    }

    @Override
    protected BookDetailContract.BookDetailPresenter createPresenter() {
        return new BookDetailPresenter();
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initStatusBar() {
        immersionBar.transparentStatusBar();
        // The bar lies over the dark cover of the header, so its text stays light.
        immersionBar.statusBarDarkFont(false);
        immersionBar.init();
    }


    @Override
    protected void bindViews() {
        ButterKnife.bind(this);
    }

    @Override
    protected void setupExtras() {
        Intent intent = getIntent();
        // A missing extra gives false, which hides the vip badge in setupViews.
        vip = intent.getBooleanExtra("vip", false);
        ((BookDetailContract.BookDetailPresenter) mPresenter).handleIntent(intent);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The header is 202 dp plus the status bar height, because the transparent status bar set
        // in initStatusBar lets the header draw under it; e.g. at 3 px per dp with a 72 px bar,
        // 606 + 72 = 678 px.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = clTopContainer.getLayoutParams();
        layoutParams.height = ResourceUtils.dpToPx(this, 202) + statusBarHeight;
        clTopContainer.setLayoutParams(layoutParams);
        // This creates chapterAdapter, which showChapters and the sort button both use.
        initRecyclerView();
        // ascending starts true, so the first setup shows the normal-order label and icon; the
        // else branch matches the reversed look set by the sort button.
        if (ascending) {
            tvSort.setText("正常");
            tvSort.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_xiangqingye_zhengxu), null);
        } else {
            tvSort.setText("倒序");
            tvSort.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_xiangqingye_daoxu), null);
        }
        ivVip.setVisibility(vip ? View.VISIBLE : View.GONE);
        // With no shelf loaded yet, this shows the uncollected look.
        updateCollectButton();
    }

    /**
     * A missing book shelf counts as not collected. The uncollected branch restores the layout's
     * text colours.
     */
    @Override
    public void updateCollectButton() {
        // The layout's colours are captured on the first call, before the collected branch turns
        // the text grey, so that later calls can restore them.
        if (collectTextColors == null) {
            collectTextColors = tvCollect.getTextColors();
        }
        if (((BookDetailContract.BookDetailPresenter) mPresenter).getBookShelf() == null || !((BookDetailContract.BookDetailPresenter) mPresenter).getBookShelf().getCollect()) {
            tvCollect.setText("收藏");
            tvCollect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_xiangqingye_shoucang), null, null, null);
            tvCollect.setTextColor(collectTextColors);
        } else {
            tvCollect.setText("已收藏");
            tvCollect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_xiangqing_shoucang_seleced), null, null, null);
            tvCollect.setTextColor(0xFF999999);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        ((BookDetailContract.BookDetailPresenter) mPresenter).loadChapterList();
    }

    @Override
    public void showBookInfo() {
        bottomContainer.setVisibility(View.VISIBLE);
        // An empty chapter list shows the no-catalogue notice. The bottom bar becomes visible
        // whether or not a shelf exists.
        tvNoCatelogue.setVisibility(((BookDetailContract.BookDetailPresenter) mPresenter).getChapterList().size() == 0 ? View.VISIBLE : View.GONE);
        BookShelfBean bookShelfBean = ((BookDetailContract.BookDetailPresenter) mPresenter).getBookShelf();
        // With no shelf, nothing below is filled: the header, texts and list keep what they showed
        // before.
        if (bookShelfBean != null) {
            bookInfo = bookShelfBean.getBookInfoBean();
            // The cover is loaded twice: here it is centre-cropped as the header background with
            // the decoded result cached on disk, and below it goes into ivCover through the image
            // helper.
            Glide.with(this).load(bookInfo.getCoverUrl())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerCrop()
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            clTopContainer.setBackground(resource);
                        }

                        // Left empty, so the header keeps the last background set in
                        // onResourceReady.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
            ImageUtils.loadImageOrDefault(ivCover, bookInfo.getCoverUrl(), bookInfo.getBookSourceType());
            String bookName = bookInfo.getName();
            String bookAuthor = bookInfo.getAuthor();
            String bookOrigin = bookInfo.getOrigin();
            String lastChapter = bookShelfBean.getLastChapterName();
            // Empty values and the literal text "null" both count as missing and get a placeholder
            // text.
            if (!TextUtils.isEmpty(bookName) && !("null").equals(bookName)) {
                tvTitle.setText(bookName);
            } else {
                tvTitle.setText("暂无名称");
            }
            if (!TextUtils.isEmpty(bookAuthor) && !("null").equals(bookAuthor)) {
                // The prefix length matches the label: two characters, a colon and two spaces make
                // 5, so only the label is tinted and the author name keeps the view's colour.
                setColoredPrefix(tvAuthor, "作者:  " + bookAuthor, 5);
            } else {
                tvAuthor.setText("暂无作者名");
            }
            if (!TextUtils.isEmpty(lastChapter) && !("null").equals(lastChapter)) {
                // This label has three characters, so 3 + 1 + 2 = 6.
                setColoredPrefix(tvUpdate, "更新至:  " + lastChapter, 6);
            } else {
                tvUpdate.setText("暂无更新数据");
            }
            if (!TextUtils.isEmpty(bookOrigin) && !("null").equals(bookOrigin)) {
                setColoredPrefix(tvSource, "来源:  " + bookOrigin, 5);
            } else {
                tvSource.setText("暂无来源数据");
            }
            String content = bookInfo.getIntroduce();
            // The introduction is trimmed before the checks and before display, so text that is
            // only whitespace shows the no-intro notice instead.
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim()) && !("null").equals(content.trim())) {
                tvContent.setText(content.trim());
                tvContent.setVisibility(View.VISIBLE);
                tvNoIntro.setVisibility(View.GONE);
            } else {
                tvNoIntro.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);
            }
            // Built last, through showChapters, so the list follows the current sort direction.
            showChapters(((BookDetailContract.BookDetailPresenter) mPresenter).getChapterList());
        }
    }

    /**
     * Shows the chapters in the order the sort toggle names: the presenter's order, or reversed.
     */
    private void showChapters(List<BookChapterBean> chapters) {
        // Copying means reversing never reorders the presenter's list, whose positions
        // refreshChapterReadState compares with the shelf's current chapter.
        List<BookChapterBean> shown = new ArrayList<>(chapters);
        if (!ascending) {
            Collections.reverse(shown);
        }
        chapterAdapter.setChapters(shown);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        chapterAdapter = new ChapterAdapter(this);
        recyclerView.setAdapter(chapterAdapter);
        // Each row tap opens the reader at that row's chapter.
        chapterAdapter.setOnItemClickListener((bean, chapter, view) -> openChapter(bean, chapter, view));
    }

    private void openChapter(BookChapterBean bookChapterBean, long chapter, View view) {
        // Prefers the shelf from onBookShelfLoaded and falls back to the presenter's.
        BookShelfBean bookShelfBean = bookShelf == null ? ((BookDetailContract.BookDetailPresenter) mPresenter).getBookShelf() : bookShelf;
        // Moves the reading position to page 0 of the tapped chapter before the reader intent is
        // built. The collect flag passed along is read from the presenter's shelf.
        bookShelfBean.setDurChapter(bookChapterBean.getDurChapterIndex());
        bookShelfBean.setDurChapterPage(0);
        startActivity(ReadIntentUtils.buildIntent(this, 1, ((BookDetailContract.BookDetailPresenter) mPresenter).getBookShelf().getCollect(), bookShelfBean));
        // The reader fades in while this screen fades out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with result 200 is handled. The extra back_time_key names the
        // CacheManager entry that holds the chosen SearchBookBean, and the source line updates at
        // once.
        if (requestCode == 100 && resultCode == 200) {
            String bookGoBackTime = data.getStringExtra("back_time_key");
            SearchBookBean searchBookBean = (SearchBookBean) CacheManager.getInstance().get(bookGoBackTime);
            setColoredPrefix(tvSource, "来源:  " + searchBookBean.getOrigin(), 5);
            // For openFrom 1 the presenter switches the shelf's source. Otherwise the new search
            // result replaces the current one and the chapters are loaded again.
            if (((BookDetailContract.BookDetailPresenter) mPresenter).getOpenFrom() == 1) {
                ((BookDetailContract.BookDetailPresenter) mPresenter).changeBookSource(searchBookBean);
            } else {
                ((BookDetailContract.BookDetailPresenter) mPresenter).setSearchBook(searchBookBean);
                ((BookDetailContract.BookDetailPresenter) mPresenter).loadChapterList();
            }
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // All six controls share onClick, which tells them apart by view id.
        tvSort.setOnClickListener(this);
        ivFeedback.setOnClickListener(this);
        tvChangeSource.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        flCollect.setOnClickListener(this);
        flBeginRead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_feedback:
                showFeedbackMenu();
                break;
            case R.id.tv_change_source:
                // Ignore repeated taps within three seconds
                if ((System.currentTimeMillis() - lastChangeSourceTime) < 3000) {
                    return;
                }
                // The timer restarts only on taps that get through: after one at t, a tap at
                // t+2500 ms is dropped and one at t+3100 ms opens the screen again.
                lastChangeSourceTime = System.currentTimeMillis();
                // Hand the book shelf to the change-source screen through the cache, keyed by the current time
                String bookGoBackTime = String.valueOf(System.currentTimeMillis());
                CacheManager.getInstance().put(bookGoBackTime, ((BookDetailContract.BookDetailPresenter) mPresenter).getBookShelf());
                XChangeSourceActivity.start(this, bookGoBackTime, ((BookDetailContract.BookDetailPresenter) mPresenter).getBookShelf().getBookInfoBean().getBookSourceType());
                break;
            case R.id.fl_collect:
                // Toggles collection through the presenter; the label is not changed here.
                if (((BookDetailContract.BookDetailPresenter) mPresenter).getBookShelf().getCollect()) {
                    ((BookDetailContract.BookDetailPresenter) mPresenter).removeFromBookShelf();
                } else {
                    ((BookDetailContract.BookDetailPresenter) mPresenter).addToBookShelf();
                }
                break;
            case R.id.fl_begin_read:
                // Unlike a row tap, this keeps the shelf's stored chapter and page, so reading
                // resumes where it stood.
                boolean inBookShelf = ((BookDetailContract.BookDetailPresenter) mPresenter).getBookShelf().getCollect();
                BookShelfBean bookShelfBean = bookShelf == null ? ((BookDetailContract.BookDetailPresenter) mPresenter).getBookShelf() : bookShelf;
                startActivity(ReadIntentUtils.buildIntent(this, 1, inBookShelf, bookShelfBean));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.tv_sort:
                // The label switches to the order about to apply, and the flag flips after it.
                if (ascending) {
                    tvSort.setText("倒序");
                    tvSort.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_xiangqingye_daoxu), null);
                } else {
                    tvSort.setText("正常");
                    tvSort.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_xiangqingye_zhengxu), null);
                }
                ascending = !ascending;
                // The adapter's list is reversed in place instead of being rebuilt. showChapters
                // later rebuilds from the presenter's list using the flipped flag, so both paths
                // give the same order.
                Collections.reverse(chapterAdapter.getChapters());
                chapterAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:

        }
    }

    @Override
    public void onBookShelfLoaded(BookShelfBean bookShelf) {
        // Only the collected look is applied here; a shelf that is not collected leaves the label
        // as it is.
        if (bookShelf.getCollect()) {
            tvCollect.setText("已收藏");
            tvCollect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_xiangqing_shoucang_seleced), null, null, null);
            tvCollect.setTextColor(0xFF999999);
        }

        // Stored before the refresh, which reads this shelf's current chapter.
        this.bookShelf = bookShelf;
        refreshChapterReadState();
    }

    private void refreshChapterReadState() {
        final List<BookChapterBean> chapters = ((BookDetailContract.BookDetailPresenter) mPresenter).getChapterList();
        for (int i = 0; i < chapters.size(); i++) {
            // One chapter, the one whose list position equals the shelf's current chapter, is
            // marked read, and every other one unread. E.g. with five chapters and current chapter
            // 2, only index 2 is marked. A current chapter outside the list marks none.
            if (i == (bookShelf.getDurChapter())) {
                chapters.get(i).setHasRead(true);
            } else {
                chapters.get(i).setHasRead(false);
            }
        }
        // Redisplayed through showChapters so the chosen sort order is kept.
        showChapters(chapters);
    }

    private void showFeedbackMenu() {
        View view = getLayoutInflater().inflate(R.layout.menu_feedback, null, false);
        // The popup is 75 × 112 dp, and the last argument makes the window focusable.
        PopupWindow menuWindow = new PopupWindow(view, ResourceUtils.dpToPx(this, 75), ResourceUtils.dpToPx(this, 112), true);
        // Drops below the feedback icon, shifted 60 dp left of the icon's left edge.
        menuWindow.showAsDropDown(ivFeedback, ResourceUtils.dpToPx(this, -60), ResourceUtils.dpToPx(this, 0));

        TextView mTxtLow = (TextView) view.findViewById(R.id.menu_low);
        TextView mTxtIllegal = (TextView) view.findViewById(R.id.menu_illegal);
        TextView mTxtPolitics = (TextView) view.findViewById(R.id.menu_politics);

        // Each entry's lambda captures the window so that its handler can close it after the
        // toast.
        mTxtLow.setOnClickListener(v -> {
            reportLow(menuWindow, v);
        });

        mTxtIllegal.setOnClickListener(v -> {
            reportIllegal(menuWindow, v);
        });

        mTxtPolitics.setOnClickListener(v -> {
            reportPolitics(menuWindow, v);
        });

    }

    /**
     * All three report entries show the same toast and close the menu.
     */
    private void reportPolitics(PopupWindow menuWindow, View v) {
        showToast("投诉成功");
        menuWindow.dismiss();
    }

    private void reportIllegal(PopupWindow menuWindow, View v) {
        showToast("投诉成功");
        menuWindow.dismiss();
    }

    private void reportLow(PopupWindow menuWindow, View v) {
        showToast("投诉成功");
        menuWindow.dismiss();
    }

    /**
     * Time of the last change-source tap that got through, in milliseconds. Its starting value of
     * 0 lets the first tap through.
     */
    private long lastChangeSourceTime = 0;

    // Tints the first prefixLen characters of the text
    private void setColoredPrefix(TextView textView, String text, int prefixLen) {
        SpannableString prefixStr = new SpannableString(text);
        // 0xA3FFFFFF is white at alpha 0xA3 (163 of 255), and flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. prefixLen must not exceed the text length, or setSpan
        // throws.
        prefixStr.setSpan(new ForegroundColorSpan(0xA3FFFFFF), 0, prefixLen, 33);
        textView.setText(prefixStr);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, so this screen fades out and the screen beneath appears without
        // an animation.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }
}
