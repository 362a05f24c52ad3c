/*
 * Persists book sources in the BOOK_SOURCE_BEAN SQLite table through greenDAO's AbstractDao hooks.
 * Each row is keyed by the source URL and has twenty-seven columns. The first eight hold identity
 * and settings. The remaining nineteen are nullable TEXT rule strings that this DAO stores and
 * returns unchanged without parsing them. Like the other DAOs here, it must keep Properties
 * ordinals, 1-based parameters in bindValues and cursor offsets in readEntity in one order. It
 * also passes its DaoSession to each entity it attaches.
 */
package com.telrazo.bookshelf.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrazo.bookshelf.bean.BookSourceBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_SOURCE_BEAN".
 * Book sources, keyed by their URL. BookSourceId is the server's id of the source.
 */
public class BookSourceBeanDao extends AbstractDao<BookSourceBean, String> {

    public static final String TABLENAME = "BOOK_SOURCE_BEAN";

    /**
     * Properties of entity BookSourceBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the string primary key. It is also the value returned by getKey and
         * updateKeyAfterInsert.
         */
        public final static Property BookSourceUrl = new Property(0, String.class, "bookSourceUrl", true, "BOOK_SOURCE_URL");
        /**
         * A primitive long in a NOT NULL column. Unlike the nullable Long in BookInfoBeanDao, it
         * is always written and reads back as a number, 0 if never set.
         */
        public final static Property BookSourceId = new Property(1, long.class, "bookSourceId", false, "BOOK_SOURCE_ID");
        public final static Property BookSourceName = new Property(2, String.class, "bookSourceName", false, "BOOK_SOURCE_NAME");
        public final static Property BookSourceGroup = new Property(3, String.class, "bookSourceGroup", false, "BOOK_SOURCE_GROUP");
        public final static Property BookSourceType = new Property(4, String.class, "bookSourceType", false, "BOOK_SOURCE_TYPE");
        /**
         * NOT NULL int. It is always bound, so an unset weight is stored as 0.
         */
        public final static Property Weight = new Property(5, int.class, "weight", false, "WEIGHT");
        /**
         * Stored as INTEGER 1 or 0. Any nonzero value reads back as true.
         */
        public final static Property IsLimitVip = new Property(6, boolean.class, "isLimitVip", false, "IS_LIMIT_VIP");
        /**
         * NOT NULL long. It ends the block of columns that are always bound; every later column is
         * nullable TEXT.
         */
        public final static Property LastUpdateTime = new Property(7, long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        /**
         * Ordinals 8 to 26 are the rule strings. Each ordinal n is bound at parameter n + 1 and
         * read at offset + n, so this column goes to parameter 9.
         */
        public final static Property RuleSearchUrl = new Property(8, String.class, "ruleSearchUrl", false, "RULE_SEARCH_URL");
        public final static Property RuleFindUrl = new Property(9, String.class, "ruleFindUrl", false, "RULE_FIND_URL");
        /**
         * Ordinals 10 to 17 share the ruleSearch prefix and map to the RULE_SEARCH_* columns.
         */
        public final static Property RuleSearchList = new Property(10, String.class, "ruleSearchList", false, "RULE_SEARCH_LIST");
        public final static Property RuleSearchName = new Property(11, String.class, "ruleSearchName", false, "RULE_SEARCH_NAME");
        public final static Property RuleSearchAuthor = new Property(12, String.class, "ruleSearchAuthor", false, "RULE_SEARCH_AUTHOR");
        public final static Property RuleSearchKind = new Property(13, String.class, "ruleSearchKind", false, "RULE_SEARCH_KIND");
        public final static Property RuleSearchLastChapter = new Property(14, String.class, "ruleSearchLastChapter", false, "RULE_SEARCH_LAST_CHAPTER");
        public final static Property RuleSearchIntroduce = new Property(15, String.class, "ruleSearchIntroduce", false, "RULE_SEARCH_INTRODUCE");
        public final static Property RuleSearchCoverUrl = new Property(16, String.class, "ruleSearchCoverUrl", false, "RULE_SEARCH_COVER_URL");
        public final static Property RuleSearchNoteUrl = new Property(17, String.class, "ruleSearchNoteUrl", false, "RULE_SEARCH_NOTE_URL");
        /**
         * Ordinals 18 to 21 are ruleBookName, ruleBookAuthor, ruleCoverUrl and ruleIntroduce.
         */
        public final static Property RuleBookName = new Property(18, String.class, "ruleBookName", false, "RULE_BOOK_NAME");
        public final static Property RuleBookAuthor = new Property(19, String.class, "ruleBookAuthor", false, "RULE_BOOK_AUTHOR");
        public final static Property RuleCoverUrl = new Property(20, String.class, "ruleCoverUrl", false, "RULE_COVER_URL");
        public final static Property RuleIntroduce = new Property(21, String.class, "ruleIntroduce", false, "RULE_INTRODUCE");
        /**
         * Ordinals 22 to 26 cover the chapter and content rules. RULE_BOOK_CONTENT is the final
         * column at ordinal 26.
         */
        public final static Property RuleChapterUrl = new Property(22, String.class, "ruleChapterUrl", false, "RULE_CHAPTER_URL");
        public final static Property RuleChapterList = new Property(23, String.class, "ruleChapterList", false, "RULE_CHAPTER_LIST");
        public final static Property RuleChapterName = new Property(24, String.class, "ruleChapterName", false, "RULE_CHAPTER_NAME");
        public final static Property RuleContentUrl = new Property(25, String.class, "ruleContentUrl", false, "RULE_CONTENT_URL");
        public final static Property RuleBookContent = new Property(26, String.class, "ruleBookContent", false, "RULE_BOOK_CONTENT");
    }

