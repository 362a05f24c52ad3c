/*
 * Shared screen for buying either VIP membership or coins, chosen by `getPayType()`. When a
 * `PreOrder` arrives in `showPreOrder`, `bindOrder` fills the user status header, the goods list
 * (or a top-VIP panel instead), the optional free-task card and the rights comparison table.
 * Discounted goods register their countdown TextViews in the static
 * `GoodsViewHolder.discountTimeViews` list. A one-second Rx interval then walks the goods list,
 * writes the remaining time into those views in order, and swaps the two prices once a discount
 * reaches zero. The interval's Disposable is handed to the presenter, and `onDestroy` empties the
 * static view list.
 */
package com.quaranix.valvivel.common.vip.base.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.utils.RxSchedulers;
import com.telrazo.bookshelf.widget.decoration.GridDividerDecoration;
import com.quaranix.valvivel.base.error.BaseSubscriber;
import com.quaranix.valvivel.common.dlApk.XDlApkActivity;
import com.quaranix.valvivel.common.invite.XInviteActivity;
import com.quaranix.valvivel.common.vip.base.AbstractPayActivity;
import com.quaranix.valvivel.common.vip.base.adapter.VipRightAdapter;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.data.bean.pay.PreOrder;
import com.quaranix.valvivel.data.bean.pay.VipRight;
import com.quaranix.valvivel.listener.ItemLongClickListener;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.utils.PriceFormat;
import com.quaranix.valvivel.utils.ResourceUtils;
import com.quaranix.valvivel.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * `getPayType`, `onGoodsClicked`, `mPresenter` and `toolbar` come from the inherited pay activity.
 * This class only turns a `PreOrder` into UI and forwards goods clicks.
 */
