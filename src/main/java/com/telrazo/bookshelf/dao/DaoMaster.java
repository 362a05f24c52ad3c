/*
 * Holds the schema, at version 1, for the ten entity tables of the greenDAO database. It creates
 * and drops every table, and registers each DAO class so its column configuration is built once.
 * It then opens DaoSession objects that all share that configuration. OpenHelper connects this to
 * Android's database opening and creates all tables the first time a database is opened.
 */
package com.telrazo.bookshelf.dao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This version is passed to the open helper. Android compares it with the version stored in
     * the database file to decide whether to create or upgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO creates only its own table. A new entity therefore needs a line here, in
        // dropAllTables and in the constructor below, and a matching config in DaoSession.
        BookSourceBeanDao.createTable(db, ifNotExists);
        BookSourceBeanStateDao.createTable(db, ifNotExists);
        BookInfoBeanDao.createTable(db, ifNotExists);
        BookShelfBeanDao.createTable(db, ifNotExists);
        BookChapterBeanDao.createTable(db, ifNotExists);
        BookContentBeanDao.createTable(db, ifNotExists);
        BookmarkBeanDao.createTable(db, ifNotExists);
        CookieBeanDao.createTable(db, ifNotExists);
        SearchBookBeanDao.createTable(db, ifNotExists);
        KeywordHistoryDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BookSourceBeanDao.dropTable(db, ifExists);
        BookSourceBeanStateDao.dropTable(db, ifExists);
        BookInfoBeanDao.dropTable(db, ifExists);
        BookShelfBeanDao.dropTable(db, ifExists);
        BookChapterBeanDao.dropTable(db, ifExists);
        BookContentBeanDao.dropTable(db, ifExists);
        BookmarkBeanDao.dropTable(db, ifExists);
        CookieBeanDao.dropTable(db, ifExists);
        SearchBookBeanDao.dropTable(db, ifExists);
        KeywordHistoryDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // registerDaoClass builds a DaoConfig for each DAO from its Properties and table name. It
        // stores the config in daoConfigMap, where DaoSession looks it up by DAO class.
        registerDaoClass(BookSourceBeanDao.class);
        registerDaoClass(BookSourceBeanStateDao.class);
        registerDaoClass(BookInfoBeanDao.class);
        registerDaoClass(BookShelfBeanDao.class);
        registerDaoClass(BookChapterBeanDao.class);
        registerDaoClass(BookContentBeanDao.class);
        registerDaoClass(BookmarkBeanDao.class);
        registerDaoClass(CookieBeanDao.class);
        registerDaoClass(SearchBookBeanDao.class);
        registerDaoClass(KeywordHistoryDao.class);
    }

    public DaoSession newSession() {
        // With Session scope, loading the same key twice in one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false omits IF NOT EXISTS. onCreate runs only for a new database, so no
            // table should exist yet.
            createAllTables(db, false);
        }
    }

}
