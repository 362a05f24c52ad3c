package com.telrazo.bookshelf;

import com.telrazo.bookshelf.dao.DaoMaster;
import com.telrazo.bookshelf.dao.DaoSession;
import com.telrazo.bookshelf.help.AppContext;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app database once, on first use, and hands out its one DaoSession. The first call may
 * come from any thread (the welcome screen opens it in the background).
 */
public class DbHelper {
    private static final String DB_NAME = "bookshelf_db";

    private static volatile DaoSession daoSession;

    private DbHelper() {
    }

    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            synchronized (DbHelper.class) {
                if (daoSession == null) {
                    Database db = new DaoMaster.OpenHelper(AppContext.context, DB_NAME) {
                    }.getWritableDb();
                    daoSession = new DaoMaster(db).newSession();
                }
            }
        }
        return daoSession;
    }
}
