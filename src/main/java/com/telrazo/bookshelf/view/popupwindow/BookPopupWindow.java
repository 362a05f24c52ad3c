/*
 * Shows a prompt that names the book and offers three choices: two hand control to the caller's
 * callback, and the third only closes the popup.
 */
package com.telrazo.bookshelf.view.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.feijinetwork.xiaoshuo.R;

/**
 * Asks, when a reader closes on a book that is not on the shelf, whether to add it first.
 */
public class BookPopupWindow extends PopupWindow {

    public interface Callback {
        void onSaveAndExit();

        void onExit();
    }

    public BookPopupWindow(Activity activity, String bookName, Callback callback) {
        // Both dimensions fill the parent, so the prompt covers the whole window it is shown in.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_book_save, null);
        setContentView(view);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) view.findViewById(R.id.tv_pop_message))
                .setText(activity.getString(R.string.book_save_prompt, bookName));
        // These two buttons do not dismiss the popup; the callback has to close it or leave the
        // screen.
        view.findViewById(R.id.tv_save_exit).setOnClickListener(v -> callback.onSaveAndExit());
        view.findViewById(R.id.tv_exit).setOnClickListener(v -> callback.onExit());
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }
}
