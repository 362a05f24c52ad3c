/*
 * Configures a CursorLoader that queries the external files table of MediaStore for paths ending
 * in .txt or .epub. It returns the path and display name, sorted by display name in descending
 * order.
 */
package com.telrazo.bookshelf.help.media;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public class LocalFileLoader extends CursorLoader {

    private static final Uri BOOK_URI = Uri.parse("content://media/external/file");
    private static final String[] BOOK_SUFFIX_PATTERNS = new String[]{"%.txt", "%.epub"};
    private static final String[] PROJECTION = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME};

    public LocalFileLoader(Context context) {
        super(context);
        configure();
    }

    private void configure() {
        setUri(BOOK_URI);
        setProjection(PROJECTION);
        // The two placeholders take BOOK_SUFFIX_PATTERNS in order. In LIKE, % matches any prefix,
        // so "%.txt" matches "books/a.txt".
        setSelection(MediaStore.Files.FileColumns.DATA + " like ? or " + MediaStore.Files.FileColumns.DATA + " like ?");
        setSelectionArgs(BOOK_SUFFIX_PATTERNS);
        setSortOrder(MediaStore.Files.FileColumns.DISPLAY_NAME + " DESC");
    }

}
