/*
 * Persists shelf entries in the BOOK_SHELF_BEAN SQLite table through greenDAO's AbstractDao hooks,
 * keyed by the book URL. The thirteen columns must keep one order in all four places: createTable,
 * Properties ordinals, bindValues (1-based) and readEntity (offset-based). Java booleans are
 * stored as INTEGER 0 or 1. When this DAO is built with a DaoSession, attachEntity hands that
 * session to every entity the base class attaches.
 */
package com.telrazo.bookshelf.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrazo.bookshelf.bean.BookShelfBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_SHELF_BEAN".
 * Books read or shelved, keyed by the book URL (noteUrl). The source URL is the TAG column
 * (property SourceUrl).
 */
public class BookShelfBeanDao extends AbstractDao<BookShelfBean, String> {

    public static final String TABLENAME = "BOOK_SHELF_BEAN";

    /**
     * Properties of entity BookShelfBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property NoteUrl = new Property(0, String.class, "noteUrl", true, "NOTE_URL");
        /**
         * Named SourceUrl for queries, but it maps entity field tag to column TAG.
         */
        public final static Property SourceUrl = new Property(1, String.class, "tag", false, "TAG");
        public final static Property DurChapter = new Property(2, int.class, "durChapter", false, "DUR_CHAPTER");
        public final static Property DurChapterPage = new Property(3, int.class, "durChapterPage", false, "DUR_CHAPTER_PAGE");
        public final static Property DurChapterName = new Property(4, String.class, "durChapterName", false, "DUR_CHAPTER_NAME");
        /**
         * A primitive long stored NOT NULL; it is always written, 0 if never set.
         */
        public final static Property FinalDate = new Property(5, long.class, "finalDate", false, "FINAL_DATE");
        /**
         * Stored as INTEGER: written as 1 or 0 and read back as nonzero means true.
         */
        public final static Property HasUpdate = new Property(6, boolean.class, "hasUpdate", false, "HAS_UPDATE");
        public final static Property NewChapters = new Property(7, int.class, "newChapters", false, "NEW_CHAPTERS");
        /**
         * Property Group maps to column BOOK_GROUP, so raw SQL must use BOOK_GROUP.
         */
        public final static Property Group = new Property(8, int.class, "group", false, "BOOK_GROUP");
        public final static Property AllowUpdate = new Property(9, boolean.class, "allowUpdate", false, "ALLOW_UPDATE");
        public final static Property Collect = new Property(10, boolean.class, "collect", false, "COLLECT");
        public final static Property ChapterListSize = new Property(11, int.class, "chapterListSize", false, "CHAPTER_LIST_SIZE");
        public final static Property LastChapterName = new Property(12, String.class, "lastChapterName", false, "LAST_CHAPTER_NAME");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity passes null on to entities.
     */
    private DaoSession daoSession;

    public BookShelfBeanDao(DaoConfig config) {
        super(config);
    }

