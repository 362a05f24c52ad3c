/*
 * Gives static access to the event table through one shared EventDbHelper, which init creates
 * once. insert writes a row of either type, query reads up to 50 rows of one type in _id order,
 * and deleteRange removes an inclusive id range after a batch is uploaded. When init has not run,
 * each operation returns quietly with -1, an empty list or no change. Database errors are
 * swallowed and printed only in debug mode.
 */
package com.e.analytics;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.e.analytics.upload.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class EventStore {

    private static EventDbHelper helper;

    public static void init(String basePath) {
        // Later calls keep the first helper, so the directory cannot change after the first init.
        if (helper != null) return;
        helper = new EventDbHelper(basePath);
    }

    static long insert(int eventType, long startTime, long duration, String eventId, String label, String stack,
                       AccountInfo extra) {
        long result = -1;
        String accountId = null;
        String subAccountId = null;
        // A null extra stores null account columns.
        if (extra != null) {
            accountId = extra.getAccountId();
            subAccountId = extra.getSubAccountId();
        }
        if (helper == null) {
            return result;
        }
        try {
            // Only the table name is formatted into the text. Values are bound as arguments, so
            // ids, labels and stack traces containing quotes are stored as given.
            String sql = String.format("insert into %s" +
                    "(eventType, accountId, subAccountId, startTime, duration, eventId, " +
                    "label, stackTrace) " +
                    "values(?,?,?,?,?,?,?,?)", "event");
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL(sql, new Object[]{eventType, accountId, subAccountId, startTime, duration, eventId, label, stack});
        } catch (Exception e) {
            if (Logger.isDebug()) e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a new list on each call; an empty list covers both the case of no rows and a failed
     * query.
     */
    public static List<EventRow> query(int eventType) {
        List<EventRow> events = new ArrayList<>();
        if (helper == null) {
            return events;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Opens through the counting getWritableDatabase, so the helper.close in finally
            // balances this open.
            db = helper.getWritableDatabase();
            cursor = db
                    .query("event", EventDbHelper.COLUMNS,
                            "eventType=?", new String[]{String.valueOf(eventType)},
                            null, null, "_id", "50");
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    events.add(new EventRow(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Throwable e) {
            if (Logger.isDebug()) e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            // Closing only after a successful open keeps the helper's open count matched.
            if (db != null) {
                helper.close();
            }
        }
        return events;
    }

    /**
     * Deletes the rows of one event type in an inclusive _id range, for example 5 and 54 removes
     * its ids 5 through 54. A negative startId deletes nothing.
     */
    static synchronized void deleteRange(int eventType, int startId, int endId) {
        if (helper == null) {
            return;
        }
        if (startId >= 0) {
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                String where = "eventType=? and _id>=? and _id<=?";
                db.delete("event",
                        where, new String[]{String.valueOf(eventType), String.valueOf(startId), String.valueOf(endId)});
            } catch (Throwable e) {
                if (Logger.isDebug()) e.printStackTrace();
            } finally {
                if (db != null) {
                    helper.close();
                }
            }

        }

    }

    public static class EventRow {
        public int rowId;
        public int eventType;
        public long accountId;
        public long subAccountId;
        public long startTime;
        public Long duration;
        public String eventId;
        public String label;
        public String stackTrace;

        /**
         * Reads columns by index, so the cursor must be built with EventDbHelper.COLUMNS in that
         * order.
         */
        public EventRow(Cursor cursor) {
            rowId = cursor.getInt(0);
            eventType = cursor.getInt(1);
            accountId = cursor.getLong(2);
            subAccountId = cursor.getLong(3);
            startTime = cursor.getLong(4);
            duration = cursor.getLong(5);
            eventId = cursor.getString(6);
            label = cursor.getString(7);
            stackTrace = cursor.getString(8);
        }
    }
}
