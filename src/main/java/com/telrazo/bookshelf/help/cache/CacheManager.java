/*
 * Provides a process-wide two-level cache of JSON strings, reached through getInstance: one level
 * in memory and one on file. put hashes the caller's key, serialises the value with Gson and
 * writes the same string to both levels; remove and clear also act on both levels. get returns a
 * cold Observable that reads memory first, falls back to the file cache, copies a file hit into
 * memory, then parses the JSON into the requested type. Every public call passes its key through
 * toCacheKey, so both levels only ever see hashed keys.
 */
package com.telrazo.bookshelf.help.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import logging.core.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class CacheManager {
    private Cache fileCache = new FileCache();
    private Cache memoryCache = new MemoryCache();
    private Gson gson;

    /**
     * Holder idiom: the JVM builds the instance the first time getInstance touches this class, so
     * creation is lazy and happens once.
     */
    private static class InstanceHolder {
        private static final CacheManager instance = new CacheManager();
    }

    public static CacheManager getInstance() {
        return InstanceHolder.instance;
    }

    // Maps original keys to their hashed cache keys.
    private Map<String, String> keyMap = new HashMap<>();

    private CacheManager() {
    }

    /**
     * Empty or null keys are ignored without error. The JSON is written to memory before file, so
     * a later get finds it without a file read.
     */
    public <T> void put(String key, T value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        key = toCacheKey(key);
        Type type = new TypeToken<T>() {
        }.getType();
        String json = toJson(value, type);
        memoryCache.put(key, json);
        fileCache.put(key, json);
    }

    public void remove(String key) {
        key = toCacheKey(key);
        memoryCache.remove(key);
        fileCache.remove(key);
    }

    /**
     * Clears both levels; the file cache is also replaced.
     */
    public void clear() {
        memoryCache.clear();
        fileCache.clear();
        fileCache = new FileCache();
    }

    /**
     * Nothing runs until subscription. An empty key, or a key missing from both levels, completes
     * with no item. A parse failure thrown inside subscribe reaches the subscriber as onError.
     */
    public <T> Observable<CachedValue<T>> get(final String key, final Type type) {
        return Observable.create(new ObservableOnSubscribe<CachedValue<T>>() {
            @Override
            public void subscribe(ObservableEmitter<CachedValue<T>> emitter) throws Exception {
                if (TextUtils.isEmpty(key)) {
                    logFailure(key, "key is null");
                    emitter.onComplete();
                    return;
                }
                String cacheKey = toCacheKey(key);
                String json = memoryCache.get(cacheKey);
                if (TextUtils.isEmpty(json)) {
                    logFailure(key, "memory cache is null");
                    json = fileCache.get(cacheKey);
                    // Promotes a file hit so the next get for this key is served from memory.
                    if (json != null) {
                        memoryCache.put(cacheKey, json);
                    }
                }
                if (TextUtils.isEmpty(json)) {
                    logFailure(key, "file cache is null");
                    emitter.onComplete();
                    return;
                }
                T value = fromJson(json, type);
                logSuccess(key, "to json success");
                emitter.onNext(CachedValue.of(value));
                emitter.onComplete();
            }
        });
    }


    private void logFailure(String key, String msg) {
        Logger.tag("CacheManager").log("key-" + key + " --cache fail-- " + msg);
    }

    private void logSuccess(String key, String msg) {
        Logger.tag("CacheManager").log("key-" + key + "--cache success-- " + msg);
    }

    /**
     * A new Gson is built on every write, while reads reuse the lazily created field below.
     */
    private <T> String toJson(T value, Type type) {
        Gson gson = new Gson();
        return gson.toJson(value, type);
    }

    @SuppressWarnings("unchecked")
    private <T> T fromJson(String json, Type type) {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.fromJson(json, type);
    }

    /**
     * Results are memoised in keyMap, so each distinct key is hashed once. The MD5 digest is 16
     * bytes, which toHex turns into a 32-character string. If MD5 is unavailable, the decimal
     * String.hashCode is used instead.
     */
    private String toCacheKey(String key) {
        if (keyMap.containsKey(key)) {
            return keyMap.get(key);
        }
        String cacheKey;
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes());
            cacheKey = toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        keyMap.put(key, cacheKey);
        return cacheKey;
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF reads the byte as unsigned: byte -1 becomes 255 and gives "ff".
            // Byte 10 gives "a", which is padded below to "0a", so every byte takes exactly two
            // characters.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
