package com.telrazo.bookshelf.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * The 16-character form of the MD5 of the string's UTF-8 bytes: hex digits 9 to 24 of the
     * lower-case 32-digit digest. Same input, same name, so it serves as a file name.
     */
    public static String strToMd5By16(String str) {
        return strToMd5By32(str).substring(8, 24);
    }

    private static String strToMd5By32(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }
}
