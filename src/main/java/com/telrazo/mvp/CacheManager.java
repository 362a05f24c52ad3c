package com.telrazo.mvp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands objects from one screen to the next inside the process: the caller puts an object under a
 * fresh key and passes only the key in the intent; the opened screen gets the same object back.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private final Map<String, Object> objects = new ConcurrentHashMap<>();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null key or value stores nothing.
     */
    public void put(String key, Object value) {
        if (key != null && value != null) {
            objects.put(key, value);
        }
    }

    /**
     * The object put under this key, or null.
     */
    public Object get(String key) {
        return key == null ? null : objects.get(key);
    }
}
