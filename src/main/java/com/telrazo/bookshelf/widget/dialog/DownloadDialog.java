/*
 * Asks for a chapter range to download, shown to the user counted from 1. The OK button is rewired
 * once the dialog is shown, so invalid input shows a toast and keeps the dialog open. A valid
 * range reaches the listener counted from 0.
 */
package com.telrazo.bookshelf.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.utils.ToastUtils;

/**
 * Asks for a chapter range to download. Chapters are shown counted from 1, the listener gets
 * indices from 0.
 */
public class DownloadDialog {

    public interface Listener {
        void download(int start, int end);
    }

    private final AlertDialog dialog;
    private final EditText etStart;
    private final EditText etEnd;
    private final int chapterCount;
    private Listener listener;

    private DownloadDialog(Context context, int start, int end, int chapterCount) {
        this.chapterCount = chapterCount;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_choice, null);
        etStart = view.findViewById(R.id.edit_start);
        etEnd = view.findViewById(R.id.edit_end);
        TextView tvTotal = view.findViewById(R.id.tv_total);
        // Example: start 0 and end 49 appear as "1" and "50".
        etStart.setText(String.valueOf(start + 1));
        etEnd.setText(String.valueOf(end + 1));
        tvTotal.setText(context.getString(R.string.download_chapter_total, chapterCount));
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.download_offline)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, null)
                .create();
        // The button exists only once the dialog is shown. Replacing its click handler stops the
        // default close so onConfirm decides whether to close.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onConfirm()));
    }

    public static DownloadDialog newInstance(Context context, int start, int end, int chapterCount) {
        return new DownloadDialog(context, start, end, chapterCount);
    }

    public DownloadDialog setOnDownloadListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The range must lie inside 1..chapterCount with start not after end; otherwise the dialog
     * stays open with a hint.
     */
    private void onConfirm() {
        int start = parse(etStart);
        int end = parse(etEnd);
        // Example: with 50 chapters, 10 to 60 is rejected, and 10 to 20 calls download(9, 19).
        if (start < 1 || end > chapterCount || start > end) {
            ToastUtils.showToast("请输入1到" + chapterCount + "之间的章节范围");
            return;
        }
        if (listener != null) {
            listener.download(start - 1, end - 1);
        }
        dialog.dismiss();
    }

    private static int parse(EditText editText) {
        try {
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text gives -1. For start it fails start < 1; for end with a
            // valid start it fails start > end.
            return -1;
        }
    }

    public void show() {
        dialog.show();
    }
}
