/*
 * Shows a mixed list. Each TwoDataBean entry, a book source paired with a kind index, becomes a
 * section title row. Each SearchBookBean becomes a cover card or a web post row depending on its
 * type. Item types are 1 for titles, 2 for TEXT, 3 for CARTOON, 4 for VIDEO, 5 for WEB and 6 for
 * LIVE, and 5 is the only type with its own web row layout. The footer is always enabled through
 * super(true), and its end text names the channel for bookType. Taps are forwarded to the
 * ItemClickListener, and tapped web posts are stored as watched and shown dimmed.
 */
package com.quaranix.valvivel.home.recommend.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.TwoDataBean;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.quaranix.valvivel.utils.StringUtils;
import com.telrazo.bookshelf.view.adapter.ColorUtils;
import com.quaranix.valvivel.data.find.FindKindCache;
import com.quaranix.valvivel.listener.ItemClickListener;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.utils.ResourceUtils;

import java.util.List;

public class RecommendAdapter extends LoadMoreAdapter {
    private Activity activity;
    private ItemClickListener<Object> itemClickListener;
    private List<?> items;
    /**
     * An empty default matches no channel in getEndText, which then falls back to the base end
     * text.
     */
    private String bookType = "";
    private int displayMode = 2;//类型内推荐封面展示//1为小封面,2为大封面

    public RecommendAdapter(Activity activity) {
        super(true);
        this.activity = activity;
    }

    public RecommendAdapter(Activity activity, String str) {
        super(true);
        this.activity = activity;
        this.bookType = str;
    }

