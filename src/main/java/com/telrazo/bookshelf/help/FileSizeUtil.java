package com.telrazo.bookshelf.help;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * File helpers: sizes for display, deleting caches, making files.
 */
public class FileSizeUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * size in bytes as at most two decimals of the largest fitting unit of 1024, e.g. 1.5MB.
     * Zero or less is "0B".
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        int unit = 0;
        double value = size;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(value) + UNITS[unit];
    }

    /**
     * Deletes the file, or the folder with everything in it. A missing path is left alone.
     */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The file at path, created empty (with its folders) if it did not exist.
     */
    public static File getFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException ignored) {
            // Returned as is: the caller's write will report the problem.
        }
        return file;
    }
}
