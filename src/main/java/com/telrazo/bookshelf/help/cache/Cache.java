package com.telrazo.bookshelf.help.cache;

/**
 * One level of the string cache used by CacheManager: keys are the hashed cache keys, values the
 * JSON text.
 */
public interface Cache {
    void put(String key, String value);

    /**
     * Null when nothing is stored under the key.
     */
    String get(String key);

    void remove(String key);

    void clear();
}
