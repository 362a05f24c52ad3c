/*
 * Binds DatabaseHelper to statistics.db in a given directory, with one event table that holds both
 * count events and crash records. Its getWritableDatabase also counts opens and makes sure the
 * table exists, and close releases the database only when that count returns to 0.
 */
package com.e.analytics;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class EventDbHelper extends DatabaseHelper {

    private boolean tableChecked = false;
    /**
     * Incremented by each getWritableDatabase and decremented by close, never below 0. The shared
     * handle is closed only when the count reaches 0, so two opens and one close leave it open.
     */
    private int openCount = 0;
    private String directory;

    public EventDbHelper(String directory) {
        super(null, 1);
        this.directory = directory;
    }

    /**
     * The column order matches the indexes EventRow reads, 0 for _id through 8 for stackTrace, so
     * the two must change together.
     */
    public static final String[] COLUMNS = new String[]{"_id", "eventType",
            "accountId", "subAccountId", "startTime",
            "duration", "eventId", "label", "stackTrace"};

    @Override
    public File getDatabaseFile() {
        return new File(directory, "statistics.db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE  event (_id INTEGER PRIMARY KEY autoincrement, eventType INTEGER, accountId LONG, subAccountId LONG, startTime LONG, duration INTEGER, eventId TEXT, label TEXT, stackTrace TEXT)";
            db.execSQL(sql);
        } catch (SQLException e) {
            if (Logger.isDebug()) e.printStackTrace();
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        openCount++;
        SQLiteDatabase db = super.getWritableDatabase();
        if (db == null) {
            Logger.logInfo("statistics:get database null");
        }
        ensureTable(db);
        return db;
    }

    private void ensureTable(SQLiteDatabase db) {
        // Repeats the lookup on each call until it finds the table, then skips it; this also
        // covers a version 1 file whose onCreate failure was swallowed.
        if (!tableChecked) {
            tableChecked = tableExists(db, "event");
            if (!tableChecked) {
                String sql = "CREATE TABLE  event (_id INTEGER PRIMARY KEY autoincrement, eventType INTEGER, accountId LONG, subAccountId LONG, startTime LONG, duration INTEGER, eventId TEXT, label TEXT, stackTrace TEXT)";
                db.execSQL(sql);
            }
        }
    }

    @Override
    public void close() {
        openCount--;
        if(openCount < 0) openCount = 0;
        if(openCount == 0) {
            super.close();
        }
    }

    public boolean tableExists(SQLiteDatabase db, String tblname) {
        if (tblname == null)
            return false;
        boolean result = false;
        Cursor c = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
            // getReadableDatabase returns the handle the writable open has just cached, so no
            // second open happens here; any failure yields false.
            c = getReadableDatabase().rawQuery(sql, new String[]{tblname.trim()});
            if (c.moveToNext()) {
                int count = c.getInt(0);
                if (count > 0)
                    result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
