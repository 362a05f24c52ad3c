/*
 * Shows one shelf category's books in a grid and lets the user open a book, view its detail or
 * source, remove it, toggle its updates or clear its cache. The category comes from the
 * "fragment_type" argument and is copied into bookType while the presenter is created. loadData
 * asks the presenter for books in the saved sort order. The presenter answers through showBooks,
 * onBookAdded, onBookRemoved and onBookChanged. Add and remove events are applied only when the
 * book's source type equals bookType, and an empty shelf shows an add-book prompt instead of the
 * grid.
 */
package com.quaranix.valvivel.home.bookshelf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.e.analytics.Statistics;
import com.feijinetwork.xiaoshuo.R;
import com.telrazo.mvp.base.BasePresenter;
import com.telrazo.bookshelf.b.AppPaths;
import com.telrazo.bookshelf.b.BookTypeLabels;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.help.FileSizeUtil;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.utils.ReadIntentUtils;
import com.telrazo.bookshelf.widget.recycler.decoration.SpaceItemDecoration;
import com.quaranix.valvivel.contract.BookShelfContract;
import com.quaranix.valvivel.common.detail.XBookDetailActivity;
import com.quaranix.valvivel.common.source.XBookSourceActivity;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.home.bookshelf.adapter.BookShelfAdapter;
import com.quaranix.valvivel.listener.ItemClickListener;
import com.quaranix.valvivel.listener.ItemLongClickListener;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.ResourceUtils;

import java.io.File;
import java.util.List;

