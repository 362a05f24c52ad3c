/*
 * Feeds a RecyclerView with bookshelf beans, using one of two row layouts: cover cards with update
 * badges, or text rows with name, author and source date for the "WEB" source type. The item type
 * comes from sourceType, so every row in one adapter uses the same layout. The screen edits the
 * list in place through replace, insert, progress and remove methods, and each holder sends clicks
 * to the listeners given at creation.
 */
package com.quaranix.valvivel.home.bookshelf.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.bean.BookInfoBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.b.BookTypeLabels;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.view.adapter.base.BindableViewHolder;
import com.telrazo.bookshelf.widget.BadgeView;
import com.quaranix.valvivel.listener.ItemClickListener;
import com.quaranix.valvivel.listener.ItemLongClickListener;
import com.quaranix.valvivel.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<BookShelfBean> books = new ArrayList<>();
  private Activity activity;
  private String sourceType;
  private ItemClickListener<BookShelfBean> itemClickListener;
  private ItemLongClickListener<BookShelfBean> itemLongClickListener;


  public BookShelfAdapter(Activity activity, String sourceType) {
    this.activity = activity;
    this.sourceType = sourceType;
  }


  public void replaceBooks(List<BookShelfBean> beans) {
    books.clear();
    books.addAll(beans);
    notifyDataSetChanged();
  }


  /**
   * Uses the bean's equals to skip duplicates, so adding the same book twice inserts it once.
   */
  public void insertBookToTop(BookShelfBean book) {
    if (!books.contains(book)) {
      books.add(0, book);
      notifyItemInserted(0);
    }
  }

  /**
   * Matches by noteUrl, copies the reading position and clears the update flag, which hides the
   * badge on the next bind.
   */
  public void updateBookProgress(BookShelfBean book) {
    for (BookShelfBean bookShelfBean : books) {
      if (bookShelfBean.getNoteUrl().equals(book.getNoteUrl())) {
        bookShelfBean.setDurChapter(book.getDurChapter());
        bookShelfBean.setDurChapterPage(book.getDurChapterPage());
        bookShelfBean.setHasUpdate(false);
        break;
      }
    }
    notifyDataSetChanged();
  }


  /**
   * removedId counts the iterations, so when a match is found it holds that book's position.
   */
  public void removeBook(BookShelfBean bookShelfBean) {
    Iterator<BookShelfBean> iterator = books.iterator();
    int removedId = -1;
    while (iterator.hasNext()) {
      removedId++;
      BookShelfBean bookShelfBean1 = iterator.next();
      if (bookShelfBean.getNoteUrl().equals(bookShelfBean1.getNoteUrl())) {
        iterator.remove();
        break;
      }
    }
    notifyItemRemoved(removedId);
    notifyDataSetChanged();
  }


  @Override
  public int getItemViewType(int position) {
    // The type depends only on sourceType, not on position. It is 2 for "WEB" and 1 for anything
    // else, which onCreateViewHolder maps to a layout.
    if ("WEB".equals(sourceType)) {
      return 2;
    }
    return 1;
  }


  @Override
  public int getItemCount() {
    return books.size();
  }


  public void setItemClickListener(ItemClickListener<BookShelfBean> itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public void setItemLongClickListener(ItemLongClickListener<BookShelfBean> itemLongClickListener) {
    this.itemLongClickListener = itemLongClickListener;
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 1) {
      return new CoverBookViewHolder(activity.getLayoutInflater().inflate(R.layout.item_like, parent, false), itemClickListener, itemLongClickListener);
    } else {
      return new WebBookViewHolder(activity.getLayoutInflater().inflate(R.layout.item_x_search_book_web, parent, false), itemClickListener, itemLongClickListener);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    BookShelfBean bookShelfBean = books.get(position);
    if (holder instanceof BindableViewHolder) {
      ((BindableViewHolder) holder).bind(bookShelfBean, position);
    }
  }


  public class CoverBookViewHolder extends RecyclerView.ViewHolder implements BindableViewHolder<BookShelfBean> {
    ImageView ivCover;
    TextView tvTitle;
    TextView tvUpdateChapter;
    BadgeView bvUpdateChapter;
    ImageView ivVip;
    private final ItemClickListener<BookShelfBean> clickListener;
    private final ItemLongClickListener<BookShelfBean> longClickListener;


    public CoverBookViewHolder(View view, ItemClickListener<BookShelfBean> clickC, ItemLongClickListener<BookShelfBean> lc) {
      super(view);
      ivCover = (ImageView) view.findViewById(R.id.cover);
      tvTitle = (TextView) view.findViewById(R.id.title);
      tvUpdateChapter = (TextView) view.findViewById(R.id.update_chapter);
      bvUpdateChapter = (BadgeView) view.findViewById(R.id.bv_update_chapter);
      ivVip = (ImageView) view.findViewById(R.id.iv_vip);
      clickListener = clickC;
      longClickListener = lc;
    }


    @Override
    public void bind(BookShelfBean t, long l) {
      BookInfoBean bookInfoBean = t.getBookInfoBean();
      ImageUtils.loadImageOrDefault(ivCover, bookInfoBean.getCoverUrl(), bookInfoBean.getBookSourceType());
      tvTitle.setText(bookInfoBean.getName());
      int releasedTotal = t.getChapterListSize();
      // A count of zero shows a fixed "no chapter updates" text. Otherwise the formatted string
      // shows the count with the unit for the source type.
      if (releasedTotal == 0) {
        tvUpdateChapter.setText("暂无章节更新");
      } else {
        String s = activity.getResources().getString(R.string.update_movie, releasedTotal,
                BookTypeLabels.getItemUnit(sourceType));
        tvUpdateChapter.setText(s);
      }
      bvUpdateChapter.setHighlight(true);
      // The badge shows the number of new chapters, and only when the book is flagged as updated.
      bvUpdateChapter.setText(""+t.getNewChapters());
      bvUpdateChapter.setVisibility(t.getHasUpdate() ? View.VISIBLE : View.GONE);

      BookSourceBean source = BookSourceManager.getBookSourceByUrl(t.getTag());
      if (source != null) {
        ivVip.setVisibility(View.GONE);
      } else {
        ivVip.setVisibility(View.GONE);
      }
      // Only the cover is clickable. The position is read when the click happens, so it is still
      // correct after inserts or removals.
      ivCover.setOnClickListener(view -> clickItem(t, getAdapterPosition(), view));
      ivCover.setOnLongClickListener(view -> longClickItem(t, getAdapterPosition(), view));
    }

    private void clickItem(BookShelfBean t, long position, View view) {
      if (clickListener != null) {
        clickListener.onItemClick(t, (int) position, view);
      }
    }

    private boolean longClickItem(BookShelfBean t, long position, View view) {
      longClickListener.onLongClick(t, position, view);
      return true;
    }
  }

  public class WebBookViewHolder extends RecyclerView.ViewHolder implements BindableViewHolder<BookShelfBean> {
    TextView tvName;
    TextView tvAuthor;
    TextView tvTime;
    ImageView ivVip;

    private final ItemClickListener<BookShelfBean> clickListener;
    private final ItemLongClickListener<BookShelfBean> longClickListener;

    public WebBookViewHolder(View view, ItemClickListener<BookShelfBean> clickC, ItemLongClickListener<BookShelfBean> lc) {
      super(view);
      tvName = (TextView) view.findViewById(R.id.tv_name);
      tvAuthor = (TextView) view.findViewById(R.id.tv_author);
      tvTime = (TextView) view.findViewById(R.id.tv_time);
      ivVip = (ImageView) view.findViewById(R.id.iv_vip);
      clickListener = clickC;
      longClickListener = lc;
    }


    @Override
    public void bind(BookShelfBean t, long l) {
      BookInfoBean bookInfoBean = t.getBookInfoBean();
      tvName.setText(bookInfoBean.getName());
      tvAuthor.setText(bookInfoBean.getAuthor());
      BookSourceBean source = BookSourceManager.getBookSourceByUrl(t.getTag());
      if (source == null) {
        ivVip.setVisibility(View.GONE);
        tvTime.setText("暂无日期");
      } else {
        ivVip.setVisibility(View.GONE);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // lastUpdateTime is in seconds. It is cast to long before multiplying by 1000 because
        // 1,600,000,000 × 1000 would overflow an int.
        tvTime.setText(simpleDateFormat.format(((long)source.getLastUpdateTime())*1000));
      }
      itemView.setOnClickListener(view -> clickItem(t, getAdapterPosition(), view));
      itemView.setOnLongClickListener(view -> longClickItem(t, getAdapterPosition(), view));
    }

    private void clickItem(BookShelfBean t, long position, View view) {
      if (clickListener != null) {
        clickListener.onItemClick(t, (int) position, view);
      }
    }

    private boolean longClickItem(BookShelfBean t, long position, View view) {
      longClickListener.onLongClick(t, (int) position, view);
      return true;
    }
  }
}
