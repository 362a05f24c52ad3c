/*
 * Keeps the local book source table in step with server updates. updateSourcesSince and
 * fetchBookSources request SourceUpdate records, and applySourceUpdates replays them onto the
 * database using a map of sources keyed by server id that is filled from the table on first use.
 * Each record applied without an exception yields a SourceEvent marked delete, update or insert.
 * Deleting a source also removes its shelf, info, chapter, content, bookmark, search and cookie
 * rows and its cache folders, all matched by URL. The last update time is kept in private
 * SharedPreferences.
 */
package com.quaranix.valvivel.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.LongSparseArray;

import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.dao.BookChapterBeanDao;
import com.telrazo.bookshelf.dao.BookContentBeanDao;
import com.telrazo.bookshelf.dao.BookInfoBeanDao;
import com.telrazo.bookshelf.dao.BookShelfBeanDao;
import com.telrazo.bookshelf.dao.BookSourceBeanDao;
import com.telrazo.bookshelf.dao.BookmarkBeanDao;
import com.telrazo.bookshelf.dao.CookieBeanDao;
import com.telrazo.bookshelf.dao.DaoSession;
import com.telrazo.bookshelf.dao.SearchBookBeanDao;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.help.FileSizeUtil;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.quaranix.valvivel.data.bean.SourceEvent;
import com.quaranix.valvivel.data.bean.SourceUpdate;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.work.SourceSyncWorker;

