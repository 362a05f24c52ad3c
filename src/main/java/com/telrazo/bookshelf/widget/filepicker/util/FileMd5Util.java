/*
 * Computes a file's MD5 by streaming its bytes through a MessageDigest in 8 KiB chunks and writing
 * the 16-byte digest as hex. Any missing file, read error or missing algorithm gives null instead
 * of an exception.
 */
package com.telrazo.bookshelf.widget.filepicker.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Util {

    /**
     * The file's MD5 as 32 lower-case hex digits, or null if it cannot be read.
     */
    public static String getFileMd5(File file) {
        // Directories and missing files return null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes actually read are hashed, because the last chunk is usually
                // shorter than the buffer.
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest.digest()) {
                // Each byte gives two digits, high nibble first, and the masks drop sign
                // extension, so byte -1 (0xFF) becomes "ff".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