public abstract class BasePayUiActivity extends AbstractPayActivity {


    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.layout_user_status)
    RelativeLayout mLayoutUserStatus;

    @BindView(R.id.tv_desc_title)
    TextView mTvDescTitle;
    @BindView(R.id.tv_desc)
    TextView mTvDesc;

    @BindView(R.id.tv_desc_number)
    TextView mTvDescNumber;

    @BindView(R.id.tv_remain)
    TextView mTvRemain;

    @BindView(R.id.iv_bg)
    ImageView mIvBg;

    @BindView(R.id.lay_scroll_bg)
    NestedScrollView mLayScrollBg;

    @BindView(R.id.tv_momo2)
    TextView mTvMemo;

    @BindView(R.id.layout_desc)
    LinearLayout mLayoutDesc;

    @BindView(R.id.rv_vip_table)
    RecyclerView rvVipTable;

    @BindView(R.id.tv_vip_right)
    TextView tvVipRight;

    @BindView(R.id.layout_top_vip)
    LinearLayout mLayoutTopVip;

    @BindView(R.id.ll_free_layout)
    LinearLayout mFreeLayout;

    @BindView(R.id.ll_dl_layout)
    LinearLayout mDlLayout;
    @BindView(R.id.tv_dl_submit)
    TextView mDlSubmit;

    @BindView(R.id.ll_invite_layout)
    LinearLayout mInviteLayout;
    @BindView(R.id.tv_invite_submit)
    TextView mInviteSubmit;

    @BindView(R.id.rv_list)
    RecyclerView mRvList;

    /**
     * Rebuilt on every `setupGoodsList` call. The countdown calls `notifyItemChanged` on it, so it
     * must exist before the timer starts; `bindOrder` guarantees this by building the list first.
     */
    private RecyclerView.Adapter<BasePayUiActivity.GoodsViewHolder> goodsAdapter;

    @Override
    protected void initViews() {
        super.initViews();
        toolbar = findViewById(R.id.toolbar);
        // Binds the `@BindView` fields of this activity. `onCreate` binds as well, which only
        // reassigns the same views.
        ButterKnife.bind(this);
        // The action bar title switches between the VIP wording and the coin wording according to
        // `dismissDialogs()`.
        getSupportActionBar().setTitle(dismissDialogs() ? "开通会员" : "购买金币");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is static and outlives this activity. Clearing it drops this screen's TextViews
        // so that a later instance starts with an empty list.
        BasePayUiActivity.GoodsViewHolder.discountTimeViews.clear();
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    /**
     * Shows the free-task card when the start config enables at least one of the install task or
     * the invite task. The row of a disabled task is hidden, and the button of an enabled task
     * opens its activity. With no start info, or with both switches off, the card's visibility is
     * left as the layout set it.
     */
    private void setupFreeTasks() {
        Start start = AppPrefs.getStartInfo();

        if (start != null) {
            final boolean showInvite = start.getFunctionSwitch().isOpenTaskInvite(),
                    showDlApk = start.getFunctionSwitch().isOpenTaskInstall();

            if (showDlApk || showInvite) {
                mFreeLayout.setVisibility(View.VISIBLE);

            } else {
                return;
            }

            if (!showDlApk) {
                mDlLayout.setVisibility(View.GONE);
            } else {
                mDlSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XDlApkActivity.start(getContext());
                    }
                });
            }

            if (!showInvite) {
                mInviteLayout.setVisibility(View.GONE);
            } else {
                mInviteSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XInviteActivity.start(getContext());
                    }
                });
            }
        }

    }

    @Override
    public void showPreOrder(PreOrder order) {
        super.showPreOrder(order);
        // Any exception while binding is only printed. A malformed order therefore leaves the
        // screen partly filled instead of crashing the activity.
        try {
            bindOrder(order);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters here: `setupGoodsList` creates `goodsAdapter` before `startDiscountTimer` can
     * use it. Top-VIP users see `mLayoutTopVip` in place of the list and get no countdown, and an
     * empty list shows a toast and also starts no timer. Free tasks and the rights table are set
     * up in every case.
     */
    private void bindOrder(PreOrder order) {
        boolean hasGoodList = true;
        bindUserStatus(order);

        if (order.getList() == null || order.getList().size() <= 0) {
            hasGoodList = false;
        }
        if (order.getUser() != null && order.getUser().isTopVip()) {
            mLayoutTopVip.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            mLayoutTopVip.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
            if (hasGoodList) {
                setupGoodsList(order.getList());
                startDiscountTimer(order.getList());
            } else {
                ToastUtils.showToast("商品列表为空");
            }
        }
        setupFreeTasks();
        setupRightTable(order);
    }

    /**
     * One shared interval serves the whole list. It is started only if at least one item has an
     * open discount.
     */
    private void startDiscountTimer(final List<PreOrder.GoodsDetail> list) {
        boolean start = false;
        for (PreOrder.GoodsDetail d : list) {
            if (d.isOpenDiscount()) {
                start = true;
                break;
            }
        }
        if (start) {
            startCountdown(list);
        }
    }

    /**
     * The list is the same object the goods adapter binds from. Durations lowered here are
     * therefore what `bindGoods` reads when a row is rebound or scrolled back into view.
     */
    private void startCountdown(final List<PreOrder.GoodsDetail> list) {
        Observable.interval(1, TimeUnit.SECONDS)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(new BaseSubscriber<Long>() {

                    @Override
                    public void onNext(Long aLong) {
                        updateCountdown(aLong);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the Disposable to the presenter's collection ties the end of the
                        // interval to the presenter's other subscriptions.
                        mPresenter.getDisposables().add(d);
                    }

                    // `tvi` advances through `discountTimeViews` in step with the discounted items
                    // that still have time left, so the pairing relies on the views having been
                    // registered in list order. For example, with durations 3 and 1 on items 0 and
                    // 2, one tick writes 2 into view 0, then item 2 reaches 0 and view slot 1 is
                    // removed.
                    public void updateCountdown(Long t) {

                        int tvi = 0;
                        for (int i = 0; i < list.size(); i++) {
                            PreOrder.GoodsDetail detail = list.get(i);
                            if (detail.isOpenDiscount()) {
                                long duration = detail.getDiscountDuration();
                                // An item already at 0 computes -1 here, matches neither branch
                                // and keeps its stored 0. The price swap below therefore runs only
                                // on the tick that reaches 0.
                                duration = duration - 1;

                                if (duration > 0) {
                                    detail.setDiscountDuration(duration);
                                    // Discounted items with no registered view, for example rows
                                    // not yet bound, still count down but display nothing.
                                    if (BasePayUiActivity.GoodsViewHolder.discountTimeViews.size() > tvi) {
                                        TextView tv = BasePayUiActivity.GoodsViewHolder.discountTimeViews.get(tvi);
                                        tv.setText("新用户限时折扣还有" + formatDuration(duration));
                                        // The text color alternates on every tick according to the
                                        // parity of the tick count `t`, which makes the label
                                        // flash.
                                        if (t % 2 == 0) {
                                            tv.setTextColor(getResources().getColor(R.color.md_red_900));
                                        } else {
                                            tv.setTextColor(getResources().getColor(R.color.white));
                                        }
                                        tvi++;
                                    }

                                } else if (duration == 0) {
                                    // Discount expired: swap back the prices and refresh the item
                                    detail.setDiscountDuration(duration);
                                    if (BasePayUiActivity.GoodsViewHolder.discountTimeViews.size() > tvi) {
                                        BasePayUiActivity.GoodsViewHolder.discountTimeViews.remove(tvi);
                                    }
                                    // After the swap, `getPrice` returns the former normal price.
                                    // `bindGoods` shows that value as the main amount when
                                    // `notifyItemChanged` rebinds row `i`, since list indexes
                                    // equal adapter positions.
                                    long tmp = detail.getNormalPrice();
                                    detail.setNormalPrice(detail.getPrice());
                                    detail.setPrice(tmp);
                                    goodsAdapter.notifyItemChanged(i);

                                }
                            }
                        }
                    }
                });
    }

    /**
     * Flattens the server's row-major string table into `VipRight` cells for a grid whose column
     * count comes from the first row. The other rows need that same length for positions to line
     * up as columns. A null or empty table returns early and leaves the table views as they were.
     */
    private void setupRightTable(PreOrder order) {
        String[][] rightTable = order.getRight();
        if (rightTable == null || rightTable.length == 0 || rightTable[0].length == 0) {
            return;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, rightTable[0].length);
        rvVipTable.setLayoutManager(gridLayoutManager);
        // 添加分割线样式
        GridDividerDecoration itemDecoration = new GridDividerDecoration(this);
        Drawable horizontalDivider = getResources().getDrawable(R.drawable.vip_right_divider);
        itemDecoration.setShowBorder(true);
        itemDecoration.setDividers(horizontalDivider, horizontalDivider);
        rvVipTable.addItemDecoration(itemDecoration);

        VipRightAdapter adapter = new VipRightAdapter(this);
        int index = 0;
        List<VipRight> rights = new ArrayList<>();
        for (int r = 0; r < rightTable.length; r++) {
            final String row[] = rightTable[r];
            // The header row counts as the same for every cell. For other rows, value cells are
            // marked the same only when all their value columns hold equal text, and
            // `VipRightAdapter` maps that flag to a different text color.
            boolean sameRow = r == 0 ? true : isSameRow(row);
            for (int c = 0; c < row.length; c++) {
                VipRight right = new VipRight();
                right.setIndex(index++);
                right.setText(row[c]);
                // Column 0 is the row label and is always flagged as the same, so only value
                // columns vary.
                if (c == 0) {
                    right.setSameRight(true);
                } else {
                    right.setSameRight(sameRow);
                }
                rights.add(right);
            }
        }
        adapter.setRights(rights, rightTable[0].length);
        rvVipTable.setAdapter(adapter);
        tvVipRight.setVisibility(rights.size() == 0 ? View.GONE : View.VISIBLE);
        rvVipTable.setVisibility(rights.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Compares every value column against `row[1]` and ignores the label in `row[0]`. Rows with at
     * most one cell count as the same. For example, {"A","x","x"} gives true and {"A","x","y"}
     * gives false.
     */
    private boolean isSameRow(String[] row) {
        if (row.length <= 1) {
            return true;
        }
        for (int i = 1; i < row.length; i++) {
            if (!row[1].equals(row[i])) {
                return false;
            }
        }
        return true;

    }

    /**
     * Banner image and background color are taken from the first goods item. They are applied only
     * when both are non-empty. The header then shows either the membership level and remaining
     * time, or the coin balance, chosen by `dismissDialogs()`. A null user shows a toast and
     * leaves the header texts unchanged.
     */
    private void bindUserStatus(PreOrder order) {
        mLayoutUserStatus.setVisibility(View.VISIBLE);

        if (order.getList() != null && order.getList().size() > 0) {
            PreOrder.GoodsDetail detail = order.getList().get(0);
            String banner = detail.getBanner();

            String color = detail.getBannerColor();
            if (!TextUtils.isEmpty(banner) && !TextUtils.isEmpty(color)) {
                Glide.with(BasePayUiActivity.this)
                        .load(ImageUtils.resolveUrl(banner))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(mIvBg);

                try {
                    // Accepts colors with or without a leading '#'. If the value cannot be parsed,
                    // the exception is only printed and the background stays as it was.
                    int c = Color.parseColor(color.startsWith("#") ? color : "#" + color);
                    mLayScrollBg.setBackgroundColor(c);

                } catch (Exception w) {
                    w.printStackTrace();
                }

            }
        }
        if (dismissDialogs()) {

            UserInfo user = order.getUser();
            if (user == null) {
                ToastUtils.showToast("用户信息为空");
                return;
            }
            mTvDescTitle.setText("您当前会籍：");

            String vipDesc = order.getUser().getVipLevelName();

            mTvDesc.setText(vipDesc);

            if (user.isVip()) {
                mTvDescNumber.setVisibility(View.VISIBLE);
                mTvDescNumber.setText(String.valueOf(order.getUser().getVipLevel()));
                long duration = user.getVipDuration();
                SpannableStringBuilder remainText = new SpannableStringBuilder();
                remainText.append("剩余");

                // Splits the remaining seconds into whole days, hours and minutes by subtracting
                // each unit in turn; leftover seconds are dropped. For example, 90061 s gives 1
                // day, 1 hour and 1 minute.
                long days = TimeUnit.SECONDS.toDays(duration);

                if (days > 0) {
                    duration -= TimeUnit.DAYS.toSeconds(days);
                }

                long hours = TimeUnit.SECONDS.toHours(duration);

                if (hours > 0) {
                    duration -= TimeUnit.HOURS.toSeconds(hours);
                }

                long minute = TimeUnit.SECONDS.toMinutes(duration);

                // Days appear only when positive, while hours and minutes are always shown, even
                // when they are 0.
                if (days > 0) {

                    SpannableString dayStr = new SpannableString(String.valueOf(days));
                    dayStr.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, dayStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    remainText.append(dayStr).append("天");
                }
                SpannableString hourStr = new SpannableString(String.valueOf(hours));
                hourStr.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, hourStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                remainText.append(hourStr).append("小时");
                SpannableString minuteStr = new SpannableString(String.valueOf(minute));
                minuteStr.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, minuteStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                remainText.append(minuteStr).append("分");
                mTvRemain.setText(remainText);
                mTvRemain.setVisibility(View.VISIBLE);
            } else {
                mTvDescNumber.setVisibility(View.GONE);
                mTvRemain.setVisibility(View.GONE);
            }
            mTvMemo.setText(order.getUserMemo());

        } else {
            UserInfo user = order.getUser();
            if (user == null) {
                ToastUtils.showToast("用户信息为空");
                return;
            }
            mTvDescTitle.setText("你当前金币数：");
            // The coin page shows the balance in the same text view that the VIP page uses for the
            // level name.
            mTvDesc.setText(String.valueOf(user.getBalance()));
            mTvDescNumber.setVisibility(View.GONE);
            mTvDescNumber.setVisibility(View.GONE);
            mTvRemain.setVisibility(View.GONE);
            mTvMemo.setText(order.getUserMemo());
        }
    }

    /**
     * Formats a number of seconds as hours, minutes and seconds with no day unit, so hours can
     * exceed 23. For example, 3725 s gives 1 hour, 2 minutes and 5 seconds. `Locale.CHINA` only
     * fixes the digit formatting.
     */
    private static String formatDuration(long duration) {
        long hours = TimeUnit.SECONDS.toHours(duration);
        if (hours > 0) {
            duration -= TimeUnit.HOURS.toSeconds(hours);
        }
        long minute = TimeUnit.SECONDS.toMinutes(duration);
        long sec = 0;
        if (minute > 0) {
            sec = TimeUnit.MINUTES.toSeconds(minute);
            duration = duration - sec;
        }
        return String.format(Locale.CHINA, "%d小时%d分钟%d秒", hours, minute, duration);
    }

    /**
     * True only when getPayType() is "vip". It selects the VIP or coin wording and layout across
     * the screen.
     */
    private boolean dismissDialogs() {
        return "vip".equals(getPayType());
    }

    /**
     * One goods row. Clicks on the whole row and on the buy button both carry the item and its
     * index as view tags, and `onClick` forwards them to the listener supplied by the adapter.
     */
    static class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tv_category)
        TextView mTvCategory;
        @BindView(R.id.tv_amount)
        TextView mTvAmount;
        @BindView(R.id.tv_origin_amount)
        TextView mTvOriginAmount;
        @BindView(R.id.tv_discount_rest_time)
        TextView mTvDiscountRestTime;

        @BindView(R.id.tv_desc)
        TextView mTvDesc;
        @BindView(R.id.tv_duration)
        TextView mTvDuration;
        @BindView(R.id.tv_submit)
        TextView mTvSubmit;
        @BindView(R.id.tv_momo)
        TextView mTvMomo;

        @BindView(R.id.ll_item_layout)
        LinearLayout mLlItemLayout;

        // Countdown views of discounted goods, updated by the discount timer
        static private List<TextView> discountTimeViews = new ArrayList<>();

        /**
         * Invoked for ordinary clicks from `onClick`; `ItemLongClickListener` is only the callback
         * type used.
         */
        final ItemLongClickListener<PreOrder.GoodsDetail> listener;

        /**
         * Receives `getPayType()` from the adapter.
         */
        String pageType;

        GoodsViewHolder(View itemView, String pageType, final ItemLongClickListener<PreOrder.GoodsDetail> listener) {
            super(itemView);
            this.listener = listener;

            // ButterKnife locates the generated `GoodsViewHolder_ViewBinding` to fill the
            // `@BindView` fields from `itemView`.
            ButterKnife.bind(this, itemView);

            this.pageType = pageType;

        }

        /**
         * A category header is shown for the first item and wherever the level differs from the
         * previous item's level, so goods are expected to arrive grouped by level. For example,
         * levels 1, 1, 2 show headers on rows 0 and 2 only.
         */
        void bindGoods(PreOrder.GoodsDetail item, PreOrder.GoodsDetail lastItem, long index) {
            int level = item.getLevel();
            int curLevel = level;
            String categoryName = "";
            boolean showCategory = false;
            if (lastItem == null) {
                showCategory = true;
                categoryName = item.getLevelName();
            } else {
                int lastLevel = lastItem.getLevel();
                if (lastLevel == curLevel) {
                    showCategory = false;
                } else {
                    categoryName = item.getLevelName();
                    showCategory = true;
                }
            }

            mTvCategory.setVisibility(showCategory ? View.VISIBLE : View.GONE);
            if (showCategory) {
                mTvCategory.setText(categoryName);
            }
            if ("vip".equals(pageType)) {
                mTvSubmit.setText("立即购买");
            } else {
                mTvSubmit.setText("立即购买");
            }
            // Discounted rows get the highlighted background, a struck-through second price and
            // the countdown label.
            if (item.isOpenDiscount()) {
                mLlItemLayout.setBackground(ResourceUtils.getDrawableCompat(R.drawable.bg_pay_top));
                mTvOriginAmount.setVisibility(View.VISIBLE);
                mTvOriginAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mTvOriginAmount.getPaint().setAntiAlias(true);
                mTvDiscountRestTime.setVisibility(View.VISIBLE);
                mTvDesc.setTextColor(Color.parseColor("#fa6400"));
                long duration = item.getDiscountDuration();
                if (duration > 0) {
                    // The `contains` check keeps a rebound holder from registering the same
                    // TextView twice and shifting the countdown's view order.
                    if (!discountTimeViews.contains(mTvDiscountRestTime)) {
                        discountTimeViews.add(mTvDiscountRestTime);
                    }
                    // Formatted from cents in the same way as the main price.
                    mTvOriginAmount.setText("原价：￥" + PriceFormat.formatCents(item.getNormalPrice(), false));
                    mTvDiscountRestTime.setText("新用户限时折扣还有" + formatDuration(item.getDiscountDuration()));
                } else {
                    mTvOriginAmount.setText("折扣价：￥" + PriceFormat.formatCents(item.getNormalPrice(), false));
                    mTvDiscountRestTime.setText("限时优惠已过期");
                }
            } else {
                mLlItemLayout.setBackground(ResourceUtils.getDrawableCompat(R.drawable.bg_pay_goods_item));
                mTvOriginAmount.setVisibility(View.GONE);
                mTvDiscountRestTime.setVisibility(View.GONE);
                mTvDesc.setTextColor(Color.parseColor("#f9c761"));
            }

            // The main amount always uses `getPrice`, which the countdown swaps with the normal
            // price when a discount expires.
            mTvAmount.setText(String.format("¥%s", PriceFormat.formatCents(item.getPrice(), false)));
            mTvDesc.setText(item.getMemo());

            mTvDuration.setText(item.getTitle());
            mTvMomo.setText(item.getLabel());
            itemView.setOnClickListener(this);
            // `index` is stored as a `Long` through autoboxing of the `long` parameter, which
            // matches the `instanceof Long` check in `onClick`.
            itemView.setTag(R.id.tag2, item);
            itemView.setTag(R.id.tag1, index);

            mTvSubmit.setOnClickListener(this);
            mTvSubmit.setTag(R.id.tag2, item);
            mTvSubmit.setTag(R.id.tag1, index);

        }

        @Override
        public void onClick(View v) {
            Object obj = v.getTag(R.id.tag2);
            Object obj2 = v.getTag(R.id.tag1);
            // Both tags must be present with the expected types; otherwise the click is ignored.
            if (obj instanceof PreOrder.GoodsDetail && obj2 instanceof Long) {
                listener.onLongClick((PreOrder.GoodsDetail) obj, (long) obj2, v);
            }
        }
    }

    /**
     * Clears the registered countdown views before building a new adapter, because the old entries
     * belong to holders of the previous list.
     */
    private void setupGoodsList(final List<PreOrder.GoodsDetail> goods) {

        mRvList.setLayoutManager(new LinearLayoutManager(this));
        BasePayUiActivity.GoodsViewHolder.discountTimeViews.clear();
        goodsAdapter = new RecyclerView.Adapter<BasePayUiActivity.GoodsViewHolder>() {

            @Override
            public void onBindViewHolder(BasePayUiActivity.GoodsViewHolder holder, int position) {
                PreOrder.GoodsDetail lastItem = null;
                // The previous item is passed so `bindGoods` can decide whether this row starts a
                // new level group.
                if (position == 0) {
                    lastItem = null;
                } else {
                    lastItem = goods.get(position - 1);
                }
                holder.bindGoods(goods.get(position), lastItem, position);
            }

            @Override
            public BasePayUiActivity.GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(R.layout.item_pay_goods, parent, false);
                // Each holder receives the page type and a listener that forwards goods clicks to
                // `onGoodsClicked`.
                return new BasePayUiActivity.GoodsViewHolder(view, getPayType(), new ItemLongClickListener<PreOrder.GoodsDetail>() {
                    @Override
                    public void onLongClick(PreOrder.GoodsDetail obj, long index, View clickedView) {
                        onGoodsClicked(obj, index, view);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return goods.size();
            }
        };

        mRvList.setAdapter(goodsAdapter);
        mRvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
                outRect.top = ResourceUtils.dpToPx(getContext(), 10.0F);
                if (parent.getAdapter() != null) {
                    if (position == parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = outRect.top;
                    }
                }
            }
        });
    }
}
