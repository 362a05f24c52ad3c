/*
 * Persists book details in the BOOK_INFO_BEAN SQLite table through greenDAO's AbstractDao hooks.
 * Each row is keyed by the book URL (noteUrl) and has ten columns. Three positions must line up
 * for each column: its Properties ordinal, its 1-based parameter in bindValues and its offset in
 * readEntity. Most columns are nullable TEXT and become Java null when absent. The source id is a
 * nullable Long, while finalRefreshData is a primitive long that is always written.
 */
package com.telrazo.bookshelf.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrazo.bookshelf.bean.BookInfoBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_INFO_BEAN".
 * Book info, keyed by the book URL (noteUrl); tag is the book source URL.
 */
public class BookInfoBeanDao extends AbstractDao<BookInfoBean, String> {

    public static final String TABLENAME = "BOOK_INFO_BEAN";

    /**
     * Properties of entity BookInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Properties here use the entity's lowercase field names, so query code refers to
         * BookInfoBeanDao.Properties.noteUrl and so on.
         */
        public final static Property noteUrl = new Property(0, String.class, "noteUrl", true, "NOTE_URL");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Column TAG holds the book source URL.
         */
        public final static Property tag = new Property(2, String.class, "tag", false, "TAG");
        public final static Property author = new Property(3, String.class, "author", false, "AUTHOR");
        public final static Property coverUrl = new Property(4, String.class, "coverUrl", false, "COVER_URL");
        public final static Property introduce = new Property(5, String.class, "introduce", false, "INTRODUCE");
        public final static Property origin = new Property(6, String.class, "origin", false, "ORIGIN");
        public final static Property bookSourceType = new Property(7, String.class, "bookSourceType", false, "BOOK_SOURCE_TYPE");
        /**
         * The only numeric column that allows NULL, because the field is a boxed Long.
         */
        public final static Property bookSourceId = new Property(8, Long.class, "bookSourceId", false, "BOOK_SOURCE_ID");
        /**
         * A primitive long in a NOT NULL column, so a row always has a value, 0 when never set.
         */
        public final static Property finalRefreshData = new Property(9, long.class, "finalRefreshData", false, "FINAL_REFRESH_DATA");
    }

    public BookInfoBeanDao(DaoConfig config) {
        super(config);
    }

    public BookInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint string yields a plain CREATE TABLE that fails if the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_INFO_BEAN\" (" + //
                "\"NOTE_URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: noteUrl
                "\"NAME\" TEXT ," + // 1: name
                "\"TAG\" TEXT ," + // 2: tag
                "\"AUTHOR\" TEXT ," + // 3: author
                "\"COVER_URL\" TEXT ," + // 4: coverUrl
                "\"INTRODUCE\" TEXT ," + // 5: introduce
                "\"ORIGIN\" TEXT ," + // 6: origin
                "\"BOOK_SOURCE_TYPE\" TEXT ," + // 7: bookSourceType
                "\"BOOK_SOURCE_ID\" INTEGER ," + // 8: bookSourceId
                "\"FINAL_REFRESH_DATA\" INTEGER NOT NULL );"); // 9: finalRefreshData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookInfoBean entity) {
        // Resets every parameter to NULL, so each skipped null field below is stored as NULL
        // rather than as a stale value from an earlier entity.
        stmt.clearBindings();

        String noteUrl = entity.getNoteUrl();
        if (noteUrl != null) {
            // A null noteUrl leaves parameter 1 NULL, which the NOT NULL primary key rejects.
            stmt.bindString(1, noteUrl);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(3, tag);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(5, coverUrl);
        }

        String introduce = entity.getIntroduce();
        if (introduce != null) {
            stmt.bindString(6, introduce);
        }

        String origin = entity.getOrigin();
        if (origin != null) {
            stmt.bindString(7, origin);
        }

        String bookSourceType = entity.getBookSourceType();
        if (bookSourceType != null) {
            stmt.bindString(8, bookSourceType);
        }

        // The boxed id is unboxed only after the null check. A null id stays as SQL NULL.
        Long bookSourceId = entity.getBookSourceId();
        if (bookSourceId != null) {
            stmt.bindLong(9, bookSourceId);
        }
        // Ordinal 9 becomes parameter 10. It is always bound because the field is primitive.
        stmt.bindLong(10, entity.getFinalRefreshData());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookInfoBean entity) {
        // Both statement types go through the same binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key alone from the column at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public BookInfoBean readEntity(Cursor cursor, int offset) {
        BookInfoBean entity = new BookInfoBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookInfoBean entity, int offset) {
        // Each nullable column is checked with isNull so that SQL NULL becomes Java null. Offsets
        // run 0 to 9 from offset, in table order.
        entity.setNoteUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTag(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCoverUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIntroduce(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrigin(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBookSourceType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // The isNull check keeps a NULL id as null. Calling getLong directly would return 0
        // instead.
        entity.setBookSourceId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        // Read directly, since the NOT NULL column always holds a value.
        entity.setFinalRefreshData(cursor.getLong(offset + 9));
    }

    @Override
    protected final String updateKeyAfterInsert(BookInfoBean entity, long rowId) {
        // Returns the noteUrl that was already set, because the row id is not this table's key.
        return entity.getNoteUrl();
    }

    @Override
    public String getKey(BookInfoBean entity) {
        if (entity != null) {
            return entity.getNoteUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookInfoBean entity) {
        // Requires a non-null entity. The base class's save treats a true result as a request to
        // update.
        return entity.getNoteUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets the base class overwrite fields of an existing instance from a cursor.
        return true;
    }

}
