/*
 * Shows one ad in detail: a header with its title, cover and first category above a list of
 * content blocks. start() passes an AdSimpleItem in the intent. createPresenter reads it back and
 * builds an AdDetailPresenter from its id, and onCreate fills the header from the same item. The
 * list adapter takes its rows from the presenter's items and picks a holder per row by content
 * type (image, text or material), falling back to text. Material rows open their URL in another
 * app, and apk rows first report a download to the presenter.
 */
package com.quaranix.valvivel.home.ad.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.appbar.AppBarLayout;
import com.quaranix.valvivel.base.list.AdListFragment;
import com.quaranix.valvivel.contract.AdContract;
import com.quaranix.valvivel.data.bean.AdCategory;
import com.quaranix.valvivel.data.bean.ad.AdContent;
import com.quaranix.valvivel.data.bean.ad.AdContentImage;
import com.quaranix.valvivel.data.bean.ad.AdContentMaterial;
import com.quaranix.valvivel.data.bean.ad.AdContentText;
import com.quaranix.valvivel.data.bean.ad.AdSimpleItem;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.utils.ResourceUtils;
import com.quaranix.valvivel.utils.ToastUtils;
import com.quaranix.valvivel.widget.RoundImageView;

public class XAdDetailActivity extends AdListFragment implements AdContract.AdView {
    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it; any exception, such as no app
     * accepting the Uri, is printed and shown as a failure toast instead of reaching the caller.
     */
    public static void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("打开失败");
        }
    }

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.iv_cover)
    ImageView mIvCover;
    @BindView(R.id.tv_ad_title)
    TextView mTvAdTitle;
    @BindView(R.id.tv_category)
    TextView mTvCategory;
    @BindView(R.id.layHeader)
    FrameLayout mLayHeader;
    @BindView(R.id.layAppbar)
    AppBarLayout mLayAppbar;
    @BindView(R.id.rv_list)
    RecyclerView mRvList;
    /**
     * Set from the intent in createPresenter and read by populateHeader; it is null until
     * createPresenter runs.
     */
    private AdSimpleItem item;
    @BindView(R.id.states_root)
    FrameLayout mStatesRoot;

    protected AdContract.AdPresenter<AdContent> createPresenter() {
        // The intent must carry the "ad" extra that start() puts; without it item is null and
        // item.getId() throws.
        item = getIntent().getParcelableExtra("ad");
        AdDetailPresenter adDetailPresenter = new AdDetailPresenter(item.getId());
        return adDetailPresenter;
    }

    public static void start(Context context, AdSimpleItem item) {
        Intent intent = new Intent(context, XAdDetailActivity.class);
        // Stored under the same "ad" key that createPresenter reads; AdSimpleItem goes in as a
        // Parcelable.
        intent.putExtra("ad", item);
        context.startActivity(intent);
    }

    @Override
    protected void setupStatusBar() {
        // Dark status bar text is used unless the night theme is on. init applies the settings, so
        // it stays last.
        immersionBar.transparentStatusBar();
        immersionBar.statusBarDarkFont(!isNightTheme());
        immersionBar.init();
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        // Every row gets a 16dp top gap, converted to pixels, and the last row gets the same gap
        // at the bottom. With three rows only position 2 matches getItemCount() - 1, so only that
        // row gets the bottom gap.
        recyclerView2.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                outRect.top = ResourceUtils.dpToPx(getContext(), 16.0F);
                if (parent.getAdapter() != null
                        && itemPosition == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = outRect.top;
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is filled after the base onCreate; if item is still null, the header is left
        // as laid out.
        populateHeader();
    }

    private void populateHeader() {
        if (item != null) {
            mTvAdTitle.setText(item.getTitle());
            ImageUtils.loadImage(mIvCover, item.getCover());
            mIvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Only the first category is shown; a null or empty list hides the label rather than
            // leaving stale text.
            if (item.getCategory() != null && item.getCategory().size() > 0) {
                // The elements are cast, so getCategory() must hold AdCategory objects.
                String categoryTitle = ((AdCategory) item.getCategory().get(0)).getTitle();
                mTvCategory.setText(categoryTitle);
                mTvCategory.setVisibility(View.VISIBLE);
            } else {
                mTvCategory.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSecondaryClick() {
        super.onSecondaryClick();
        // After the base handling, ButterKnife binds the @BindView fields of this activity against
        // its content view.
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_detail;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public RecyclerView.Adapter setupToolbar() {
        // The adapter is created once and kept in adapter2; later calls return the same instance.
        if (adapter2 == null) {
            adapter2 = new RecyclerView.Adapter() {

                public XAdDetailActivity.BaseHolder createHolder(ViewGroup parent, int viewType) {
                    LayoutInflater from = LayoutInflater.from(XAdDetailActivity.this);
                    // The type is compared against the hash codes that getItemViewType returns:
                    // "material" yields "material".hashCode() and so a VHMaterial. Any unmatched
                    // type gets the text layout.
                    if (viewType == "image".hashCode()) {
                        return new XAdDetailActivity.VHImage(from.inflate(R.layout.item_adcontent_image, parent, false));
                    } else if (viewType == "text".hashCode()) {
                        return new XAdDetailActivity.VHText(from.inflate(R.layout.item_adcontent_text, parent, false));
                    } else if (viewType == "material".hashCode()) {
                        // Material rows get this activity as the Context for opening URLs and the
                        // presenter for reporting downloads.
                        return new XAdDetailActivity.VHMaterial(from.inflate(R.layout.item_adcontent_material, parent, false), XAdDetailActivity.this, (AdContract.AdPresenter) presenter);
                    } else {
                        return new XAdDetailActivity.VHText(from.inflate(R.layout.item_adcontent_text, parent, false));
                    }
                }

                // The view type is the hash code of the content's type name
                @Override
                public int getItemViewType(int position) {
                    AdContent item = (AdContent) ((AdContract.AdPresenter) presenter).getItems().get(position);
                    return item.getType().hashCode();
                }

                public void bindHolder(XAdDetailActivity.BaseHolder holder, int position) {
                    // Each holder's bind gets the item at the same position, unchecked through the
                    // raw type; the holder chosen in createHolder decides which content subclass
                    // it expects.
                    holder.bind(((AdContract.AdPresenter) presenter).getItems().get(position));
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createHolder(parent, viewType);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    bindHolder((XAdDetailActivity.BaseHolder) holder, position);
                }

                @Override
                public int getItemCount() {
                    // The count is read from the presenter on every call, so the adapter reflects
                    // the presenter's current list once notified.
                    return ((AdContract.AdPresenter<AdContent>) presenter).getItems().size();
                }
            };
        }
        return adapter2;
    }

    /**
     * Common parent for the row holders, so the adapter can call bind without knowing which
     * subtype it has.
     */
    static abstract class BaseHolder<T> extends RecyclerView.ViewHolder implements Binder<T> {

        BaseHolder(View itemView) {
            super(itemView);
        }
    }

    static class VHImage extends XAdDetailActivity.BaseHolder<AdContentImage> {
        @BindView(R.id.iv_image)
        ImageView mIvImage;

        VHImage(View itemView) {
            super(itemView);
            // Resolves mIvImage through the generated VHImage binding; a row without iv_image
            // throws here.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(AdContentImage adContentImage) {
            bindImage(adContentImage);
        }

        public void bindImage(AdContentImage adContentImage) {
            // The image source is the URI inside the item's content.
            ImageUtils.loadImage(mIvImage, adContentImage.getContent().getUri());
        }
    }

    static class VHText extends XAdDetailActivity.BaseHolder<AdContentText> {
        @BindView(R.id.tv_text)
        TextView mTvText;

        VHText(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindText(AdContentText adContentText) {
            mTvText.setText(adContentText.getContent().getText());
        }

        @Override
        public void bind(AdContentText adContentText) {
            bindText(adContentText);
        }
    }

    static class VHMaterial extends XAdDetailActivity.BaseHolder<AdContentMaterial> {
        @BindView(R.id.bt_download)
        TextView mBtDownload;
        @BindView(R.id.icon)
        RoundImageView mIcon;
        @BindView(R.id.tv_momo)
        TextView mTvMomo;
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        final Context context;
        final AdContract.AdPresenter presenter;

        VHMaterial(View itemView, Context context, AdContract.AdPresenter presenter) {
            super(itemView);
            this.presenter = presenter;
            ButterKnife.bind(this, itemView);
            this.context = context;
        }

        @Override
        public void bind(AdContentMaterial adContentMaterial) {
            bindMaterial(adContentMaterial);
        }

        public void bindMaterial(AdContentMaterial adContentMaterial) {
            AdContentMaterial.AdContentMaterialSub content = adContentMaterial.getContent();
            // Holders are recycled, so each branch sets both the button's visibility and the row's
            // click listener, replacing whatever an earlier binding left.
            if ("apk".equals(content.getType())) {
                mBtDownload.setVisibility(View.VISIBLE);
                (this.itemView).setOnClickListener(null);
                mBtDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the download start to the presenter with the ad id, converted to
                        // Long, and this content's id, then opens the content URL.
                        presenter.loadAd(Long.valueOf(presenter.getAdId()), adContentMaterial.getContent().getId(), "startDownload");
                        adContentMaterial.getContent().getPackageName();
                        openUrl(context, content.getUrl());
                    }
                });
            } else {
                // Non-apk rows have no button, and tapping anywhere on the row opens the URL.
                mBtDownload.setVisibility(View.GONE);
                (this.itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(context, content.getUrl());
                    }
                });
            }
            ImageUtils.loadImage(mIcon, content.getCover());
            mTvTitle.setText(content.getTitle());
            mTvMomo.setText(content.getMemo());
        }
    }

    /**
     * Lets each holder take its own content type in bind.
     */
    private interface Binder<T> {
        public void bind(T item);
    }

}
