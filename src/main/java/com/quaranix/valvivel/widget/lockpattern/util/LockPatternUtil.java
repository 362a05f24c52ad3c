package com.quaranix.valvivel.widget.lockpattern.util;

import com.quaranix.valvivel.widget.lockpattern.widget.LockPatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Turns a pattern into the text that is stored for it: the SHA-1 of the cell indices in drawing
 * order, in lower-case hex. The pattern itself is never stored.
 */
public class LockPatternUtil {

    private LockPatternUtil() {
    }

    public static String patternToHash(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return null;
        }
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            bytes[i] = (byte) pattern.get(i).getIndex();
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the drawn pattern is the one whose hash is stored.
     */
    public static boolean checkPattern(List<LockPatternView.Cell> pattern, String storedHash) {
        if (pattern == null || storedHash == null || storedHash.isEmpty()) {
            return false;
        }
        return storedHash.equals(patternToHash(pattern));
    }
}
