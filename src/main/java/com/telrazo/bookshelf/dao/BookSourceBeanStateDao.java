/*
 * Maps BookSourceBeanState entities to a two-column SQLite table for greenDAO, with the source URL
 * text as the primary key. DaoMaster calls createTable and dropTable to build the schema.
 * bindValues copies an entity into an insert or update statement, and readKey and readEntity turn
 * a cursor row back into an entity. The URL itself is the key, so an insert never assigns a new
 * one. A null URL cannot be stored, because the key column is NOT NULL.
 */
package com.telrazo.bookshelf.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrazo.bookshelf.bean.BookSourceBeanState;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_SOURCE_BEAN_STATE".
 * Local state of a book source (the time it was pinned, 0 when it is not), keyed by the source URL.
 * It is kept apart from BOOK_SOURCE_BEAN so that a server update of the source keeps it.
 */
public class BookSourceBeanStateDao extends AbstractDao<BookSourceBeanState, String> {

    public static final String TABLENAME = "BOOK_SOURCE_BEAN_STATE";

    /**
     * Properties of entity BookSourceBeanState.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark the primary key. The ordinals match cursor columns
         * offset+0 and offset+1 and statement positions 1 and 2.
         */
        public final static Property BookSourceUrl = new Property(0, String.class, "bookSourceUrl", true, "BOOK_SOURCE_URL");
        public final static Property FixedTime = new Property(1, long.class, "fixedTime", false, "FIXED_TIME");
    }

    public BookSourceBeanStateDao(DaoConfig config) {
        super(config);
    }

    public BookSourceBeanStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement reads CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; when it is false, SQLite fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_SOURCE_BEAN_STATE\" (" + //
                "\"BOOK_SOURCE_URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: bookSourceUrl
                "\"FIXED_TIME\" INTEGER NOT NULL );"); // 1: fixedTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_SOURCE_BEAN_STATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookSourceBeanState entity) {
        // The statement may be reused from an earlier entity, so clearing resets every position to
        // NULL. A null URL then binds as NULL instead of the previous entity's value.
        stmt.clearBindings();

        String bookSourceUrl = entity.getBookSourceUrl();
        if (bookSourceUrl != null) {
            stmt.bindString(1, bookSourceUrl);
        }
        // fixedTime is a primitive long, so it is always bound, which matches the NOT NULL column.
        stmt.bindLong(2, entity.getFixedTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookSourceBeanState entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column offset+0. The offset lets this entity's columns start anywhere in a
        // wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public BookSourceBeanState readEntity(Cursor cursor, int offset) {
        BookSourceBeanState entity = new BookSourceBeanState();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookSourceBeanState entity, int offset) {
        entity.setBookSourceUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // A plain getLong is enough here because the column is NOT NULL.
        entity.setFixedTime(cursor.getLong(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(BookSourceBeanState entity, long rowId) {
        // The rowId is ignored: the URL is the key, and it was already bound on insert.
        return entity.getBookSourceUrl();
    }

    @Override
    public String getKey(BookSourceBeanState entity) {
        if (entity != null) {
            return entity.getBookSourceUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookSourceBeanState entity) {
        // save() inserts when this is false and updates when it is true. Unlike getKey, this
        // method does not check for a null entity.
        return entity.getBookSourceUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
