/*
 * Opens, versions and caches one SQLite database at a file chosen by a subclass.
 * getWritableDatabase opens or creates the file, runs onCreate or onUpgrade in a transaction when
 * the stored version differs, then onOpen, and caches the handle. getReadableDatabase reuses that
 * cache or falls back to a read-only open. The open and close methods are synchronized on the
 * instance.
 */
package com.e.analytics;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

public abstract class DatabaseHelper {

    private final SQLiteDatabase.CursorFactory factory;
    private final int version;

    private SQLiteDatabase database = null;
    /**
     * Synchronized methods are reentrant, so this flag is what stops onCreate, onUpgrade or onOpen
     * from starting another open on the same thread.
     */
    private boolean initializing = false;

    public DatabaseHelper(SQLiteDatabase.CursorFactory factory, int version) {
        // SQLite reports version 0 for a new file, so 0 is reserved to trigger onCreate.
        if (version < 1)
            throw new IllegalArgumentException("Version must be >= 1, was " + version);

        this.factory = factory;
        this.version = version;
    }

    public abstract File getDatabaseFile();

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database != null && database.isOpen() && !database.isReadOnly()) {
            return database;
        }
        if (initializing)
            throw new IllegalStateException("getWritableDatabase called recursively");
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            initializing = true;
            db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFile()
                    .getPath(), factory);
            int version_ = db.getVersion();
            // A new file reports 0 and runs onCreate, while a file at 1 opened with version 2 runs
            // onUpgrade(db, 1, 2). If either throws, the transaction rolls back and the stored
            // version stays unchanged, so the next open tries again.
            if (version_ != version) {
                db.beginTransaction();
                try {
                    if (version_ == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version_, version);
                    }
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
            success = true;
        } finally {
            initializing = false;
            if (success) {
                // Replaces any earlier cached handle, such as a read-only one from
                // getReadableDatabase, closing it first and ignoring any failure to close.
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e) {
                    }
                }
                database = db;
            } else {
                if (db != null)
                    db.close();
            }
        }
        return db;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }

        if (initializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            return getWritableDatabase();
        } catch (SQLiteException e) {

            // Only an SQLiteException from the writable attempt leads to this read-only fallback;
            // other exceptions propagate to the caller.
            try {
                initializing = true;
                String path = getDatabaseFile().getPath();
                db = SQLiteDatabase.openDatabase(path, factory,
                        SQLiteDatabase.OPEN_READONLY);
                // A read-only handle cannot run onCreate or onUpgrade, so any version mismatch is
                // an error, including a new file at 0.
                if (db.getVersion() != version) {
                    throw new SQLiteException(
                            "Can't upgrade read-only database from version "
                                    + db.getVersion() + " to " + version + ": "
                                    + path);
                }
                onOpen(db);
                success = true;
                return db;
            } finally {
                initializing = false;
                if (success) {
                    database = db;
                } else {
                    if (db != null && db != database)
                        db.close();
                }

            }

        }

    }

    public synchronized void close() {
        if (initializing) {
            throw new IllegalStateException("Closed during initialization");
        }
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }
}
