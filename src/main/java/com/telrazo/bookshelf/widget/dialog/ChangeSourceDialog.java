/*
 * Looks for the shelf book's name in the other book sources and lists the results with exactly
 * that name. show opens the dialog and starts search. Each source's result list arrives through a
 * merged Observable, and matches go into results and into the adapter in the same order. A tap
 * closes the dialog and passes the matching SearchBookBean to the listener. Dismissing the dialog
 * clears the subscriptions, so late results are dropped.
 */
package com.telrazo.bookshelf.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.model.WebBookModel;
import com.telrazo.bookshelf.utils.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Searches the book's name in the other sources of its type and lists the results of the same
 * name; picking one hands it to the listener.
 */
public class ChangeSourceDialog {

    public interface Listener {
        void changeSource(SearchBookBean searchBook);
    }

    private final AlertDialog dialog;
    private final BookShelfBean bookShelf;
    private final String bookSourceType;
    /**
     * Parallel to the adapter's rows, so a list position indexes the same book in both.
     */
    private final List<SearchBookBean> results = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final TextView tvStatus;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Listener listener;

    private ChangeSourceDialog(Context context, BookShelfBean bookShelf, String bookSourceType) {
        this.bookShelf = bookShelf;
        this.bookSourceType = bookSourceType;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_source, null);
        ListView listView = view.findViewById(R.id.lv_source);
        tvStatus = view.findViewById(R.id.tv_status);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.change_source)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Dismissing cancels searches still running, so none update the closed dialog.
        dialog.setOnDismissListener(d -> disposables.clear());
        listView.setOnItemClickListener((parent, v, position, id) -> {
            dialog.dismiss();
            if (listener != null) {
                // The row position maps straight to results because both are appended together.
                listener.changeSource(results.get(position));
            }
        });
    }

    public static ChangeSourceDialog newInstance(Context context, BookShelfBean bookShelf, String bookSourceType) {
        return new ChangeSourceDialog(context, bookShelf, bookSourceType);
    }

    public ChangeSourceDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
        // Each show starts a new search.
        search();
    }

    /**
     * Each source of the type other than the book's own is searched; a failing source is skipped.
     */
    private void search() {
        // Without book info there is no name to search for, so the list stays empty.
        if (bookShelf == null || bookShelf.getBookInfoBean() == null) {
            return;
        }
        String name = bookShelf.getBookInfoBean().getName();
        List<Observable<List<SearchBookBean>>> searches = new ArrayList<>();
        // An empty type searches every source; otherwise only sources of that type are searched.
        List<BookSourceBean> sources = TextUtils.isEmpty(bookSourceType)
                ? BookSourceManager.getAllBookSource() : BookSourceManager.getBookSourcesByType(bookSourceType);
        for (BookSourceBean source : sources) {
            // Skips sources without a URL and the source named by the book's tag.
            if (source.getBookSourceUrl() == null || source.getBookSourceUrl().equals(bookShelf.getTag())) {
                continue;
            }
            searches.add(WebBookModel.getInstance().searchBook(name, 1, source.getBookSourceUrl())
                    .onErrorReturnItem(new ArrayList<>()));
        }
        tvStatus.setText(R.string.searching);
        disposables.add(Observable.merge(searches)
                .compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(list -> {
                    for (SearchBookBean book : list) {
                        // Only exact name matches are kept.
                        if (name != null && name.equals(book.getName())) {
                            results.add(book);
                            adapter.add(book.getName() + "  " + book.getOrigin());
                        }
                    }
                }, e -> tvStatus.setText(R.string.search_failed), () -> tvStatus.setText(
                        results.isEmpty() ? dialog.getContext().getString(R.string.no_other_source) : "")));
    }
}