import logging.core.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SourceRepository {

    private static SourceRepository instance = new SourceRepository();
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Maps server id to the known source and decides between insert and update. An empty map is
     * treated as not loaded and is refilled from the table.
     */
    private volatile LongSparseArray<BookSourceBean> sourceCache = new LongSparseArray<>();

    private SourceRepository() {
    }

    public static SourceRepository getInstance() {
        return instance;
    }

    /**
     * Empties the map so the next apply reloads it from the table, then starts SourceSyncWorker;
     * resyncSources does exactly the same.
     */
    public void clearCacheAndSync() {
        sourceCache.clear();
        SourceSyncWorker.Companion.startSync(AppContext.context);
    }

    public void resyncSources() {
        sourceCache.clear();
        SourceSyncWorker.Companion.startSync(AppContext.context);
    }

    public Observable<List<SourceEvent>> updateSources() {
        return updateSourcesSince(0);
    }

    /**
     * Sends the stored last update time and sinceTime to ApiRequests.querySourceUpdates. This
     * method reads the stored time but never writes it back.
     */
    public Observable<List<SourceEvent>> updateSourcesSince(long sinceTime) {
        long lastUpdateTime = getLastUpdateTime();
        Logger.tag("SourceUpdateRepository").debug("updateSource: last_update_time %s", lastUpdateTime);
        return ApiRequests.querySourceUpdates(lastUpdateTime, sinceTime)
                .map(sourceUpdates -> applySourceUpdates(sourceUpdates));
    }

    /**
     * Fetches the source with this server id whatever its update time, and applies it like any
     * update. Emits the applied events; an empty list means the server has no such source.
     */
    public Observable<List<SourceEvent>> fetchBookSources(long bookSourceId) {
        // Passes 0 as the last update time and puts the id in the slot that updateSourcesSince
        // fills with sinceTime.
        return ApiRequests.querySourceUpdates(0, bookSourceId)
                .map(sourceUpdates -> applySourceUpdates(sourceUpdates));
    }

    public long getLastUpdateTime() {
        SharedPreferences prefs = getPrefs();
        // Returns 0 when no time has been stored yet.
        return prefs.getLong("lastUpdateTime", 0);
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        SharedPreferences prefs = getPrefs();
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.edit().putLong("lastUpdateTime", lastUpdateTime).apply();
    }

    /**
     * Each update is handled in its own try block, so a record that throws is logged and skipped,
     * adds no event, and the remaining records still run.
     */
    private List<SourceEvent> applySourceUpdates(List<SourceUpdate> updates) {
        Logger.tag("SourceUpdateRepository").debug("updateSource: start server count %s", updates.size());
        List<SourceEvent> events = new ArrayList<>();

        DaoSession session = DbHelper.getDaoSession();
        BookSourceBeanDao sourceDao = session.getBookSourceBeanDao();
        // When the table itself is empty, the map stays empty and this reload runs on every call.
        if (sourceCache.size() == 0) {
            loadSourceCache(sourceDao, sourceCache);
        }

        BookSourceBean local;
        for (SourceUpdate update : updates) {
            final BookSourceBean remote = update.getSource();
            // A delete may come without a source, so the VIP flag is copied in the other branch.
            try {
                // A delete for an id not in the map touches no rows but still removes the id and
                // emits a delete event.
                if (update.isDeleted()) {// delete
                    if (sourceCache.containsKey(update.getId())) {
                        local = sourceCache.get(update.getId());

                        // The source row is deleted by server id and its related data by the
                        // cached source's URL. session.clear then empties greenDAO's identity
                        // cache so that later loads do not return the deleted entity.
                        sourceDao.queryBuilder().where(BookSourceBeanDao.Properties.BookSourceId.eq(update.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
                        if (local != null) {
                            deleteSourceData(local);
                        }
                        session.clear();

                        Logger.tag("SourceUpdateRepository").debug("updateSource: delete %s", update.getId() + "-" + local.getBookSourceUrl());
                    }

                    sourceCache.remove(update.getId());
                    events.add(new SourceEvent(String.valueOf(update.getId()), "delete"));
                } else {
                    remote.setIsLimitVip(update.isLimitVip());
                    if (sourceCache.containsKey(update.getId())) {
                        local = sourceCache.get(update.getId());
                        // With the same URL, the row is replaced in place. With a new URL, every
                        // source row and all related data stored under the old URL are removed
                        // first, because those tables are matched by URL, and then the new source
                        // is written.
                        if (remote.getBookSourceUrl().equals(local.getBookSourceUrl())) {
                            sourceDao.insertOrReplace(remote);
                            Logger.tag("SourceUpdateRepository").debug("updateSource: same-update %s", update.getId() + "-" + local.getBookSourceUrl());
                        } else {
                            deleteSourceByUrl(local.getBookSourceUrl());
                            deleteSourceData(local);
                            sourceDao.insertOrReplace(remote);
                            Logger.tag("SourceUpdateRepository").debug("updateSource: delete-then-update %s", update.getId() + "-" + local.getBookSourceUrl());
                        }

                        events.add(new SourceEvent(String.valueOf(update.getId()), "update"));
                    } else {
                        sourceDao.insertOrReplace(remote);
                        Logger.tag("SourceUpdateRepository").debug("updateSource: insert %s", update.getId() + "-" + remote.getBookSourceUrl());
                        events.add(new SourceEvent(String.valueOf(update.getId()), "insert"));
                    }

                    // The map now holds the remote bean, so the next update for this id compares
                    // against the new URL.
                    sourceCache.put(update.getId(), remote);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("update fail: %s", remote);
            }
        }

        Logger.tag("SourceUpdateRepository").debug("updateSource: end event count %s", events.size());
        return events;
    }

    /**
     * Deletes everything stored under the source's URL in seven tables, then deletes each existing
     * directory that SearchBookConverter.getCacheFolders returns for that URL.
     */
    private void deleteSourceData(BookSourceBean bookSource) {
        DbHelper.getDaoSession().getBookShelfBeanDao().queryBuilder().where(BookShelfBeanDao.Properties.SourceUrl.eq(bookSource.getBookSourceUrl())).buildDelete().executeDeleteWithoutDetachingEntities();
        DbHelper.getDaoSession().getBookInfoBeanDao().queryBuilder().where(BookInfoBeanDao.Properties.tag.eq(bookSource.getBookSourceUrl())).buildDelete().executeDeleteWithoutDetachingEntities();
        DbHelper.getDaoSession().getBookChapterBeanDao().queryBuilder().where(BookChapterBeanDao.Properties.SourceUrl.eq(bookSource.getBookSourceUrl())).buildDelete().executeDeleteWithoutDetachingEntities();
        DbHelper.getDaoSession().getBookContentBeanDao().queryBuilder().where(BookContentBeanDao.Properties.SourceUrl.eq(bookSource.getBookSourceUrl())).buildDelete().executeDeleteWithoutDetachingEntities();
        DbHelper.getDaoSession().getBookmarkBeanDao().queryBuilder().where(BookmarkBeanDao.Properties.SourceUrl.eq(bookSource.getBookSourceUrl())).buildDelete().executeDeleteWithoutDetachingEntities();
        DbHelper.getDaoSession().getSearchBookBeanDao().queryBuilder().where(SearchBookBeanDao.Properties.SourceUrl.eq(bookSource.getBookSourceUrl())).buildDelete().executeDeleteWithoutDetachingEntities();
        DbHelper.getDaoSession().getCookieBeanDao().queryBuilder().where(CookieBeanDao.Properties.SourceUrl.eq(bookSource.getBookSourceUrl())).buildDelete().executeDeleteWithoutDetachingEntities();

        for (File file : SearchBookConverter.getCacheFolders(bookSource.getBookSourceUrl())) {
            if (file.isDirectory() && file.exists()) {
                FileSizeUtil.deleteFile(file.getAbsolutePath());
            }
        }
    }

    private void deleteSourceByUrl(String sourceUrl) {
        // Removes every source row with this URL, whatever its server id.
        DbHelper.getDaoSession().getBookSourceBeanDao().queryBuilder().where(BookSourceBeanDao.Properties.BookSourceUrl.eq(sourceUrl)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Loads every source row keyed by getBookSourceId, which applySourceUpdates matches against
     * update.getId().
     */
    private void loadSourceCache(BookSourceBeanDao dao, LongSparseArray<BookSourceBean> cache) {
        for (BookSourceBean remote : dao.queryBuilder().build().list()) {
            cache.put(remote.getBookSourceId(), remote);
        }

    }

    private SharedPreferences getPrefs() {
        // The SourceUpdate preferences file holds lastUpdateTime, the only key this class reads or
        // writes.
        return AppContext.context.getSharedPreferences("SourceUpdate", Context.MODE_PRIVATE);
    }
}
