/*
 * Maps a loader id to a CursorLoader for LocalBookScanner's LoaderManager callbacks.
 */
package com.telrazo.bookshelf.help.media;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;

public class LoaderFactory {

    public static CursorLoader create(Context context, int id, Bundle args) {
        LocalFileLoader loader = null;
        // Only id 1 yields a loader, a LocalFileLoader. Id 0 and any other id leave it null and
        // end in IllegalArgumentException.
        switch (id) {
            case 0:
                break;

            case 1:
                loader = new LocalFileLoader(context);
                break;

            default:
                break;
        }
        if (loader == null) {
            throw new IllegalArgumentException("The id of Loader is invalid!");
        }
        return loader;
    }
}
