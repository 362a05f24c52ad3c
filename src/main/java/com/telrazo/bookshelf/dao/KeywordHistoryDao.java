/*
 * Maps KeywordHistory objects to rows of a two-column SQLite table through the hooks that
 * greenDAO's AbstractDao calls. bindValues fills an insert or update statement from an entity.
 * readEntity and readKey turn a cursor row back into an entity or its key, and the key hooks tell
 * the base class that the keyword identifies the row. Column positions must agree everywhere:
 * property ordinal n is cursor column offset + n and statement parameter n + 1.
 */
package com.telrazo.bookshelf.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrazo.bookshelf.bean.KeywordHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "KEYWORD_HISTORY".
 * Search history, keyed by the keyword; date is the last time it was searched.
 */
public class KeywordHistoryDao extends AbstractDao<KeywordHistory, String> {

    public static final String TABLENAME = "KEYWORD_HISTORY";

    /**
     * Properties of entity KeywordHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes the keyword the key that load, deleteByKey and
         * the identity scope go by.
         */
        public final static Property keyword = new Property(0, String.class, "keyword", true, "KEYWORD");
        public final static Property date = new Property(1, java.util.Date.class, "date", false, "DATE");
    }

    public KeywordHistoryDao(DaoConfig config) {
        super(config);
    }

    public KeywordHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With KEYWORD as the TEXT primary key there is at most one row per keyword, and a NULL
        // keyword is rejected; DATE has no NOT NULL and may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"KEYWORD_HISTORY\" (" + //
                "\"KEYWORD\" TEXT PRIMARY KEY NOT NULL ," + // 0: keyword
                "\"DATE\" INTEGER );"); // 1: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KEYWORD_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KeywordHistory entity) {
        // Clearing first matters for a reused statement: a null field is skipped below, so it must
        // fall back to NULL rather than keep the previous entity's value.
        stmt.clearBindings();

        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(1, keyword);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds, and readEntity reverses this with new Date(long); a
            // date 1500 ms after the epoch is stored as 1500.
            stmt.bindLong(2, date.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, KeywordHistory entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public KeywordHistory readEntity(Cursor cursor, int offset) {
        KeywordHistory entity = new KeywordHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, KeywordHistory entity, int offset) {
        entity.setKeyword(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
    }

    @Override
    protected final String updateKeyAfterInsert(KeywordHistory entity, long rowId) {
        // The key is the keyword, not the SQLite rowid, so the rowid from the insert is ignored
        // and the entity's own keyword is returned.
        return entity.getKeyword();
    }

    @Override
    public String getKey(KeywordHistory entity) {
        if (entity != null) {
            return entity.getKeyword();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(KeywordHistory entity) {
        return entity.getKeyword() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
