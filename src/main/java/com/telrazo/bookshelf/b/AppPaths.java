package com.telrazo.bookshelf.b;

import android.content.Context;

import com.telrazo.bookshelf.help.AppContext;

import java.io.File;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Where the app keeps its files, and the script engine that book-source rules run in. Every path
 * ends with a separator, so a name can be appended directly. Read after MApplication has set the
 * application context.
 */
public class AppPaths {

    /**
     * The app's own storage: external files dir when there is one, internal files dir otherwise.
     * The video cache keeps one folder per stream here.
     */
    public static final String basePath = resolveBasePath(AppContext.context);

    /**
     * Downloaded book content (text chapters, comic pages), one folder per book.
     */
    public static final String CACHE_PATH = basePath + "book_cache" + File.separator;

    /**
     * JavaScript for the "<js>" parts of source rules. Null when no JavaScript engine (Rhino's
     * JSR-223 engine) is on the class path.
     */
    public static final ScriptEngine SCRIPT_ENGINE = createScriptEngine();

    private static ScriptEngine createScriptEngine() {
        try {
            return new ScriptEngineManager().getEngineByName("rhino");
        } catch (LinkageError e) {
            // A runtime without javax.script: the paths above must still work.
            return null;
        }
    }

    private static String resolveBasePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
