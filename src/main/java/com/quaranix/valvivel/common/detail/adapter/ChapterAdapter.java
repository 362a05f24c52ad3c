/*
 * Shows a book's chapters in a RecyclerView, one row per BookChapterBean, with the title greyed
 * once the chapter is marked read. setChapters replaces the adapter's own list and redraws every
 * row. Taps on a row pass the chapter and its position to the listener set through
 * setOnItemClickListener, if there is one.
 */
package com.quaranix.valvivel.common.detail.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.quaranix.valvivel.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节目录列表适配器
 */
public class ChapterAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Owned by the adapter: setChapters copies entries into it instead of keeping the caller's
     * list.
     */
    private List<BookChapterBean> chapters = new ArrayList<>();
    private ItemClickListener<BookChapterBean> listener;

    public ChapterAdapter(Activity activity) {
        this.activity = activity;
        this.chapters = new ArrayList<>();
    }

    /**
     * Returns the live internal list, so changes made through it are not followed by
     * notifyDataSetChanged.
     */
    public List<BookChapterBean> getChapters() {
        return chapters;
    }

    /**
     * Clears and then copies, so an empty list empties the view. A full refresh follows because
     * rows are not compared one by one.
     */
    public void setChapters(List<BookChapterBean> chapters) {
        this.chapters.clear();
        this.chapters.addAll(chapters);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<BookChapterBean> listener) {
        this.listener = listener;
    }

    @Override
    public ChapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChapterHolder(parent, viewType);
    }

    public ChapterHolder createChapterHolder(ViewGroup parent, int viewType) {
        return new ChapterHolder(
                activity.getLayoutInflater()
                        .inflate(R.layout.item_x_book_detail, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindChapter((ChapterHolder) holder, position);
    }

    /**
     * Read chapters (isHasRead true) get the shallow text colour and unread ones black. Both
     * colours are set on every bind because a recycled holder keeps the colour of its previous
     * row.
     */
    public void bindChapter(ChapterHolder holder, final int position) {

        holder.title.setText(chapters.get(position).getDurChapterName());

        int fontColor = activity.getResources().getColor(R.color.text_color_black);
        int shallowColor = activity.getResources().getColor(R.color.text_color_shallow);
        holder.title.setTextColor(chapters.get(position).isHasRead() ? shallowColor : fontColor);

        holder.container.setOnClickListener(view -> handleItemClick(position, view));
    }

    /**
     * With no listener set, a tap does nothing.
     */
    private void handleItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemClick(chapters.get(position), position, view);
        }
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    static class ChapterHolder extends RecyclerView.ViewHolder {
        TextView title;
        ConstraintLayout container;

        public ChapterHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_chapter_title);
            container = itemView.findViewById(R.id.chapter_container);
        }
    }
}