    /**
     * Only the two-argument constructor sets this. When the one-argument constructor is used,
     * attachEntity hands entities null.
     */
    private DaoSession daoSession;

    public BookSourceBeanDao(DaoConfig config) {
        super(config);
    }

    public BookSourceBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creation fails if the table already exists. With true, it is
        // skipped.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_SOURCE_BEAN\" (" + //
                "\"BOOK_SOURCE_URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: bookSourceUrl
                "\"BOOK_SOURCE_ID\" INTEGER NOT NULL ," + // 1: bookSourceId
                "\"BOOK_SOURCE_NAME\" TEXT ," + // 2: bookSourceName
                "\"BOOK_SOURCE_GROUP\" TEXT ," + // 3: bookSourceGroup
                "\"BOOK_SOURCE_TYPE\" TEXT ," + // 4: bookSourceType
                "\"WEIGHT\" INTEGER NOT NULL ," + // 5: weight
                "\"IS_LIMIT_VIP\" INTEGER NOT NULL ," + // 6: isLimitVip
                "\"LAST_UPDATE_TIME\" INTEGER NOT NULL ," + // 7: lastUpdateTime
                "\"RULE_SEARCH_URL\" TEXT ," + // 8: ruleSearchUrl
                "\"RULE_FIND_URL\" TEXT ," + // 9: ruleFindUrl
                "\"RULE_SEARCH_LIST\" TEXT ," + // 10: ruleSearchList
                "\"RULE_SEARCH_NAME\" TEXT ," + // 11: ruleSearchName
                "\"RULE_SEARCH_AUTHOR\" TEXT ," + // 12: ruleSearchAuthor
                "\"RULE_SEARCH_KIND\" TEXT ," + // 13: ruleSearchKind
                "\"RULE_SEARCH_LAST_CHAPTER\" TEXT ," + // 14: ruleSearchLastChapter
                "\"RULE_SEARCH_INTRODUCE\" TEXT ," + // 15: ruleSearchIntroduce
                "\"RULE_SEARCH_COVER_URL\" TEXT ," + // 16: ruleSearchCoverUrl
                "\"RULE_SEARCH_NOTE_URL\" TEXT ," + // 17: ruleSearchNoteUrl
                "\"RULE_BOOK_NAME\" TEXT ," + // 18: ruleBookName
                "\"RULE_BOOK_AUTHOR\" TEXT ," + // 19: ruleBookAuthor
                "\"RULE_COVER_URL\" TEXT ," + // 20: ruleCoverUrl
                "\"RULE_INTRODUCE\" TEXT ," + // 21: ruleIntroduce
                "\"RULE_CHAPTER_URL\" TEXT ," + // 22: ruleChapterUrl
                "\"RULE_CHAPTER_LIST\" TEXT ," + // 23: ruleChapterList
                "\"RULE_CHAPTER_NAME\" TEXT ," + // 24: ruleChapterName
                "\"RULE_CONTENT_URL\" TEXT ," + // 25: ruleContentUrl
                "\"RULE_BOOK_CONTENT\" TEXT );"); // 26: ruleBookContent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_SOURCE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookSourceBean entity) {
        // Every parameter is reset to NULL first. There are 19 rule strings and three other
        // strings, each bound only when non-null, so on a reused statement they would otherwise
        // keep the previous source's values.
        stmt.clearBindings();

        String bookSourceUrl = entity.getBookSourceUrl();
        if (bookSourceUrl != null) {
            // A null source URL leaves parameter 1 NULL, and the NOT NULL primary key rejects the
            // row.
            stmt.bindString(1, bookSourceUrl);
        }
        // Bound without a check because the getter returns a primitive long.
        stmt.bindLong(2, entity.getBookSourceId());

        String bookSourceName = entity.getBookSourceName();
        if (bookSourceName != null) {
            stmt.bindString(3, bookSourceName);
        }

        String bookSourceGroup = entity.getBookSourceGroup();
        if (bookSourceGroup != null) {
            stmt.bindString(4, bookSourceGroup);
        }

        String bookSourceType = entity.getBookSourceType();
        if (bookSourceType != null) {
            stmt.bindString(5, bookSourceType);
        }
        // Parameters 6 to 8 are weight, the VIP flag as 1 or 0, and lastUpdateTime, all primitives
        // bound unconditionally.
        stmt.bindLong(6, entity.getWeight());
        stmt.bindLong(7, entity.getIsLimitVip() ? 1L : 0L);
        stmt.bindLong(8, entity.getLastUpdateTime());

        // From here to the end each rule string follows one pattern. It is bound at parameter
        // ordinal + 1, and a null leaves the parameter NULL.
        String ruleSearchUrl = entity.getRuleSearchUrl();
        if (ruleSearchUrl != null) {
            stmt.bindString(9, ruleSearchUrl);
        }

        String ruleFindUrl = entity.getRuleFindUrl();
        if (ruleFindUrl != null) {
            stmt.bindString(10, ruleFindUrl);
        }

        // ruleSearchList is ordinal 10 and therefore parameter 11.
        String ruleSearchList = entity.getRuleSearchList();
        if (ruleSearchList != null) {
            stmt.bindString(11, ruleSearchList);
        }

        String ruleSearchName = entity.getRuleSearchName();
        if (ruleSearchName != null) {
            stmt.bindString(12, ruleSearchName);
        }

        String ruleSearchAuthor = entity.getRuleSearchAuthor();
        if (ruleSearchAuthor != null) {
            stmt.bindString(13, ruleSearchAuthor);
        }

        String ruleSearchKind = entity.getRuleSearchKind();
        if (ruleSearchKind != null) {
            stmt.bindString(14, ruleSearchKind);
        }

        String ruleSearchLastChapter = entity.getRuleSearchLastChapter();
        if (ruleSearchLastChapter != null) {
            stmt.bindString(15, ruleSearchLastChapter);
        }

        String ruleSearchIntroduce = entity.getRuleSearchIntroduce();
        if (ruleSearchIntroduce != null) {
            stmt.bindString(16, ruleSearchIntroduce);
        }

        String ruleSearchCoverUrl = entity.getRuleSearchCoverUrl();
        if (ruleSearchCoverUrl != null) {
            stmt.bindString(17, ruleSearchCoverUrl);
        }

        String ruleSearchNoteUrl = entity.getRuleSearchNoteUrl();
        if (ruleSearchNoteUrl != null) {
            stmt.bindString(18, ruleSearchNoteUrl);
        }

        // ruleBookName is ordinal 18 and therefore parameter 19.
        String ruleBookName = entity.getRuleBookName();
        if (ruleBookName != null) {
            stmt.bindString(19, ruleBookName);
        }

        String ruleBookAuthor = entity.getRuleBookAuthor();
        if (ruleBookAuthor != null) {
            stmt.bindString(20, ruleBookAuthor);
        }

        String ruleCoverUrl = entity.getRuleCoverUrl();
        if (ruleCoverUrl != null) {
            stmt.bindString(21, ruleCoverUrl);
        }

        String ruleIntroduce = entity.getRuleIntroduce();
        if (ruleIntroduce != null) {
            stmt.bindString(22, ruleIntroduce);
        }

        // ruleChapterUrl is ordinal 22 and therefore parameter 23.
        String ruleChapterUrl = entity.getRuleChapterUrl();
        if (ruleChapterUrl != null) {
            stmt.bindString(23, ruleChapterUrl);
        }

        String ruleChapterList = entity.getRuleChapterList();
        if (ruleChapterList != null) {
            stmt.bindString(24, ruleChapterList);
        }

        String ruleChapterName = entity.getRuleChapterName();
        if (ruleChapterName != null) {
            stmt.bindString(25, ruleChapterName);
        }

        String ruleContentUrl = entity.getRuleContentUrl();
        if (ruleContentUrl != null) {
            stmt.bindString(26, ruleContentUrl);
        }

        String ruleBookContent = entity.getRuleBookContent();
        if (ruleBookContent != null) {
            // 27 is the highest parameter, matching the 27 columns in createTable.
            stmt.bindString(27, ruleBookContent);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookSourceBean entity) {
        // Wraps the Android statement so that there is only one binding implementation.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(BookSourceBean entity) {
        // Lets the base class attach the entity, then gives the entity this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the primary key at offset + 0 is read, for example to check the identity cache
        // before building a full entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public BookSourceBean readEntity(Cursor cursor, int offset) {
        // Builds a new instance, then fills it through the three-argument readEntity.
        BookSourceBean entity = new BookSourceBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookSourceBean entity, int offset) {
        // Column values are read at offset + 0 through offset + 26, in table order.
        entity.setBookSourceUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Read directly without isNull, because the column is NOT NULL.
        entity.setBookSourceId(cursor.getLong(offset + 1));
        entity.setBookSourceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBookSourceGroup(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookSourceType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Offsets 5 to 7 are the NOT NULL weight, VIP flag and update time. They need no null
        // check.
        entity.setWeight(cursor.getInt(offset + 5));
        // A stored 0 gives false, and any other value gives true.
        entity.setIsLimitVip(cursor.getShort(offset + 6) != 0);
        entity.setLastUpdateTime(cursor.getLong(offset + 7));
        // From offset + 8 onward each rule column is checked with isNull, so SQL NULL becomes Java
        // null rather than an empty string.
        entity.setRuleSearchUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRuleFindUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRuleSearchList(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRuleSearchName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRuleSearchAuthor(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRuleSearchKind(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRuleSearchLastChapter(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRuleSearchIntroduce(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRuleSearchCoverUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRuleSearchNoteUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRuleBookName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRuleBookAuthor(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setRuleCoverUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setRuleIntroduce(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRuleChapterUrl(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRuleChapterList(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setRuleChapterName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setRuleContentUrl(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // The last column, at offset + 26.
        entity.setRuleBookContent(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
    }

    @Override
    protected final String updateKeyAfterInsert(BookSourceBean entity, long rowId) {
        // The source URL set before insert is the key, so rowId is ignored.
        return entity.getBookSourceUrl();
    }

    @Override
    public String getKey(BookSourceBean entity) {
        if (entity != null) {
            // A null entity yields a null key here, whereas hasKey below would throw.
            return entity.getBookSourceUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookSourceBean entity) {
        // The base class's save uses this result: a non-null URL leads to an update, a null one to
        // an insert.
        return entity.getBookSourceUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // All 27 columns have setters, so the base class may refill an existing instance in place.
        return true;
    }

}
