package com.telrazo.bookshelf.bean;

import com.google.android.exoplayer2.offline.Download;
import com.telrazo.bookshelf.dao.BookInfoBeanDao;
import com.telrazo.bookshelf.dao.DaoSession;

/**
 * 书架上的书 (database entity, table BOOK_SHELF_BEAN, key noteUrl). A row exists for every book
 * that was opened; collect marks the ones on the shelf. tag is the book source URL ("loc_book" for
 * a local book). The book info is the BookInfoBean with the same noteUrl: set directly on a bean
 * that is not stored yet, loaded from the database otherwise.
 */
public class BookShelfBean implements Cloneable {
    private String noteUrl;
    private String tag;
    private int durChapter;
    private int durChapterPage;
    private String durChapterName;
    private long finalDate;
    private boolean hasUpdate;
    private int newChapters;
    private int group;
    private boolean allowUpdate = true;
    private boolean collect;
    private int chapterListSize;
    private String lastChapterName;

    private BookInfoBean bookInfoBean;

    /** Not stored: state of a running shelf update. */
    private transient boolean loading;
    private transient String errorMsg;
    /** Not stored: the video download that carries this book (download history). */
    private transient Download downloadStates;

    private transient DaoSession daoSession;
    private transient String bookInfoBean__resolvedKey;

    public BookShelfBean() {
    }

    public String getNoteUrl() {
        return noteUrl;
    }

    public void setNoteUrl(String noteUrl) {
        this.noteUrl = noteUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Index of the chapter being read.
     */
    public int getDurChapter() {
        return durChapter;
    }

    public void setDurChapter(int durChapter) {
        this.durChapter = durChapter;
    }

    public int getDurChapterPage() {
        return durChapterPage;
    }

    public void setDurChapterPage(int durChapterPage) {
        this.durChapterPage = durChapterPage;
    }

    public String getDurChapterName() {
        return durChapterName;
    }

    public void setDurChapterName(String durChapterName) {
        this.durChapterName = durChapterName;
    }

    /**
     * Last time the book was read, in milliseconds.
     */
    public long getFinalDate() {
        return finalDate;
    }

    public void setFinalDate(long finalDate) {
        this.finalDate = finalDate;
    }

    public boolean getHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public int getNewChapters() {
        return newChapters;
    }

    public void setNewChapters(int newChapters) {
        this.newChapters = newChapters;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public boolean getAllowUpdate() {
        return allowUpdate;
    }

    public void setAllowUpdate(boolean allowUpdate) {
        this.allowUpdate = allowUpdate;
    }

    public boolean getCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public int getChapterListSize() {
        return chapterListSize;
    }

    public void setChapterListSize(int chapterListSize) {
        this.chapterListSize = chapterListSize;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Download getDownloadStates() {
        return downloadStates;
    }

    public void setDownloadStates(Download downloadStates) {
        this.downloadStates = downloadStates;
    }

    public boolean isCartoon() {
        BookInfoBean info = getBookInfoBean();
        return info != null && "CARTOON".equals(info.getBookSourceType());
    }

    /**
     * The book info set on this bean, or for a stored bean the BookInfoBean row with the same
     * noteUrl.
     */
    public BookInfoBean getBookInfoBean() {
        String key = this.noteUrl;
        if (bookInfoBean == null || (bookInfoBean__resolvedKey != null && !bookInfoBean__resolvedKey.equals(key))) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null || key == null) {
                return bookInfoBean;
            }
            BookInfoBeanDao targetDao = daoSession.getBookInfoBeanDao();
            BookInfoBean bookInfoBeanNew = targetDao.load(key);
            synchronized (this) {
                bookInfoBean = bookInfoBeanNew;
                bookInfoBean__resolvedKey = key;
            }
        }
        return bookInfoBean;
    }

    /**
     * The book info as held by this bean, without reading the database: null for a stored bean
     * whose info was not read yet.
     */
    public BookInfoBean getBookInfoRaw() {
        return bookInfoBean;
    }

    public void setBookInfoBean(BookInfoBean bookInfoBean) {
        synchronized (this) {
            this.bookInfoBean = bookInfoBean;
            bookInfoBean__resolvedKey = bookInfoBean == null ? null : noteUrl;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * A copy with its own BookInfoBean, so the copy can be changed without touching this bean.
     */
    @Override
    public BookShelfBean clone() {
        try {
            BookShelfBean bookShelfBean = (BookShelfBean) super.clone();
            BookInfoBean info = getBookInfoBean();
            bookShelfBean.bookInfoBean = info == null ? null : info.clone();
            return bookShelfBean;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Two beans are the same book when their noteUrl is the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BookShelfBean)) {
            return false;
        }
        BookShelfBean other = (BookShelfBean) o;
        return noteUrl != null && noteUrl.equals(other.noteUrl);
    }

    @Override
    public int hashCode() {
        return noteUrl != null ? noteUrl.hashCode() : 0;
    }
}
