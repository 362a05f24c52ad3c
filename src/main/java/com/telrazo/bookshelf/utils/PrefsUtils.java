package com.telrazo.bookshelf.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small string store kept in private shared preferences, one file per store name. Writes are
 * applied asynchronously but read back at once.
 */
public class PrefsUtils {

    private static final String DEFAULT_STORE = "app_store";

    private final SharedPreferences prefs;

    /**
     * The app's default store (for example the gesture password).
     */
    public static PrefsUtils get(Context context) {
        return get(context, DEFAULT_STORE);
    }

    /**
     * A store of its own, kept apart from the others by name.
     */
    public static PrefsUtils get(Context context, String name) {
        return new PrefsUtils(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    private PrefsUtils(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
