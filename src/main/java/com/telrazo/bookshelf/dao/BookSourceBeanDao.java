package com.telrazo.bookshelf.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telrazo.bookshelf.bean.BookSourceBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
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
        public final static Property BookSourceUrl = new Property(0, String.class, "bookSourceUrl", true, "BOOK_SOURCE_URL");
        public final static Property BookSourceId = new Property(1, long.class, "bookSourceId", false, "BOOK_SOURCE_ID");
        public final static Property BookSourceName = new Property(2, String.class, "bookSourceName", false, "BOOK_SOURCE_NAME");
        public final static Property BookSourceGroup = new Property(3, String.class, "bookSourceGroup", false, "BOOK_SOURCE_GROUP");
        public final static Property BookSourceType = new Property(4, String.class, "bookSourceType", false, "BOOK_SOURCE_TYPE");
        public final static Property Weight = new Property(5, int.class, "weight", false, "WEIGHT");
        public final static Property IsLimitVip = new Property(6, boolean.class, "isLimitVip", false, "IS_LIMIT_VIP");
        public final static Property LastUpdateTime = new Property(7, long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property RuleSearchUrl = new Property(8, String.class, "ruleSearchUrl", false, "RULE_SEARCH_URL");
        public final static Property RuleFindUrl = new Property(9, String.class, "ruleFindUrl", false, "RULE_FIND_URL");
    }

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
                "\"RULE_FIND_URL\" TEXT );"); // 9: ruleFindUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_SOURCE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookSourceBean entity) {
        stmt.clearBindings();

        String bookSourceUrl = entity.getBookSourceUrl();
        if (bookSourceUrl != null) {
            stmt.bindString(1, bookSourceUrl);
        }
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
        stmt.bindLong(6, entity.getWeight());
        stmt.bindLong(7, entity.getIsLimitVip() ? 1L : 0L);
        stmt.bindLong(8, entity.getLastUpdateTime());

        String ruleSearchUrl = entity.getRuleSearchUrl();
        if (ruleSearchUrl != null) {
            stmt.bindString(9, ruleSearchUrl);
        }

        String ruleFindUrl = entity.getRuleFindUrl();
        if (ruleFindUrl != null) {
            stmt.bindString(10, ruleFindUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookSourceBean entity) {
        stmt.clearBindings();

        String bookSourceUrl = entity.getBookSourceUrl();
        if (bookSourceUrl != null) {
            stmt.bindString(1, bookSourceUrl);
        }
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
        stmt.bindLong(6, entity.getWeight());
        stmt.bindLong(7, entity.getIsLimitVip() ? 1L : 0L);
        stmt.bindLong(8, entity.getLastUpdateTime());

        String ruleSearchUrl = entity.getRuleSearchUrl();
        if (ruleSearchUrl != null) {
            stmt.bindString(9, ruleSearchUrl);
        }

        String ruleFindUrl = entity.getRuleFindUrl();
        if (ruleFindUrl != null) {
            stmt.bindString(10, ruleFindUrl);
        }
    }

    @Override
    protected final void attachEntity(BookSourceBean entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public BookSourceBean readEntity(Cursor cursor, int offset) {
        BookSourceBean entity = new BookSourceBean( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // bookSourceUrl
                cursor.getLong(offset + 1), // bookSourceId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bookSourceName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bookSourceGroup
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bookSourceType
                cursor.getInt(offset + 5), // weight
                cursor.getShort(offset + 6) != 0, // isLimitVip
                cursor.getLong(offset + 7), // lastUpdateTime
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ruleSearchUrl
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // ruleFindUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookSourceBean entity, int offset) {
        entity.setBookSourceUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBookSourceId(cursor.getLong(offset + 1));
        entity.setBookSourceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBookSourceGroup(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookSourceType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWeight(cursor.getInt(offset + 5));
        entity.setIsLimitVip(cursor.getShort(offset + 6) != 0);
        entity.setLastUpdateTime(cursor.getLong(offset + 7));
        entity.setRuleSearchUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRuleFindUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final String updateKeyAfterInsert(BookSourceBean entity, long rowId) {
        return entity.getBookSourceUrl();
    }

    @Override
    public String getKey(BookSourceBean entity) {
        if (entity != null) {
            return entity.getBookSourceUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookSourceBean entity) {
        return entity.getBookSourceUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
