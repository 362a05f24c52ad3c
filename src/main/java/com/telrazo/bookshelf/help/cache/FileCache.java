/*
 * Stores each value as a UTF-8 file named by its key in a folder under the app cache directory,
 * and creates the folder on the first put. Every public method is synchronized on the instance, so
 * one FileCache never interleaves a read with a write or delete. Failures are swallowed: a failed
 * put leaves the entry absent or unchanged, and a failed read gives null.
 */
package com.telrazo.bookshelf.help.cache;

import com.telrazo.bookshelf.help.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File level of the cache: one UTF-8 file per key in the app's cache folder (data_cache). The
 * keys CacheManager uses are hex digests, so they are safe file names.
 */
public class FileCache implements Cache {
    private static final String DIR_NAME = "data_cache";

    private final File dir;

    public FileCache() {
        dir = new File(AppContext.context.getCacheDir(), DIR_NAME);
    }

    @Override
    public synchronized void put(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        // If the folder cannot be created, the value is dropped without an error, and a later get
        // finds no file and returns null.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Written to a temporary file first, so a reader never sees half a value.
        File tmp = new File(dir, key + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        File file = new File(dir, key);
        // When the rename fails, the temporary file is removed and whatever file already held this
        // key stays as it was.
        if (!tmp.renameTo(file)) {
            tmp.delete();
        }
    }

    @Override
    public synchronized String get(String key) {
        if (key == null) {
            return null;
        }
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop stops early at end of stream and
            // only the bytes actually read are decoded: for example, if the length is 10 but only
            // 6 bytes arrive, the string comes from those 6.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized void remove(String key) {
        if (key != null) {
            new File(dir, key).delete();
        }
    }

    @Override
    public synchronized void clear() {
        // listFiles gives null when the folder does not exist yet, so a clear before any put does
        // nothing; leftover .tmp files are deleted along with the entries.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
