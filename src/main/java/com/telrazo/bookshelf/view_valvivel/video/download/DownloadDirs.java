/*
 * Picks the folder for the download cache. It is an "exo" folder under the external cache dir when
 * external storage is emulated, otherwise under the internal cache dir, and is returned as an
 * absolute path without being created here.
 */
package com.telrazo.bookshelf.view_valvivel.video.download;

import android.os.Environment;

import com.telrazo.bookshelf.help.AppContext;

import java.io.File;

public class DownloadDirs {

    public static File getDownloadDirectory() {
        File downloadDir;
        if (Environment.isExternalStorageEmulated()) {
            downloadDir = new File(AppContext.context.getExternalCacheDir(), "exo");
        } else {
            downloadDir = new File(AppContext.context.getCacheDir(), "exo");
        }
        return downloadDir.getAbsoluteFile();
    }

}
