/*
 * Maps chapter-list entries to the BOOK_CHAPTER_BEAN SQLite table through the hooks that
 * greenDAO's AbstractDao calls when it inserts, updates, loads and keys entities. createTable
 * fixes five columns in order. The Properties ordinals, the 1-based parameter indexes in
 * bindValues and the 0-based cursor offsets in readEntity all follow that order, so a column added
 * or moved in one place must change in all of them. The primary key is the chapter URL string, not
 * the SQLite row id.
 */
package com.telrazo.bookshelf.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrazo.bookshelf.bean.BookChapterBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_CHAPTER_BEAN".
 * Chapter lists, keyed by the chapter URL. The source URL is the TAG column (property SourceUrl).
 */
public class BookChapterBeanDao extends AbstractDao<BookChapterBean, String> {

    public static final String TABLENAME = "BOOK_CHAPTER_BEAN";

    /**
     * Properties of entity BookChapterBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DurChapterUrl = new Property(0, String.class, "durChapterUrl", true, "DUR_CHAPTER_URL");
        public final static Property NoteUrl = new Property(1, String.class, "noteUrl", false, "NOTE_URL");
        /**
         * Named SourceUrl, yet it maps entity field tag to column TAG. Query conditions on the
         * source URL are built from this constant.
         */
        public final static Property SourceUrl = new Property(2, String.class, "tag", false, "TAG");
        /**
         * Property 3 is bound as statement parameter 4 and read at cursor offset + 3.
         */
        public final static Property DurChapterIndex = new Property(3, int.class, "durChapterIndex", false, "DUR_CHAPTER_INDEX");
        public final static Property DurChapterName = new Property(4, String.class, "durChapterName", false, "DUR_CHAPTER_NAME");
    }

    public BookChapterBeanDao(DaoConfig config) {
        super(config);
    }

    public BookChapterBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement does nothing if the table exists; when false it
        // fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_CHAPTER_BEAN\" (" + //
                "\"DUR_CHAPTER_URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: durChapterUrl
                "\"NOTE_URL\" TEXT ," + // 1: noteUrl
                "\"TAG\" TEXT ," + // 2: tag
                "\"DUR_CHAPTER_INDEX\" INTEGER NOT NULL ," + // 3: durChapterIndex
                "\"DUR_CHAPTER_NAME\" TEXT );"); // 4: durChapterName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_CHAPTER_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookChapterBean entity) {
        // The statement may be reused across entities. Clearing resets every parameter to NULL, so
        // a field skipped below is stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        String durChapterUrl = entity.getDurChapterUrl();
        // A null chapter URL leaves parameter 1 NULL, and the NOT NULL primary key then rejects
        // the row.
        if (durChapterUrl != null) {
            stmt.bindString(1, durChapterUrl);
        }

        String noteUrl = entity.getNoteUrl();
        if (noteUrl != null) {
            stmt.bindString(2, noteUrl);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(3, tag);
        }
        // Bound unconditionally because the value is a primitive int and the column is NOT NULL.
        stmt.bindLong(4, entity.getDurChapterIndex());

        String durChapterName = entity.getDurChapterName();
        if (durChapterName != null) {
            stmt.bindString(5, durChapterName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookChapterBean entity) {
        // Wraps the Android statement so that both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. It is 0 for a plain query
        // and larger when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public BookChapterBean readEntity(Cursor cursor, int offset) {
        BookChapterBean entity = new BookChapterBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookChapterBean entity, int offset) {
        entity.setDurChapterUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNoteUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTag(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Read without an isNull check since the column is declared NOT NULL.
        entity.setDurChapterIndex(cursor.getInt(offset + 3));
        entity.setDurChapterName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(BookChapterBean entity, long rowId) {
        // The key is the chapter URL the entity already holds. rowId is ignored because it is not
        // the key of this table.
        return entity.getDurChapterUrl();
    }

    @Override
    public String getKey(BookChapterBean entity) {
        if (entity != null) {
            return entity.getDurChapterUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookChapterBean entity) {
        // Unlike getKey, this dereferences entity and so needs a non-null argument. The base
        // class's save uses it to choose between update and insert.
        return entity.getDurChapterUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Every column has a setter, so the base class may refill an existing instance in place.
        return true;
    }

}
