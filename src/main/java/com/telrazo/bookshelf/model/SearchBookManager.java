package com.telrazo.bookshelf.model;

import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.bean.SearchBookBean;

import java.util.List;

/**
 * The search results kept in the database (one row per book and source), which the change-source
 * screens read back by name and author.
 */
public class SearchBookManager {
    private static SearchBookManager instance;

    private SearchBookManager() {
    }

    public static synchronized SearchBookManager getInstance() {
        if (instance == null) {
            instance = new SearchBookManager();
        }
        return instance;
    }

    /**
     * Stores the results, replacing stored rows of the same books (noteUrl).
     */
    public void saveResults(List<SearchBookBean> results) {
        if (results == null || results.isEmpty()) {
            return;
        }
        DbHelper.getDaoSession().getSearchBookBeanDao().insertOrReplaceInTx(results);
    }
}