public class XBookShelfChildFragment extends com.quaranix.valvivel.base.BaseFragment implements BookShelfContract.BookShelfContractView {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_intro)
    TextView tvIntro;
    @BindView(R.id.cl_empty_container)
    ConstraintLayout clEmptyContainer;
    @BindView(R.id.tv_to_add_book)
    TextView tvToAddBook;
    /**
     * Set only by createBookshelfPresenter from the arguments. The code compares it against "TEXT"
     * and "WEB".
     */
    private String bookType;  //书架的当前Fragment类型，用于展示不同的书架数据

    private BookShelfAdapter adapter;


    @Override
    protected BasePresenter createPresenter() {
        return createBookshelfPresenter();
    }

    /**
     * The type is kept in the arguments bundle so the fragment manager can recreate the fragment
     * with the same category.
     */
    public static XBookShelfChildFragment newInstance(String pagerType) {
        XBookShelfChildFragment fragment = new XBookShelfChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fragment_type", pagerType);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected BookShelfContract.BookShelfContractPresenter createBookshelfPresenter() {
        if (getArguments() != null) {
            bookType = getArguments().getString("fragment_type");
            return new BookshelfPresenter(bookType);
        }
        // Without arguments the presenter is built for "TEXT", but bookType is left unassigned.
        return new BookshelfPresenter("TEXT");
    }


    @Override
    protected void loadData() {
        super.loadData();
        // The sort setting is stored under a key taken from a string resource, and "0" is used
        // when nothing is saved.
        String shelfSort = preferences.getString(getResources().getString(R.string.shelf_sort), "0");
        ((BookShelfContract.BookShelfContractPresenter) presenter).loadBooks(shelfSort);

    }

    @Override
    protected void initView() {
        super.initView();
        ButterKnife.bind(this, rootView);
        setupRecyclerView();
        //设置进入文案
        if (AppPrefs.getStartInfo() != null && !TextUtils.isEmpty(AppPrefs.getStartInfo().getSourceTypeTips(bookType))) {
            tvIntro.setText(AppPrefs.getStartInfo().getSourceTypeTips(bookType));
            tvIntro.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void setupRecyclerView() {
        adapter = new BookShelfAdapter(getActivity(), bookType);
        // Three columns: a WEB shelf gives every item all 3 spans, so one per row, while other
        // shelves put three items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return "WEB".equals(bookType) ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //web源的时候不应该加上ItemDecoration
        if (recyclerView.getItemDecorationCount() == 0 && !"WEB".equals(bookType)) {
            SpaceItemDecoration itemDecoration = new SpaceItemDecoration(ResourceUtils.dpToPx(getContext(), 10.0F));
            recyclerView.addItemDecoration(itemDecoration);
        }
        recyclerView.setAdapter(adapter);

        // A tap opens the reader. A long press goes to onItemClick, which shows the item menu.
        adapter.setItemClickListener((ItemClickListener<BookShelfBean>) this::openBook);
        adapter.setItemLongClickListener((ItemLongClickListener<BookShelfBean>) this::onItemClick);
    }

    private void openBook(BookShelfBean bean, long duChapterPosition, View startView) {
        startActivity(ReadIntentUtils.buildIntent(getActivity(), 1, true, bean));
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void onItemClick(BookShelfBean bean, long duChapterPosition, View startView) {
        showItemMenu(bean, startView);
    }

    /**
     * 弹出菜单
     */
    private void showItemMenu(final BookShelfBean bean, View notifyView) {
        // Read once here. Both the menu title and the toggle use this snapshot, so the toggle
        // writes the inverse of the value seen when the menu opened.
        Boolean allowUpdate = bean.getAllowUpdate();
        PopupMenu menu = new PopupMenu(getContext(), notifyView);
        menu.getMenuInflater().inflate(R.menu.menu_book_shelf, menu.getMenu());
        // The clear-cache entry is made visible only for cartoon books.
        if (bean.isCartoon()) {
            menu.getMenu().findItem(R.id.clear_cache).setVisible(true);
        }
        menu.show();

        // Looked up by the book's tag and may be null. In that case the detail and source entries
        // do nothing but still report the click as handled.
        BookSourceBean bookSourceBean = BookSourceManager.getBookSourceByUrl(bean.getBookInfoBean().getTag());
        menu.setOnMenuItemClickListener(item -> onMenuItemSelected(bean, bookSourceBean, allowUpdate, item));
        menu.getMenu().findItem(R.id.forbid_update).setTitle(allowUpdate ? "禁止更新" : "自动更新");
    }

    private boolean onMenuItemSelected(BookShelfBean bean, BookSourceBean bookSourceBean, Boolean allowUpdate, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.book_detail:
                if (bookSourceBean != null) {
                    XBookDetailActivity.start(getActivity(), 1, bean, bookSourceBean.getIsLimitVip(), bookSourceBean.getBookSourceType());
                }
                return true;
            case R.id.source_detail:
                if (bookSourceBean != null) {
                    XBookSourceActivity.start(getActivity(), bookSourceBean);
                }
                return true;
            case R.id.clear_cache:
                // The toast is shown after clearCache returns, whatever was deleted.
                clearCache(bean);
                showToast("该书缓存清理成功");
                return true;
            case R.id.cancel_collect:
                ((BookShelfContract.BookShelfContractPresenter) presenter).deleteBook(bean);
                return true;

            case R.id.forbid_update:
                // Flip the flag, then hand the bean back through addBook so the presenter stores
                // it. For example, true at menu time is saved as false.
                bean.setAllowUpdate(!allowUpdate);
                ((BookShelfContract.BookShelfContractPresenter) presenter).addBook(bean);
                return true;
            default:
                return false;
        }
    }

    private void clearCache(BookShelfBean bean) {
        // The book's cache directory is CACHE_PATH plus a name built from the book name and its
        // tag. Only subdirectories inside it are deleted, and plain files directly in it are kept.
        File file = new File(AppPaths.CACHE_PATH + SearchBookConverter.toCacheFileName(bean.getBookInfoBean().getName(), bean.getTag()));
        if (file.isDirectory()) {
            for (String name : file.list()) {
                File f = new File(file.getPath(), name);
                if (f.isDirectory()) {
                    FileSizeUtil.deleteFile(f.getPath());
                }
            }
        }
    }


    /**
     * Presenter中初始化完成通过View接口回调将数据显示出来
     *
     * @param list
     */
    @Override
    public void showBooks(List<BookShelfBean> list) {
        // On an empty list, the TEXT shelf first checks the first-entry flag. If
        // consumeFirstEnterBookshelf returns true, hot reads are requested and the method returns
        // before the adapter or empty view is touched.
        if (list.size() == 0) {
            //对于默认书架,如果是第一次进入,默认书架的数量为0.那么就加入一些书籍
            if (bookType.equals("TEXT") && AppPrefs.consumeFirstEnterBookshelf()) {
                ((BookShelfContract.BookShelfContractPresenter) presenter).loadHotReads();
                return;
            }

            // Any other empty result clears the adapter and shows the prompt, labelled with this
            // type's name. Each empty result sets the click listener again, replacing the earlier
            // one.
            adapter.replaceBooks(list);
            clEmptyContainer.setVisibility(View.VISIBLE);
            tvToAddBook.setText("添加" + BookTypeLabels.getTypeLabel(bookType));
            tvToAddBook.setOnClickListener(view -> onAddBookClick(view));

        } else {
            clEmptyContainer.setVisibility(View.GONE);
            adapter.replaceBooks(list);
        }
    }


    private void onAddBookClick(View view) {
        // Opens the home activity on tab 1 for this book type and records an analytics event.
        XHomeActivity.startWithTab(getActivity(), 1, bookType);
        Statistics.recordEvent(AppContext.context, "book_shelf_add_click");
    }


    @Override
    public void onBookRemoved(BookShelfBean book) {
        // Books of another source type are ignored here.
        if (bookType.equals(book.getBookInfoBean().getBookSourceType())) {
            adapter.removeBook(book);
        }
    }

    @Override
    public void onBookAdded(BookShelfBean bookShelfBean) {
        // A matching book is put at the top, the empty prompt is hidden, and the parent switches
        // its tab to this type so the new book is on screen.
        if (bookType.equals(bookShelfBean.getBookInfoBean().getBookSourceType())) {
            clEmptyContainer.setVisibility(View.GONE);
            adapter.insertBookToTop(bookShelfBean);
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof XBookShelfFragment) {
                ((XBookShelfFragment) parentFragment).selectTabByType(bookType);
            }
        }

    }

    @Override
    public void onBookChanged(BookShelfBean book) {
        // Progress updates are passed to the adapter without the source-type check used for add
        // and remove.
        adapter.updateBookProgress(book);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_novel_shelf;
    }


    @Override
    public void onRefresh() {
        // Reloads through loadData, which rereads the sort setting each time.
        loadData();
    }

}
