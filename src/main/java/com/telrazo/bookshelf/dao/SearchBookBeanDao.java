/*
 * Maps SearchBookBean objects to rows of a 14-column SQLite table through greenDAO's AbstractDao
 * hooks. bindValues writes a bean into a prepared statement, and readEntity rebuilds one from a
 * cursor row. The noteUrl column is the key that readKey, getKey and updateKeyAfterInsert report.
 * The Properties ordinals, the CREATE TABLE column order, the statement parameters (ordinal + 1)
 * and the cursor offsets (offset + ordinal) all describe one layout, so adding or moving a column
 * means changing all four together.
 */
package com.telrazo.bookshelf.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrazo.bookshelf.bean.SearchBookBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SEARCH_BOOK_BEAN".
 * Search results, keyed by the book URL (noteUrl). The source URL is the TAG column (property SourceUrl).
 */
public class SearchBookBeanDao extends AbstractDao<SearchBookBean, String> {

    public static final String TABLENAME = "SEARCH_BOOK_BEAN";

    /**
     * Properties of entity SearchBookBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes noteUrl the key used by load, deleteByKey and
         * the identity scope.
         */
        public final static Property NoteUrl = new Property(0, String.class, "noteUrl", true, "NOTE_URL");
        public final static Property CoverUrl = new Property(1, String.class, "coverUrl", false, "COVER_URL");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Author = new Property(3, String.class, "author", false, "AUTHOR");
        /**
         * The constant is named SourceUrl while its field is "tag" and its column TAG, so queries
         * on the source URL go through this constant.
         */
        public final static Property SourceUrl = new Property(4, String.class, "tag", false, "TAG");
        public final static Property Kind = new Property(5, String.class, "kind", false, "KIND");
        public final static Property Origin = new Property(6, String.class, "origin", false, "ORIGIN");
        public final static Property Introduce = new Property(7, String.class, "introduce", false, "INTRODUCE");
        public final static Property LastChapter = new Property(8, String.class, "lastChapter", false, "LAST_CHAPTER");
        public final static Property Type = new Property(9, String.class, "type", false, "TYPE");
        /**
         * Long rather than long, so the id may be absent: the column allows NULL and reading it
         * gives back null.
         */
        public final static Property BookSourceId = new Property(10, Long.class, "bookSourceId", false, "BOOK_SOURCE_ID");
        /**
         * These three properties are primitives, which is why their columns are NOT NULL and why
         * they are bound and read without null checks.
         */
        public final static Property AddTime = new Property(11, long.class, "addTime", false, "ADD_TIME");
        public final static Property SearchTime = new Property(12, int.class, "searchTime", false, "SEARCH_TIME");
        public final static Property Weight = new Property(13, int.class, "weight", false, "WEIGHT");
    }

    public SearchBookBeanDao(DaoConfig config) {
        super(config);
    }

    public SearchBookBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NOTE_URL as the TEXT primary key allows one row per book URL. The ten TEXT columns and
        // BOOK_SOURCE_ID may be NULL; the last three integer columns may not.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_BOOK_BEAN\" (" + //
                "\"NOTE_URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: noteUrl
                "\"COVER_URL\" TEXT ," + // 1: coverUrl
                "\"NAME\" TEXT ," + // 2: name
                "\"AUTHOR\" TEXT ," + // 3: author
                "\"TAG\" TEXT ," + // 4: tag
                "\"KIND\" TEXT ," + // 5: kind
                "\"ORIGIN\" TEXT ," + // 6: origin
                "\"INTRODUCE\" TEXT ," + // 7: introduce
                "\"LAST_CHAPTER\" TEXT ," + // 8: lastChapter
                "\"TYPE\" TEXT ," + // 9: type
                "\"BOOK_SOURCE_ID\" INTEGER ," + // 10: bookSourceId
                "\"ADD_TIME\" INTEGER NOT NULL ," + // 11: addTime
                "\"SEARCH_TIME\" INTEGER NOT NULL ," + // 12: searchTime
                "\"WEIGHT\" INTEGER NOT NULL );"); // 13: weight
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_BOOK_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchBookBean entity) {
        // A reused statement would otherwise carry the previous bean's value into each nullable
        // column that this bean leaves null, since null fields are skipped below.
        stmt.clearBindings();

        String noteUrl = entity.getNoteUrl();
        if (noteUrl != null) {
            stmt.bindString(1, noteUrl);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(2, coverUrl);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(5, tag);
        }

        String kind = entity.getKind();
        if (kind != null) {
            stmt.bindString(6, kind);
        }

        String origin = entity.getOrigin();
        if (origin != null) {
            stmt.bindString(7, origin);
        }

        String introduce = entity.getIntroduce();
        if (introduce != null) {
            stmt.bindString(8, introduce);
        }

        String lastChapter = entity.getLastChapter();
        if (lastChapter != null) {
            stmt.bindString(9, lastChapter);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(10, type);
        }

        Long bookSourceId = entity.getBookSourceId();
        if (bookSourceId != null) {
            stmt.bindLong(11, bookSourceId);
        }
        // Bound every time, because primitive getters cannot be null. The int values searchTime
        // and weight are widened to long, so a weight of 3 is bound as 3L.
        stmt.bindLong(12, entity.getAddTime());
        stmt.bindLong(13, entity.getSearchTime());
        stmt.bindLong(14, entity.getWeight());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchBookBean entity) {
        // Wraps the Android statement so both overloads share one binding sequence.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row window that starts at offset; a NULL there gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public SearchBookBean readEntity(Cursor cursor, int offset) {
        SearchBookBean entity = new SearchBookBean();
        // The three-argument overload fills an existing object, so new and reused entities go
        // through the same column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SearchBookBean entity, int offset) {
        entity.setNoteUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCoverUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setKind(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrigin(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIntroduce(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastChapter(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // A NULL id stays null instead of becoming 0, matching the nullable Long property.
        entity.setBookSourceId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        // NOT NULL columns are read directly. getInt is enough for SEARCH_TIME and WEIGHT because
        // they were bound from int values.
        entity.setAddTime(cursor.getLong(offset + 11));
        entity.setSearchTime(cursor.getInt(offset + 12));
        entity.setWeight(cursor.getInt(offset + 13));
    }

    @Override
    protected final String updateKeyAfterInsert(SearchBookBean entity, long rowId) {
        // The key is the book URL, not the SQLite rowid, so the rowid is ignored and the bean's
        // own noteUrl is returned.
        return entity.getNoteUrl();
    }

    @Override
    public String getKey(SearchBookBean entity) {
        if (entity != null) {
            return entity.getNoteUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchBookBean entity) {
        // A bean counts as keyed as soon as its noteUrl is set; no other field is looked at.
        return entity.getNoteUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
