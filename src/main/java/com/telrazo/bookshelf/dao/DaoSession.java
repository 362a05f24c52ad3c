/*
 * Gives one unit of work over the shared database. For each of the ten entity types it copies the
 * DaoConfig prepared by DaoMaster, attaches an identity scope of the requested type, builds the
 * DAO on that copy and registers it under the entity class. Each session therefore has its own
 * cache of loaded entities, while all sessions use the same Database. Callers reach DAOs through
 * the getters. clear() empties every cache at once, and the inherited session-level insert, update
 * and delete calls find the right DAO through the registrations.
 */
package com.telrazo.bookshelf.dao;

import java.util.Map;

import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.BookSourceBeanState;
import com.telrazo.bookshelf.bean.BookInfoBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookContentBean;
import com.telrazo.bookshelf.bean.BookmarkBean;
import com.telrazo.bookshelf.bean.CookieBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.KeywordHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the DAO configs. Each holds this session's identity scope,
     * which clear() empties.
     */
    private final DaoConfig bookSourceBeanDaoConfig;
    private final DaoConfig bookSourceBeanStateDaoConfig;
    private final DaoConfig bookInfoBeanDaoConfig;
    private final DaoConfig bookShelfBeanDaoConfig;
    private final DaoConfig bookChapterBeanDaoConfig;
    private final DaoConfig bookContentBeanDaoConfig;
    private final DaoConfig bookmarkBeanDaoConfig;
    private final DaoConfig cookieBeanDaoConfig;
    private final DaoConfig searchBookBeanDaoConfig;
    private final DaoConfig keywordHistoryDaoConfig;

    /**
     * There is one DAO per entity type, built once in the constructor and returned by the getters.
     */
    private final BookSourceBeanDao bookSourceBeanDao;
    private final BookSourceBeanStateDao bookSourceBeanStateDao;
    private final BookInfoBeanDao bookInfoBeanDao;
    private final BookShelfBeanDao bookShelfBeanDao;
    private final BookChapterBeanDao bookChapterBeanDao;
    private final BookContentBeanDao bookContentBeanDao;
    private final BookmarkBeanDao bookmarkBeanDao;
    private final CookieBeanDao cookieBeanDao;
    private final SearchBookBeanDao searchBookBeanDao;
    private final KeywordHistoryDao keywordHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone() gives this session its own config, so the identity scope set next is not shared
        // with other sessions. get() returns null for a DAO class that DaoMaster did not register,
        // and clone() then throws a NullPointerException.
        bookSourceBeanDaoConfig = daoConfigMap.get(BookSourceBeanDao.class).clone();
        // The scope must be set before the DAO is built, because the DAO takes the scope from its
        // config when it is constructed. With IdentityScopeType.None, no cache is kept.
        bookSourceBeanDaoConfig.initIdentityScope(type);

        bookSourceBeanStateDaoConfig = daoConfigMap.get(BookSourceBeanStateDao.class).clone();
        bookSourceBeanStateDaoConfig.initIdentityScope(type);

        bookInfoBeanDaoConfig = daoConfigMap.get(BookInfoBeanDao.class).clone();
        bookInfoBeanDaoConfig.initIdentityScope(type);

        bookShelfBeanDaoConfig = daoConfigMap.get(BookShelfBeanDao.class).clone();
        bookShelfBeanDaoConfig.initIdentityScope(type);

        bookChapterBeanDaoConfig = daoConfigMap.get(BookChapterBeanDao.class).clone();
        bookChapterBeanDaoConfig.initIdentityScope(type);

        bookContentBeanDaoConfig = daoConfigMap.get(BookContentBeanDao.class).clone();
        bookContentBeanDaoConfig.initIdentityScope(type);

        bookmarkBeanDaoConfig = daoConfigMap.get(BookmarkBeanDao.class).clone();
        bookmarkBeanDaoConfig.initIdentityScope(type);

        cookieBeanDaoConfig = daoConfigMap.get(CookieBeanDao.class).clone();
        cookieBeanDaoConfig.initIdentityScope(type);

        searchBookBeanDaoConfig = daoConfigMap.get(SearchBookBeanDao.class).clone();
        searchBookBeanDaoConfig.initIdentityScope(type);

        keywordHistoryDaoConfig = daoConfigMap.get(KeywordHistoryDao.class).clone();
        keywordHistoryDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope. Their order among themselves does
        // not matter, since each reads only its own config.
        bookSourceBeanDao = new BookSourceBeanDao(bookSourceBeanDaoConfig, this);
        bookSourceBeanStateDao = new BookSourceBeanStateDao(bookSourceBeanStateDaoConfig, this);
        bookInfoBeanDao = new BookInfoBeanDao(bookInfoBeanDaoConfig, this);
        bookShelfBeanDao = new BookShelfBeanDao(bookShelfBeanDaoConfig, this);
        bookChapterBeanDao = new BookChapterBeanDao(bookChapterBeanDaoConfig, this);
        bookContentBeanDao = new BookContentBeanDao(bookContentBeanDaoConfig, this);
        bookmarkBeanDao = new BookmarkBeanDao(bookmarkBeanDaoConfig, this);
        cookieBeanDao = new CookieBeanDao(cookieBeanDaoConfig, this);
        searchBookBeanDao = new SearchBookBeanDao(searchBookBeanDaoConfig, this);
        keywordHistoryDao = new KeywordHistoryDao(keywordHistoryDaoConfig, this);

        // registerDao maps each entity class to its DAO, so session calls such as insert(entity)
        // pick the DAO from the entity's class.
        registerDao(BookSourceBean.class, bookSourceBeanDao);
        registerDao(BookSourceBeanState.class, bookSourceBeanStateDao);
        registerDao(BookInfoBean.class, bookInfoBeanDao);
        registerDao(BookShelfBean.class, bookShelfBeanDao);
        registerDao(BookChapterBean.class, bookChapterBeanDao);
        registerDao(BookContentBean.class, bookContentBeanDao);
        registerDao(BookmarkBean.class, bookmarkBeanDao);
        registerDao(CookieBean.class, cookieBeanDao);
        registerDao(SearchBookBean.class, searchBookBeanDao);
        registerDao(KeywordHistory.class, keywordHistoryDao);
    }

    /**
     * Empties the identity scopes, so entities are read again from the database (after bulk
     * deletes, which do not touch them).
     */
    public void clear() {
        // Only cached objects are dropped. No rows are touched, and entities a caller still holds
        // keep their field values.
        bookSourceBeanDaoConfig.clearIdentityScope();
        bookSourceBeanStateDaoConfig.clearIdentityScope();
        bookInfoBeanDaoConfig.clearIdentityScope();
        bookShelfBeanDaoConfig.clearIdentityScope();
        bookChapterBeanDaoConfig.clearIdentityScope();
        bookContentBeanDaoConfig.clearIdentityScope();
        bookmarkBeanDaoConfig.clearIdentityScope();
        cookieBeanDaoConfig.clearIdentityScope();
        searchBookBeanDaoConfig.clearIdentityScope();
        keywordHistoryDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the one DAO made in the constructor, so every caller of this session
     * shares that DAO's identity scope.
     */
    public BookSourceBeanDao getBookSourceBeanDao() {
        return bookSourceBeanDao;
    }

    public BookSourceBeanStateDao getBookSourceBeanStateDao() {
        return bookSourceBeanStateDao;
    }

    public BookInfoBeanDao getBookInfoBeanDao() {
        return bookInfoBeanDao;
    }

    public BookShelfBeanDao getBookShelfBeanDao() {
        return bookShelfBeanDao;
    }

    public BookChapterBeanDao getBookChapterBeanDao() {
        return bookChapterBeanDao;
    }

    public BookContentBeanDao getBookContentBeanDao() {
        return bookContentBeanDao;
    }

    public BookmarkBeanDao getBookmarkBeanDao() {
        return bookmarkBeanDao;
    }

    public CookieBeanDao getCookieBeanDao() {
        return cookieBeanDao;
    }

    public SearchBookBeanDao getSearchBookBeanDao() {
        return searchBookBeanDao;
    }

    public KeywordHistoryDao getKeywordHistoryDao() {
        return keywordHistoryDao;
    }

}
