/*
 * Wraps one bookmark in an AlertDialog that shows its chapter name. With isNew, OK passes it to
 * onAddBookmark and Cancel just closes. Otherwise the buttons open it through onProgress or remove
 * it through onDeleteBookmark. The listener is read only when a button is pressed, so setListener
 * may be called any time before the click. With none set, every button just closes the dialog.
 */
package com.telrazo.bookshelf.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.bean.BookmarkBean;

/**
 * Shows a bookmark: a new one can be saved, an existing one opened or deleted.
 */
public class BookmarkDialog {

    public interface Listener {
        void onAddBookmark(BookmarkBean bookmarkBean);

        void onDeleteBookmark(BookmarkBean bookmarkBean);

        /**
         * Open the bookmark's place: chapter index and page index.
         */
        void onProgress(int page, int pageSize);
    }

    private final AlertDialog dialog;
    private Listener listener;

    /**
     * Private so instances come from newInstance.
     */
    private BookmarkDialog(Context context, BookmarkBean bookmark, boolean isNew) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bookmark, null);
        ((TextView) view.findViewById(R.id.tv_chapter_name)).setText(bookmark.getChapterName());
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.bookmark)
                .setView(view);
        if (isNew) {
            builder.setPositiveButton(R.string.ok, (d, w) -> {
                if (listener != null) {
                    listener.onAddBookmark(bookmark);
                }
            }).setNegativeButton(R.string.cancel, null);
        } else {
            builder.setPositiveButton(R.string.open, (d, w) -> {
                if (listener != null) {
                    // The chapter index goes in as the first argument and the page index as the
                    // second.
                    listener.onProgress(bookmark.getChapterIndex(), bookmark.getPageIndex());
                }
            }).setNegativeButton(R.string.delete, (d, w) -> {
                if (listener != null) {
                    listener.onDeleteBookmark(bookmark);
                }
            });
        }
        dialog = builder.create();
    }

    public static BookmarkDialog newInstance(Context context, BookmarkBean bookmark, boolean isNew) {
        return new BookmarkDialog(context, bookmark, isNew);
    }

    public BookmarkDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }
}
