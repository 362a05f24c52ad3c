/*
 * Keeps entries in an Android LruCache whose size is the total character count of the stored
 * values. Once that total passes MAX_CHARS, the least recently used entries are evicted.
 */
package com.telrazo.bookshelf.help.cache;

import android.util.LruCache;

/**
 * Memory level of the cache: the most recently used entries, up to about 2 M characters of JSON.
 */
public class MemoryCache implements Cache {
    private static final int MAX_CHARS = 2 * 1024 * 1024;

    private final LruCache<String, String> cache = new LruCache<String, String>(MAX_CHARS) {
        @Override
        protected int sizeOf(String key, String value) {
            // Only the value's characters count, so keys add nothing to the budget.
            return value.length();
        }
    };

    @Override
    public void put(String key, String value) {
        // LruCache throws on null keys or values, so they are ignored here instead.
        if (key == null || value == null) {
            return;
        }
        cache.put(key, value);
    }

    @Override
    public String get(String key) {
        return key == null ? null : cache.get(key);
    }

    @Override
    public void remove(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    @Override
    public void clear() {
        cache.evictAll();
    }
}
