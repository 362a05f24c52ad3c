package com.telrazo.bookshelf.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.BookSourceBeanState;
import com.telrazo.bookshelf.dao.BookSourceBeanDao;
import com.telrazo.bookshelf.utils.RxSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observable;

/**
 * The book sources in the database. Lists come pinned sources first (latest pin first), then by
 * weight, highest first.
 */
public class BookSourceManager {
    /** The group that marks a source whose find rule could not be read. */
    public static final String FIND_ERROR_GROUP = "发现规则语法错误";

    private static final Comparator<BookSourceBean> ORDER = (a, b) -> {
        int pinned = Long.compare(fixedTime(b), fixedTime(a));
        return pinned != 0 ? pinned : Integer.compare(b.getWeight(), a.getWeight());
    };

    private BookSourceManager() {
    }

    private static BookSourceBeanDao dao() {
        return DbHelper.getDaoSession().getBookSourceBeanDao();
    }

    private static long fixedTime(BookSourceBean source) {
        BookSourceBeanState state = source.getSourceBeanState();
        return state == null ? 0 : state.getFixedTime();
    }

    private static List<BookSourceBean> sorted(List<BookSourceBean> sources) {
        List<BookSourceBean> list = new ArrayList<>(sources);
        Collections.sort(list, ORDER);
        return list;
    }

    /**
     * The source with this URL (a book's tag), or null.
     */
    public static BookSourceBean getBookSourceByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return dao().load(url);
    }

    public static List<BookSourceBean> getAllBookSource() {
        return sorted(dao().loadAll());
    }

    /**
     * The sources of one book type (TEXT, CARTOON, VIDEO, LIVE, WEB); all sources for null.
     */
    public static List<BookSourceBean> getBookSourcesByType(String bookSourceType) {
        if (bookSourceType == null) {
            return getAllBookSource();
        }
        return sorted(dao().queryBuilder()
                .where(BookSourceBeanDao.Properties.BookSourceType.eq(bookSourceType))
                .list());
    }

    /**
     * The sources limited to VIP users (true) or open to everyone (false).
     */
    public static List<BookSourceBean> getBookSources(boolean limitVip) {
        return sorted(dao().queryBuilder()
                .where(BookSourceBeanDao.Properties.IsLimitVip.eq(limitVip))
                .list());
    }

    /**
     * The sources with this server id (an empty list for null).
     */
    public static List<BookSourceBean> getBookSourcesById(Long bookSourceId) {
        if (bookSourceId == null) {
            return new ArrayList<>();
        }
        return sorted(dao().queryBuilder()
                .where(BookSourceBeanDao.Properties.BookSourceId.eq(bookSourceId))
                .list());
    }

    /**
     * Stores the source (its rules, groups and weight); nothing for null.
     */
    public static void saveBookSource(BookSourceBean bookSource) {
        if (bookSource == null || bookSource.getBookSourceUrl() == null) {
            return;
        }
        dao().insertOrReplace(bookSource);
    }

    /**
     * Marks the source's find rule as unreadable, so the find screens fall back to search.
     */
    public static void markFindError(BookSourceBean bookSource) {
        bookSource.addGroup(FIND_ERROR_GROUP);
        saveBookSource(bookSource);
    }

    /**
     * Pins the source (fixedTime, a time in milliseconds) or unpins it (0), in the background; the
     * source comes back on the main thread with its new state.
     */
    public static Observable<BookSourceBean> setFixedTime(BookSourceBean bookSource, long fixedTime) {
        return Observable.fromCallable(() -> {
            BookSourceBeanState state = new BookSourceBeanState(bookSource.getBookSourceUrl(), fixedTime);
            DbHelper.getDaoSession().getBookSourceBeanStateDao().insertOrReplace(state);
            bookSource.setSourceBeanState(state);
            return bookSource;
        }).compose(RxSchedulers::applyObservableSchedulers);
    }

    /**
     * Stores the sources of a JSON text (one source object or an array of them) and gives them.
     */
    public static Observable<List<BookSourceBean>> importSource(String json) {
        return Observable.fromCallable(() -> {
            JsonElement root = JsonParser.parseString(json);
            Gson gson = new Gson();
            List<BookSourceBean> sources = new ArrayList<>();
            if (root.isJsonArray()) {
                for (JsonElement e : root.getAsJsonArray()) {
                    sources.add(gson.fromJson(e, BookSourceBean.class));
                }
            } else {
                sources.add(gson.fromJson(root, BookSourceBean.class));
            }
            List<BookSourceBean> saved = new ArrayList<>();
            for (BookSourceBean source : sources) {
                if (source != null && !TextUtils.isEmpty(source.getBookSourceUrl())) {
                    saved.add(source);
                }
            }
            dao().insertOrReplaceInTx(saved);
            return saved;
        });
    }
}
