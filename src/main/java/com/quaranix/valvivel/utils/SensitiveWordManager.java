/*
 * Gives access to a single lazily created instance wrapping one SensitiveFilter. Words added or
 * removed through it affect every later containsSensitive check made via getInstance.
 */
package com.quaranix.valvivel.utils;

import com.quaranix.valvivel.utils.sensitive.SensitiveFilter;

public class SensitiveWordManager {
    private SensitiveFilter filter = new SensitiveFilter();
    private static SensitiveWordManager instance;

    public static SensitiveWordManager getInstance() {
        if (instance == null) {
            instance = new SensitiveWordManager();
        }
        return instance;
    }

    public boolean addWord(String word) {
        return filter.addWord(word);
    }
    public void removeWord(String word) {
        filter.removeWord(word);
    }
    public boolean containsSensitive(String word) {
        // The argument is the text to scan, passed straight to containsSensitiveWord.
        return filter.containsSensitiveWord(word);
    }
}
