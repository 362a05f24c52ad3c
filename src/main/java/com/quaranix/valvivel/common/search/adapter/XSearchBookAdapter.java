/*
 * Shows search results as book rows in a refreshable list and merges result batches arriving from
 * several sources. books holds the rows on screen, while mergedBooks is the list the next merge
 * starts from. mergeData works on a copy under the adapter's lock, saves the incoming batch to the
 * database on a background thread, and posts the merged list to the UI thread, where replaceData
 * makes it the displayed list. Books with equal name and author are folded into one entry by
 * adding the new source tag to the existing one. New books whose name equals the keyword go after
 * the leading name matches, author matches go after name or author matches, and the rest go at the
 * end.
 */
package com.quaranix.valvivel.common.search.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.bean.BookKindBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.widget.CoverImageView;
import com.telrazo.bookshelf.widget.recycler.refresh.BaseRefreshAdapter;
import com.quaranix.valvivel.listener.ItemClickListener;
import com.quaranix.valvivel.utils.ImageUtils;
import com.quaranix.valvivel.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class XSearchBookAdapter extends BaseRefreshAdapter {
    private final ColorDrawable background = new ColorDrawable();
    /**
     * Held weakly so the adapter does not keep the activity alive; get() can return null, which
     * mergeData checks.
     */
    private WeakReference<Activity> activityRef;
    private ItemClickListener itemClickListener;
    /**
     * Rows currently bound; ADD and replaceData swap in a new list, and CLEAR empties it in place.
     */
    private List<SearchBookBean> books;
    /**
     * Base for the next merge; it can be ahead of books until the posted replaceData has run.
     */
    private List<SearchBookBean> mergedBooks;

    public XSearchBookAdapter(Activity activity) {
        super(true);
        this.activityRef = new WeakReference<>(activity);
        this.books = new ArrayList<>();
        // Both start as the same empty list.
        this.mergedBooks = this.books;
        background.setColor(Color.parseColor("#aaffffff"));
    }

    @Override
    public int getDataItemViewType(int position) {
        // Every data row uses one view type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup viewGroup, int i) {
        return new SearchBookViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_book, viewGroup, false));
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Activity activity = activityRef.get();
        SearchBookViewHolder holder = (SearchBookViewHolder) viewHolder;
        holder.nameView.setText(books.get(position).getName());
        // The position captured here is used at click time to index books, so rows must rebind
        // whenever books changes; every change in this adapter calls notifyDataSetChanged.
        holder.contentLayout.setOnClickListener(view -> notifyItemClick(position, view));
        // The cover is loaded only while the activity is not finishing.
        if(!activity.isFinishing()){
            if("不要低估我".equals(books.get(position).getName())){
                Timber.tag("wcc").d("test ... 不要低估我");
            }
            ImageUtils.loadImageOrDefault(holder.cover, books.get(position).getCoverUrl(), books.get(position).getType());
       }

        //作者
        final String author = books.get(position).getAuthor();
        if (StringUtils.isEmpty(author)) {
            holder.authorView.setText("暂无作者信息");
        } else {
            String authorText = "作者:  " + author;
            SpannableString authorSS = new SpannableString(authorText);
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(0xFF666666);
            // The label is 5 characters, so the span covers only the name: for author "abc" the
            // text has length 8 and the span runs from 5 to 8.
            authorSS.setSpan(greenSpan, 5, authorText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.authorView.setText(authorSS);
        }

        // BookKindBean splits the kind string into kind, word count and state. Each empty part
        // hides its view, and a part with a value shows it again (rows are recycled).
        BookKindBean bookKindBean = new BookKindBean(books.get(position).getKind());
        //种类
        if (StringUtils.isEmpty(bookKindBean.getKind())) {
            holder.kindView.setVisibility(View.GONE);
        } else {
            holder.kindView.setVisibility(View.VISIBLE);
            holder.kindView.setText(bookKindBean.getKind());
        }
        //字数
        if (StringUtils.isEmpty(bookKindBean.getWordsS())) {
            holder.wordsView.setVisibility(View.GONE);
        } else {
            holder.wordsView.setVisibility(View.VISIBLE);
            holder.wordsView.setText(bookKindBean.getWordsS());
        }
        //更新状态
        if (StringUtils.isEmpty(bookKindBean.getState())) {
            holder.stateView.setVisibility(View.GONE);
        } else {
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText(bookKindBean.getState());
        }
        //来源
        if(StringUtils.isEmpty(books.get(position).getOrigin())){
            holder.originView.setVisibility(View.GONE);
        }else{
            holder.originView.setVisibility(View.VISIBLE);
            // The source name is put into the origin_format string resource.
            holder.originView.setText(activity.getString(R.string.origin_format, books.get(position).getOrigin()));
        }


        //最新章节
        final String lastChapter = books.get(position).getLastChapter();
        if (StringUtils.isEmpty(lastChapter)) {
            holder.lastChapterView.setText("暂无目录信息");
        } else {
            String lastChapterText = "更新至:  " + lastChapter;
            SpannableString lastChapterSS = new SpannableString(lastChapterText);
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(0xFF666666);
            // The label is 6 characters here, so the span starts at 6 and covers only the chapter
            // title.
            lastChapterSS.setSpan(greenSpan, 6, lastChapterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.lastChapterView.setText(lastChapterSS);
        }
        //描述
        if (StringUtils.isEmpty(books.get(position).getIntroduce())) {
            holder.introView.setVisibility(View.GONE);

        } else {
            holder.introView.setVisibility(View.VISIBLE);
            holder.introView.setText(StringUtils.formatIntroduce(books.get(position).getIntroduce()));
        }

        //共几个源
        holder.originNumView.setText(String.format("共%d个源",books.get(position).getOriginNum()));
        // Hidden on every bind, whatever limitVip is.
        holder.vipIcon.setVisibility(View.GONE);
    }

    private void notifyItemClick(int position, View view) {
        if (itemClickListener != null) {
            // Sends the bean at the position captured when the row was bound.
            itemClickListener.onItemClick(books.get(position),position, view);
        }
    }

    @Override
    public int getDataItemCount() {
        return books.size();
    }

    public void setOnItemClickListener(ItemClickListener<SearchBookBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public enum DataAction {
        ADD, CLEAR
    }

    class SearchBookViewHolder extends RecyclerView.ViewHolder {
        CoverImageView cover;
        TextView nameView;
        TextView stateView;
        TextView wordsView;
        TextView lastChapterView;
        TextView kindView;
        TextView originView;
        TextView originNumView;
        TextView introView;
        TextView authorView;
        ImageView vipIcon;
        ViewGroup contentLayout;

        SearchBookViewHolder(View itemView) {
            super(itemView);
            contentLayout = (ViewGroup) itemView.findViewById(R.id.fl_content);
            cover = itemView.findViewById(R.id.iv_cover);
            nameView = itemView.findViewById(R.id.tv_name);
            stateView = itemView.findViewById(R.id.tv_state);
            wordsView = itemView.findViewById(R.id.tv_words);
            lastChapterView = itemView.findViewById(R.id.tv_lasted);
            kindView = itemView.findViewById(R.id.tv_kind);
            originView = itemView.findViewById(R.id.tv_origin);
            originNumView = itemView.findViewById(R.id.tv_origin_num);
            introView = itemView.findViewById(R.id.tv_introduce);
            authorView = itemView.findViewById(R.id.tv_author);
            vipIcon =  itemView.findViewById(R.id.iv_vip);
        }
    }

    /**
     * ADD adopts the caller's list object as both books and mergedBooks, so later merges start
     * from it and CLEAR empties it in place. CLEAR on an empty list does nothing, not even a
     * notify.
     */
    public synchronized void updateData(DataAction action, List<SearchBookBean> items) {
        switch (action) {
            case ADD:
                this.books = items;
                this.mergedBooks = items;
                notifyDataSetChanged();
                break;
            case CLEAR:
                if (!books.isEmpty()) {
                    try {
                        // Glide's memory cache is cleared before the rows go; any exception there
                        // is ignored so the clear still happens.
                        Glide.get(activityRef.get()).clearMemory();
                    } catch (Exception e) {
                    }
                    books.clear();
                    // After this line books and mergedBooks are the same empty object again.
                    mergedBooks = books;
                    notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    public synchronized void mergeData(List<SearchBookBean> items, String keyword) {
        // Works on a copy so the list on screen is not changed until replaceData; the copy is
        // shallow, so addOriginUrl below changes beans that may be shown already.
        List<SearchBookBean> books = new ArrayList<>(this.mergedBooks);
        // A null or empty batch saves nothing, changes nothing and posts nothing.
        if (items != null && items.size() > 0) {
            // The whole batch is saved, including books that are folded into existing entries.
            saveInBackground(items);
            List<SearchBookBean> newBooks = new ArrayList<>();
            // The first batch is taken as it is, without merging or reordering within it.
            if (books.size() == 0) {
                books.addAll(items);
            } else {
                //将相同的合并显示
                for (SearchBookBean temp : items) {
                    boolean mark = false;
                    // Only books already in the list are compared, so two equal books in the same
                    // batch both reach newBooks; size can be cached because this loop does not
                    // change books.
                    for (int i = 0, size = books.size(); i < size; i++) {
                        SearchBookBean temp2 = books.get(i);
                        // TextUtils.equals treats two nulls as equal, so books that both lack an
                        // author match on name alone.
                        if (TextUtils.equals(temp.getName(), temp2.getName()) && TextUtils.equals(temp.getAuthor(), temp2.getAuthor())) {
                            mark = true;
                            temp2.addOriginUrl(temp.getTag());
                            break;
                        }
                    }
                    if (!mark) {
                        newBooks.add(temp);
                    }
                }
                for (SearchBookBean temp : newBooks) {
                    if (TextUtils.equals(keyword, temp.getName())) {
                        // Example: with keyword K and list [K, K, X], i stops at 2 because X's
                        // name differs, so the new book goes after the last leading name match; i
                        // == size appends when every book matches.
                        for (int i = 0; i <= books.size(); i++) {
                            if (i == books.size() || !TextUtils.equals(keyword, books.get(i).getName())) {
                                books.add(i, temp);
                                break;
                            }
                        }
                    } else if (TextUtils.equals(keyword, temp.getAuthor())) {
                        // Example: with list [name K, author K, X] the new author match is
                        // inserted at index 2, before the first book matching neither.
                        for (int i = 0; i <= books.size(); i++) {
                            SearchBookBean book = i < books.size() ? books.get(i) : null;
                            if (book == null || (!TextUtils.equals(keyword, book.getName()) && !TextUtils.equals(keyword, book.getAuthor()))) {
                                books.add(i, temp);
                                break;
                            }
                        }
                    } else {
                        // Books matching neither name nor author are appended.
                        books.add(temp);
                    }
                }
            }
            Activity activity = activityRef.get();
            // With the activity gone, the merged list is neither stored nor shown.
            if (activity != null) {
                for (SearchBookBean item : books) {
                    // Each book's limitVip follows the source found by its tag; books with no
                    // known source keep their current value.
                    BookSourceBean bookSourceBean = BookSourceManager.getBookSourceByUrl(item.getTag());
                    if(bookSourceBean!=null){
                        item.setLimitVip(bookSourceBean.getIsLimitVip());
                    }
                }
                // mergedBooks moves ahead at once, while books changes only when the posted
                // replaceData runs on the UI thread.
                this.mergedBooks = books;
                activity.runOnUiThread(() -> replaceData(books));
            }
        }
    }

    private void replaceData(List books) {
        // Uses the same lock as updateData and mergeData.
        synchronized (this) {
            this.books = books;
            notifyDataSetChanged();
        }
    }

    private void saveInBackground(List<SearchBookBean> searchBooks) {
        // Runs on AsyncTask's shared executor with the caller's batch list.
        AsyncTask.execute(() -> saveBooks(searchBooks));
    }

    private static void saveBooks(List searchBookBeanList) {
        // insertOrReplaceInTx writes every bean in one transaction, replacing rows that have the
        // same key.
        DbHelper.getDaoSession().getSearchBookBeanDao().insertOrReplaceInTx(searchBookBeanList);
    }


}
