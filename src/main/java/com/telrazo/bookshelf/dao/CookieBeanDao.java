/*
 * Keeps one cookie string per book source URL in a two-column table for greenDAO. bindValues
 * writes the URL and the cookie into statement positions 1 and 2. readEntity reads them back from
 * cursor columns offset+0 and offset+1. The URL text is the primary key, so inserting never
 * assigns a new key. insertOrReplace with a URL that is already stored replaces that row rather
 * than adding a second one.
 */
package com.telrazo.bookshelf.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrazo.bookshelf.bean.CookieBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COOKIE_BEAN".
 * Cookies of the book sources, keyed by the source URL.
 */
public class CookieBeanDao extends AbstractDao<CookieBean, String> {

    public static final String TABLENAME = "COOKIE_BEAN";

    /**
     * Properties of entity CookieBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make the URL the key; it is read from cursor column
         * offset+0.
         */
        public final static Property SourceUrl = new Property(0, String.class, "sourceUrl", true, "SOURCE_URL");
        public final static Property Cookie = new Property(1, String.class, "cookie", false, "COOKIE");
    }

    public CookieBeanDao(DaoConfig config) {
        super(config);
    }

    public CookieBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SOURCE_URL must be non-null and unique, while COOKIE may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"COOKIE_BEAN\" (" + //
                "\"SOURCE_URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: sourceUrl
                "\"COOKIE\" TEXT );"); // 1: cookie
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COOKIE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CookieBean entity) {
        // The statement may be reused, so clearing resets both positions to NULL. A null field
        // then does not carry over the previous entity's value.
        stmt.clearBindings();

        String sourceUrl = entity.getSourceUrl();
        if (sourceUrl != null) {
            stmt.bindString(1, sourceUrl);
        }

        String cookie = entity.getCookie();
        if (cookie != null) {
            // A null cookie leaves position 2 NULL, which the nullable COOKIE column accepts.
            stmt.bindString(2, cookie);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CookieBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CookieBean readEntity(Cursor cursor, int offset) {
        CookieBean entity = new CookieBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CookieBean entity, int offset) {
        entity.setSourceUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Both columns are checked for NULL, so a stored NULL comes back as a null field rather
        // than an empty string.
        entity.setCookie(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(CookieBean entity, long rowId) {
        // The rowId is ignored, because the URL was already bound as the key.
        return entity.getSourceUrl();
    }

    @Override
    public String getKey(CookieBean entity) {
        if (entity != null) {
            return entity.getSourceUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CookieBean entity) {
        // save() updates when this is true and inserts when it is false.
        return entity.getSourceUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
