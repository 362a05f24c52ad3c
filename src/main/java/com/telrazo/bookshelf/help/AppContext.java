package com.telrazo.bookshelf.help;

import android.content.Context;

/**
 * The application context for code that has no Context at hand. MApplication.onCreate sets both
 * fields to the same application context, before any other app code runs.
 */
public class AppContext {

    public static Context context;

    /**
     * The same object as {@link #context}.
     */
    public static Context appContext;
}
