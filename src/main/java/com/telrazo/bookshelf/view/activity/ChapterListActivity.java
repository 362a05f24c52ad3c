package com.telrazo.bookshelf.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.hwangjr.rxbus.RxBus;
import com.quaranix.valvivel.base.BaseActivity;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.OpenChapterBean;
import com.telrazo.mvp.CacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue of the book a reader shows. Tapping a chapter posts "skipToChapter" to the reader
 * and closes the list.
 */
public class ChapterListActivity extends BaseActivity {

    private BookShelfBean bookShelf;
    private List<BookChapterBean> chapters = new ArrayList<>();

    /**
     * The book and the chapters travel through CacheManager under keys carried in the intent.
     */
    public static void start(Context context, BookShelfBean bookShelf, List<BookChapterBean> chapters) {
        String key = String.valueOf(System.currentTimeMillis());
        CacheManager.getInstance().put("chapterBook" + key, bookShelf);
        CacheManager.getInstance().put("chapterList" + key, new ArrayList<>(chapters));
        Intent intent = new Intent(context, ChapterListActivity.class);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chapter_list;
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setupExtras() {
        String key = getIntent().getStringExtra("key");
        Object book = CacheManager.getInstance().get("chapterBook" + key);
        Object list = CacheManager.getInstance().get("chapterList" + key);
        if (book instanceof BookShelfBean) {
            bookShelf = (BookShelfBean) book;
        }
        if (list instanceof List) {
            chapters = (List<BookChapterBean>) list;
        }
    }

    @Override
    protected void initViews() {
        if (bookShelf != null && bookShelf.getBookInfoBean() != null) {
            setTitle(bookShelf.getBookInfoBean().getName());
        }
        RecyclerView recyclerView = findViewById(R.id.rv_chapter_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ChapterListAdapter());
        int current = bookShelf == null ? 0 : bookShelf.getDurChapter();
        if (current > 0 && current < chapters.size()) {
            layoutManager.scrollToPositionWithOffset(current, 0);
        }
    }

    private void onChapterClick(int position) {
        RxBus.get().post("skipToChapter", new OpenChapterBean(chapters.get(position).getDurChapterIndex(), 0));
        finish();
    }

    private class ChapterListAdapter extends RecyclerView.Adapter<ChapterHolder> {
        @NonNull
        @Override
        public ChapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChapterHolder holder, int position) {
            BookChapterBean chapter = chapters.get(position);
            holder.tvName.setText(chapter.getDurChapterName());
            boolean current = bookShelf != null && bookShelf.getDurChapter() == chapter.getDurChapterIndex();
            holder.tvName.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
            holder.itemView.setOnClickListener(v -> onChapterClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return chapters.size();
        }
    }

    private static class ChapterHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        ChapterHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_chapter_name);
        }
    }
}