    public BookShelfBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Either tolerates an existing table or fails on it, depending on ifNotExists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_SHELF_BEAN\" (" + //
                "\"NOTE_URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: noteUrl
                "\"TAG\" TEXT ," + // 1: tag
                "\"DUR_CHAPTER\" INTEGER NOT NULL ," + // 2: durChapter
                "\"DUR_CHAPTER_PAGE\" INTEGER NOT NULL ," + // 3: durChapterPage
                "\"DUR_CHAPTER_NAME\" TEXT ," + // 4: durChapterName
                "\"FINAL_DATE\" INTEGER NOT NULL ," + // 5: finalDate
                "\"HAS_UPDATE\" INTEGER NOT NULL ," + // 6: hasUpdate
                "\"NEW_CHAPTERS\" INTEGER NOT NULL ," + // 7: newChapters
                "\"BOOK_GROUP\" INTEGER NOT NULL ," + // 8: group
                "\"ALLOW_UPDATE\" INTEGER NOT NULL ," + // 9: allowUpdate
                "\"COLLECT\" INTEGER NOT NULL ," + // 10: collect
                "\"CHAPTER_LIST_SIZE\" INTEGER NOT NULL ," + // 11: chapterListSize
                "\"LAST_CHAPTER_NAME\" TEXT );"); // 12: lastChapterName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_SHELF_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookShelfBean entity) {
        // Reset to NULL first, because the three nullable strings below are bound only when
        // non-null and a reused statement would otherwise keep old values.
        stmt.clearBindings();

        String noteUrl = entity.getNoteUrl();
        if (noteUrl != null) {
            // Leaving parameter 1 NULL makes the insert fail on the NOT NULL primary key.
            stmt.bindString(1, noteUrl);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(2, tag);
        }
        // From here every primitive is bound unconditionally. For example, ordinal 2 (durChapter)
        // is parameter 3.
        stmt.bindLong(3, entity.getDurChapter());
        stmt.bindLong(4, entity.getDurChapterPage());

        String durChapterName = entity.getDurChapterName();
        if (durChapterName != null) {
            stmt.bindString(5, durChapterName);
        }
        stmt.bindLong(6, entity.getFinalDate());
        // true becomes 1 and false becomes 0 in the NOT NULL column.
        stmt.bindLong(7, entity.getHasUpdate() ? 1L : 0L);
        stmt.bindLong(8, entity.getNewChapters());
        stmt.bindLong(9, entity.getGroup());
        stmt.bindLong(10, entity.getAllowUpdate() ? 1L : 0L);
        stmt.bindLong(11, entity.getCollect() ? 1L : 0L);
        // Parameter 12 is ordinal 11. The last column, LAST_CHAPTER_NAME, follows at parameter 13.
        stmt.bindLong(12, entity.getChapterListSize());

        String lastChapterName = entity.getLastChapterName();
        if (lastChapterName != null) {
            stmt.bindString(13, lastChapterName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookShelfBean entity) {
        // Adapts the Android statement so that both overloads use the one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(BookShelfBean entity) {
        // The base class attaches the entity first. The entity then receives the session held by
        // this DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key at offset + 0. offset is where this entity's columns begin in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public BookShelfBean readEntity(Cursor cursor, int offset) {
        BookShelfBean entity = new BookShelfBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookShelfBean entity, int offset) {
        // Offsets run from offset + 0 to offset + 12 in table order. Nullable TEXT columns are
        // checked with isNull, and NOT NULL numeric columns are read directly.
        entity.setNoteUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTag(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDurChapter(cursor.getInt(offset + 2));
        entity.setDurChapterPage(cursor.getInt(offset + 3));
        entity.setDurChapterName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFinalDate(cursor.getLong(offset + 5));
        // Reads the stored 0 or 1. Any nonzero value counts as true.
        entity.setHasUpdate(cursor.getShort(offset + 6) != 0);
        entity.setNewChapters(cursor.getInt(offset + 7));
        entity.setGroup(cursor.getInt(offset + 8));
        entity.setAllowUpdate(cursor.getShort(offset + 9) != 0);
        entity.setCollect(cursor.getShort(offset + 10) != 0);
        entity.setChapterListSize(cursor.getInt(offset + 11));
        // The last column, at offset + 12. A row whose cursor lacks it would fail here.
        entity.setLastChapterName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final String updateKeyAfterInsert(BookShelfBean entity, long rowId) {
        // Inserts leave the noteUrl key unchanged, so it is returned as is and rowId is unused.
        return entity.getNoteUrl();
    }

    @Override
    public String getKey(BookShelfBean entity) {
        if (entity != null) {
            return entity.getNoteUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookShelfBean entity) {
        // Dereferences entity, so null must not reach it. A true result makes the base class's
        // save update the row instead of inserting it.
        return entity.getNoteUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Every column has a setter, so the base class may refill an existing instance.
        return true;
    }

}
