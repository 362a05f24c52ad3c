package com.telrazo.bookshelf.widget.filepicker.util;

import android.os.Environment;

public class StorageUtils {

    /**
     * True when shared external storage is mounted read-write.
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