    public void setDisplayMode(int mode){
        this.displayMode = mode;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup viewGroup, int i) {
        // Type 1 gets the title layout and type 5 the web post layout. Types 2, 3, 4 and 6 all
        // share the cover card layout.
        if (i == 1) {
            return new SourceTitleHolder(activity.getLayoutInflater().inflate(R.layout.item_x_recommend_title, viewGroup, false));
        } else if (i == 5) {
            return new WebBookHolder(activity.getLayoutInflater().inflate(R.layout.item_x_search_book_web, viewGroup, false));
        } else {
            return new BookHolder(activity.getLayoutInflater().inflate(R.layout.item_x_recommend_content, viewGroup, false));
        }
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int itemType = getContentItemType(position);
        if (itemType == 1) {
            SourceTitleHolder titleHolder = (SourceTitleHolder) viewHolder;
            TwoDataBean bean = (TwoDataBean)items.get(position);
            final BookSourceBean sourceBean = (BookSourceBean) bean.getData1();
            Integer kindPos = (Integer) bean.getData2();
            // The kind name is looked up from the source and its kind index. When it is non-empty
            // only its first kind name is shown; otherwise the source's display name is used.
            String kindName = FindKindCache.KindNameParser.getInstance().getKindName(sourceBean, kindPos);
            if (!TextUtils.isEmpty(kindName)) {
                kindName = FindKindCache.KindNameParser.getFirstKindName(kindName);
                titleHolder.sourceName.setText(kindName);
            } else {
                titleHolder.sourceName.setText(sourceBean.getBookSourceName());
            }
            // Both taps send the same bean, position and view to the listener, which can tell them
            // apart only by the view passed in.
            titleHolder.sourceName.setOnClickListener((v) -> {
                onSourceMoreClick(bean,position,v);
            });
            titleHolder.moreLayout.setOnClickListener((v) -> {
                onSourceClick(bean,position,v);
            });
            // WEB sources get fixed padding of 12, 12, 4 and 0 dp. Other sources get the padding
            // captured when the holder was created, so a recycled holder never keeps WEB padding.
            if("WEB".equals(sourceBean.getBookSourceType())){
                int l = ResourceUtils.dpToPx(activity,12);
                int t = ResourceUtils.dpToPx(activity,12);
                int r = ResourceUtils.dpToPx(activity,4);
                int b = ResourceUtils.dpToPx(activity,0);
                titleHolder.itemView.setPadding(l,t,r,b);
            } else {
                titleHolder.itemView.setPadding(titleHolder.padL, titleHolder.padT, titleHolder.padR, titleHolder.padB);
            }
        }else if(itemType == 5){
            WebBookHolder holder = (WebBookHolder) viewHolder;
            SearchBookBean searchResultBean = (SearchBookBean) items.get(position);
            String author = searchResultBean.getAuthor();
            holder.itemView.setOnClickListener((v) -> {
                onWebBookClick(holder,searchResultBean,position,v);
            });
            holder.nameText.setText(searchResultBean.getName());
            // On API 23 and later a watched post gets a translucent foreground, and below that its
            // name text turns the divider colour. Both are set on every bind so recycled rows are
            // reset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.itemView.setForeground(AppPrefs.isPostWatched(searchResultBean.getNoteUrl()) ? new ColorDrawable(ColorUtils.withAlpha(120, activity.getResources().getColor(R.color.divider_color))) : null);
            } else {
                holder.nameText.setTextColor(AppPrefs.isPostWatched(searchResultBean.getNoteUrl()) ? activity.getResources().getColor(R.color.divider_color) : activity.getResources().getColor(R.color.text_color_gray));
            }
            holder.vipIcon.setVisibility(View.GONE);
            // Type 5 is only ever given to WEB items, so this branch runs for every row bound
            // here.
            if ("WEB".equals(searchResultBean.getType())) {
                if (StringUtils.isBlank(author)) {
                    holder.authorText.setText("暂无作者信息");
                } else {
                    holder.authorText.setText(author);
                }
                String time = searchResultBean.getLastChapter();
                if (!TextUtils.isEmpty(time)) {
                    holder.timeText.setText(time);
                    holder.timeText.setVisibility(View.VISIBLE);
                } else {
                    holder.timeText.setVisibility(View.GONE);
                }
            }
        }else {

            SearchBookBean item = (SearchBookBean) items.get(position);
            BookHolder holder = (BookHolder) viewHolder;
            boolean isLiveData = itemType == 6;//是否直播类型
            // Example: a LIVE item, or a VIDEO item with displayMode 2, gets a 250 dp cover. A
            // VIDEO item with mode 1, and every TEXT or CARTOON item, gets 150 dp. The height is
            // set on every bind because holders are recycled across types 2, 3, 4 and 6.
            if(isLiveData || (itemType == 4 && displayMode==2)){//直播，或影视且封面选择是2时，为大封面
                //设置封面大小
                holder.coverLayout.getLayoutParams().height = ResourceUtils.dpToPx(AppContext.context,250);
            }else {
                //其余使用小封面
                holder.coverLayout.getLayoutParams().height = ResourceUtils.dpToPx(AppContext.context,150);
            }
            holder.liveLayout.setVisibility(isLiveData?View.VISIBLE:View.GONE);
            String bookSourceTag = item.getTag();
            if(!TextUtils.isEmpty(bookSourceTag)){
                BookSourceBean bookSourceBean = BookSourceManager.getBookSourceByUrl(bookSourceTag);
                if(bookSourceBean != null){
                    bookSourceBean.getIsLimitVip();
                    holder.vipBadge.setVisibility(View.GONE);
                }
            }

            holder.itemView.setOnClickListener((v) -> {
                onBookClick(item,position,v);
            });

            ImageUtils.loadImageOrDefault(holder.coverImage,item.getCoverUrl(),item.getType());
            // Non-VIDEO items show the update text here, but the block below may hide it again.
            if("VIDEO".equals(item.getType())){
                holder.playIcon.setVisibility(View.VISIBLE);
            }else {
                holder.playIcon.setVisibility(View.GONE);
                holder.updateText.setVisibility(View.VISIBLE);
            }
            if("LIVE".equals(item.getType())){
                holder.titleText.setVisibility(View.GONE);
            }else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(item.getName());
            }
            String time = item.getLastChapter();
            // This runs last and decides whether the update line is visible: it is hidden for a
            // blank last chapter or any LIVE item.
            if(StringUtils.isBlank(time) || "LIVE".equals(item.getType())){
                holder.updateText.setVisibility(View.GONE);
            }else {
                holder.updateText.setText(time);
                holder.updateText.setVisibility(View.VISIBLE);
            }

        }

    }

    private void onSourceMoreClick(TwoDataBean bean,int position,View view) {
        this.itemClickListener.onItemClick(bean,position,view);
    }

    private void onSourceClick(TwoDataBean bean,int position,View view){
        this.itemClickListener.onItemClick(bean,position,view);
    }

    /**
     * Acts only when a listener is set. It dims the row at once and stores the noteUrl as watched,
     * so later binds keep the row dimmed, and then forwards the tap.
     */
    private void onWebBookClick(WebBookHolder holder,SearchBookBean searchResultBean,int position,View view){
        if (this.itemClickListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.itemView.setForeground(new ColorDrawable(ColorUtils.withAlpha(120, activity.getResources().getColor(R.color.divider_color))));
            } else {
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.divider_color));
            }
            AppPrefs.addWatchedPost(searchResultBean.getNoteUrl());
            itemClickListener.onItemClick(searchResultBean,position,view);
        }
    }

    private void onBookClick(SearchBookBean item,int position,View view){
        if (this.itemClickListener != null) {
            itemClickListener.onItemClick(item,position,view);
        }
    }

    /**
     * The book type is first mapped to a small code and the code then selects a channel name.
     * Example: VIDEO gives code 2, and the result is the format string filled with that channel's
     * name. An empty or unlisted type leaves the initial code, which matches no branch, so the
     * base end text is returned.
     */
    @Override
    protected String getEndText() {
        String bookTypeName = "";
        String bookType = this.bookType;
        char c = 65535;
        switch (bookType) {
            case "WEB":
                c = 3;
                break;
            case "LIVE":
                c = 4;
                break;
            case "TEXT":
                c = 0;
                break;
            case "VIDEO":
                c = 2;
                break;
            case "CARTOON":
                c = 1;
                break;
        }
        if (c == 0) {
            bookTypeName = "小说";
        } else if (c == 1) {
            bookTypeName = "漫画";
        } else if (c == 2) {
            bookTypeName = "影视";
        } else if (c == 3) {
            bookTypeName = "帖子";
        } else if (c == 4) {
            bookTypeName = "直播";
        }
        if (bookTypeName.isEmpty()) {
            return super.getEndText();
        }
        return String.format("查看全部%s频道", bookTypeName);
    }

    @Override
    public int getContentItemType(int i) {
        // Positions at or beyond the item list, and any item that is not a SearchBookBean, give
        // type 1. A SearchBookBean maps TEXT to 2, CARTOON to 3, VIDEO to 4, WEB to 5 and LIVE to
        // 6, and an unlisted type also gives 1.
        if (i < this.items.size()) {
            Object item = this.items.get(i);
            if (item instanceof SearchBookBean) {
                String type = ((SearchBookBean) item).getType();
                char c = 65535;
                switch (type) {
                    case "WEB":
                        c = 3;
                        break;
                    case "LIVE":
                        c = 4;
                        break;
                    case "TEXT":
                        c = 0;
                        break;
                    case "VIDEO":
                        c = 2;
                        break;
                    case "CARTOON":
                        c = 1;
                        break;
                }
                if (c == 0) {
                    return 2;
                }
                if (c == 1) {
                    return 3;
                }
                if (c == 2) {
                    return 4;
                }
                if (c == 3) {
                    return 5;
                }
                if (c == 4) {
                    return 6;
                }
            }
        }
        return 1;
    }

    @Override
    public int getContentCount() {
        // items must be set through setItems before the adapter is asked for its count.
        return this.items.size();
    }

    /**
     * The given list is stored as is and no notify call is made, so the caller has to trigger the
     * refresh.
     */
    public void setItems(List<?> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener<Object> listener) {
        this.itemClickListener = listener;
    }

    static class SourceTitleHolder extends RecyclerView.ViewHolder {
        TextView sourceName;
        FrameLayout moreLayout;
        /**
         * Padding read from the inflated layout. For non-WEB sources it is restored on each bind,
         * because WEB title rows change the padding.
         */
        int padL, padT, padR, padB;
        public SourceTitleHolder(View itemView) {
            super(itemView);
            this.padL = itemView.getPaddingLeft();
            this.padT = itemView.getPaddingTop();
            this.padR = itemView.getPaddingRight();
            this.padB = itemView.getPaddingBottom();
            this.sourceName = itemView.findViewById(R.id.tv_source_name);
            this.moreLayout = itemView.findViewById(R.id.fl_source_more);
        }
    }

    static class WebBookHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView vipIcon;
        TextView timeText;
        TextView authorText;

        public WebBookHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.tv_name);
            this.vipIcon = view.findViewById(R.id.iv_vip);
            this.timeText = view.findViewById(R.id.tv_time);
            this.authorText = view.findViewById(R.id.tv_author);
        }
    }


    static class BookHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        TextView titleText;
        TextView updateText;
        ImageView vipBadge; //vip标识

        ImageView playIcon; //影视播放标识

        View liveLayout; //直播时父布局
        View coverLayout; //封面图父布局


        public BookHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.cover);
            titleText = view.findViewById(R.id.title);
            updateText = view.findViewById(R.id.update_chapter);
            vipBadge = view.findViewById(R.id.iv_vip);
            playIcon = view.findViewById(R.id.iv_play);
            liveLayout = view.findViewById(R.id.layout_live);
            coverLayout= view.findViewById(R.id.cover_layout);
        }
    }
}
