package com.telrazo.bookshelf.help;

import com.google.gson.Gson;
import com.quaranix.valvivel.data.bean.HotRead;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.b.AppPaths;
import com.telrazo.bookshelf.bean.BaseChapterBean;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookContentBean;
import com.telrazo.bookshelf.bean.BookInfoBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.BookmarkBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.dao.BookChapterBeanDao;
import com.telrazo.bookshelf.dao.BookContentBeanDao;
import com.telrazo.bookshelf.dao.BookInfoBeanDao;
import com.telrazo.bookshelf.dao.BookShelfBeanDao;
import com.telrazo.bookshelf.dao.DaoSession;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.utils.MD5Utils;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shelf in the database and the book cache on disk: turns search results into shelf books,
 * reads and writes shelf books, their chapters, stored chapter contents and bookmarks, and names
 * the cache folders (AppPaths.CACHE_PATH + book folder + chapter folder) that hold downloaded
 * pages.
 * <p>
 * A book folder is named from the book name and an MD5 of its source URL (the tag), so the folders
 * of one source can be found again when the source is removed.
 */
public class SearchBookConverter {

    /** Characters that cannot be part of a file name on Android storage. */
    private static final Pattern UNSAFE_NAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\s]");
    /** "第123章", "第一百二十三话", ...: the number of a chapter title. */
    private static final Pattern CHAPTER_NUM = Pattern.compile("第\\s*([0-9]+|[零〇一二两三四五六七八九十百千万]+)\\s*[章节回话集卷篇]");
    private static final Pattern DIGITS = Pattern.compile("[0-9]+");
    private static final String CN_DIGITS = "零一二三四五六七八九";

    private SearchBookConverter() {
    }

    // ---- search result -> shelf book ----

    /**
     * A new shelf book (not stored, not collected) for a search result, with its book info. The
     * read position is the first page of the first chapter.
     */
    public static BookShelfBean toBookShelfBean(SearchBookBean searchBook) {
        BookShelfBean bookShelf = new BookShelfBean();
        bookShelf.setNoteUrl(searchBook.getNoteUrl());
        bookShelf.setTag(searchBook.getTag());
        bookShelf.setFinalDate(System.currentTimeMillis());
        bookShelf.setDurChapter(0);
        bookShelf.setDurChapterPage(0);
        bookShelf.setLastChapterName(searchBook.getLastChapter());

        BookInfoBean bookInfo = new BookInfoBean();
        bookInfo.setNoteUrl(searchBook.getNoteUrl());
        bookInfo.setName(searchBook.getName());
        bookInfo.setTag(searchBook.getTag());
        bookInfo.setAuthor(searchBook.getAuthor());
        bookInfo.setCoverUrl(searchBook.getCoverUrl());
        bookInfo.setIntroduce(searchBook.getIntroduce());
        bookInfo.setOrigin(searchBook.getOrigin());
        bookInfo.setBookSourceType(searchBook.getType());
        bookInfo.setBookSourceId(searchBook.getBookSourceId());
        bookShelf.setBookInfoBean(bookInfo);
        return bookShelf;
    }

    /**
     * Same as {@link #toBookShelfBean(SearchBookBean)}.
     */
    public static BookShelfBean toBookShelf(SearchBookBean searchBook) {
        return toBookShelfBean(searchBook);
    }

    /**
     * A new shelf book for a book of the app server's hot list. The server names the book's source
     * by id; the book takes that source's url as its tag, as opening a hot read does (ReadIntentUtils).
     */
    public static BookShelfBean toBookShelfBean(HotRead hotRead) {
        SearchBookBean book = BookConverter.toSearchBook(hotRead);
        List<BookSourceBean> sources = BookSourceManager.getBookSourcesById(hotRead.getSourceId());
        if (!sources.isEmpty()) {
            book.setTag(sources.get(0).getBookSourceUrl());
        }
        return toBookShelfBean(book);
    }

    /**
     * The shelf book written as JSON (Gson, the book info included).
     */
    public static BookShelfBean getBook(String json) {
        return new Gson().fromJson(json, BookShelfBean.class);
    }

    // ---- shelf books ----

    /**
     * The stored shelf books with this noteUrl (none or one), each with its book info read.
     */
    public static List<BookShelfBean> getBookList(String noteUrl) {
        if (noteUrl == null) {
            return new ArrayList<>();
        }
        List<BookShelfBean> list = DbHelper.getDaoSession().getBookShelfBeanDao().queryBuilder()
                .where(BookShelfBeanDao.Properties.NoteUrl.eq(noteUrl))
                .list();
        return withBookInfo(list);
    }

    /**
     * Same as {@link #getBookList(String)}.
     */
    public static List<BookShelfBean> getBookShelfListByUrl(String noteUrl) {
        return getBookList(noteUrl);
    }

    /**
     * The stored shelf book with this noteUrl, with its book info read; null if there is none.
     */
    public static BookShelfBean getBookShelf(String noteUrl) {
        if (noteUrl == null) {
            return null;
        }
        BookShelfBean bookShelf = DbHelper.getDaoSession().getBookShelfBeanDao().load(noteUrl);
        if (bookShelf != null) {
            bookShelf.getBookInfoBean();
        }
        return bookShelf;
    }

    /**
     * Same as {@link #getBookShelf(String)}.
     */
    public static BookShelfBean getBookShelfByUrl(String noteUrl) {
        return getBookShelf(noteUrl);
    }

    /**
     * Same as {@link #getBookShelf(String)}.
     */
    public static BookShelfBean findBookShelf(String noteUrl) {
        return getBookShelf(noteUrl);
    }

    /**
     * Every stored book of this book type (TEXT, CARTOON, ...), collected or only opened, the
     * last read first.
     */
    public static List<BookShelfBean> getBookShelfList(String bookType) {
        return queryByType(bookType, false);
    }

    /**
     * The collected books of this book type, the last read first.
     */
    public static List<BookShelfBean> getCollectedBookList(String bookType) {
        return queryByType(bookType, true);
    }

    /**
     * Every collected book of every type, the last read first.
     */
    public static List<BookShelfBean> getShelfBooks() {
        List<BookShelfBean> list = DbHelper.getDaoSession().getBookShelfBeanDao().queryBuilder()
                .where(BookShelfBeanDao.Properties.Collect.eq(true))
                .orderDesc(BookShelfBeanDao.Properties.FinalDate)
                .list();
        return withBookInfo(list);
    }

    private static List<BookShelfBean> queryByType(String bookType, boolean collectedOnly) {
        QueryBuilder<BookShelfBean> qb = DbHelper.getDaoSession().getBookShelfBeanDao().queryBuilder();
        qb.join(BookShelfBeanDao.Properties.NoteUrl, BookInfoBean.class, BookInfoBeanDao.Properties.noteUrl)
                .where(BookInfoBeanDao.Properties.bookSourceType.eq(bookType));
        if (collectedOnly) {
            qb.where(BookShelfBeanDao.Properties.Collect.eq(true));
        }
        return withBookInfo(qb.orderDesc(BookShelfBeanDao.Properties.FinalDate).list());
    }

    private static List<BookShelfBean> withBookInfo(List<BookShelfBean> list) {
        for (BookShelfBean bookShelf : list) {
            bookShelf.getBookInfoBean();
        }
        return list;
    }

    /**
     * Stores the shelf book and its book info, in one transaction.
     */
    public static void saveBookShelf(BookShelfBean bookShelf) {
        if (bookShelf == null) {
            return;
        }
        DaoSession session = DbHelper.getDaoSession();
        session.runInTx(() -> {
            BookInfoBean bookInfo = bookShelf.getBookInfoBean();
            if (bookInfo != null) {
                session.getBookInfoBeanDao().insertOrReplace(bookInfo);
            }
            session.getBookShelfBeanDao().insertOrReplace(bookShelf);
        });
    }

    /**
     * Same as {@link #saveBookShelf(BookShelfBean)}.
     */
    public static void saveBookToShelf(BookShelfBean bookShelf) {
        saveBookShelf(bookShelf);
    }

    /**
     * Same as {@link #saveBookShelf(BookShelfBean)}.
     */
    public static void saveBook(BookShelfBean bookShelf) {
        saveBookShelf(bookShelf);
    }

    // ---- chapters ----

    /**
     * The stored chapters of the book, in chapter order.
     */
    public static List<BookChapterBean> getChapterList(String noteUrl) {
        if (noteUrl == null) {
            return new ArrayList<>();
        }
        return DbHelper.getDaoSession().getBookChapterBeanDao().queryBuilder()
                .where(BookChapterBeanDao.Properties.NoteUrl.eq(noteUrl))
                .orderAsc(BookChapterBeanDao.Properties.DurChapterIndex)
                .list();
    }

    /**
     * Stores the chapters, replacing those with the same chapter URL.
     */
    public static void saveChapterList(List<BookChapterBean> chapters) {
        DbHelper.getDaoSession().getBookChapterBeanDao().insertOrReplaceInTx(chapters);
    }

    /**
     * Deletes the stored chapters of the book.
     */
    public static void deleteChapterList(String noteUrl) {
        DbHelper.getDaoSession().getBookChapterBeanDao().queryBuilder()
                .where(BookChapterBeanDao.Properties.NoteUrl.eq(noteUrl))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // The bulk delete does not touch the identity scope.
        DbHelper.getDaoSession().getBookChapterBeanDao().detachAll();
    }

    /**
     * Same as {@link #deleteChapterList(String)}.
     */
    public static void delChapterList(String noteUrl) {
        deleteChapterList(noteUrl);
    }

    /**
     * Same as {@link #deleteChapterList(String)}.
     */
    public static void deleteChapters(String noteUrl) {
        deleteChapterList(noteUrl);
    }

    /**
     * Same as {@link #deleteChapterList(String)}.
     */
    public static void removeChapterList(String noteUrl) {
        deleteChapterList(noteUrl);
    }

    // ---- chapter contents ----

    /**
     * The stored content of the chapter, or null.
     */
    public static BookContentBean getChapterCache(BaseChapterBean chapter) {
        if (chapter == null || chapter.getDurChapterUrl() == null) {
            return null;
        }
        return DbHelper.getDaoSession().getBookContentBeanDao().load(chapter.getDurChapterUrl());
    }

    /**
     * Whether the content of the chapter is stored in the database.
     */
    public static boolean isChapterCached(BaseChapterBean chapter) {
        return getChapterCache(chapter) != null;
    }

    /**
     * Same as {@link #getChapterCache(BaseChapterBean)}.
     */
    public static BookContentBean getCachedContent(BaseChapterBean chapter) {
        return getChapterCache(chapter);
    }

    /**
     * Same as {@link #isChapterCached(BaseChapterBean)}.
     */
    public static boolean isCached(BaseChapterBean chapter) {
        return isChapterCached(chapter);
    }

    /**
     * Whether the chapter's folder in the book cache holds downloaded pages; with alsoStored, a
     * content stored in the database counts too.
     */
    public static boolean isContentCached(String bookName, String tag, BaseChapterBean chapter, boolean alsoStored) {
        if (chapter == null) {
            return false;
        }
        File dir = new File(ContentHelper.ContentUtils.getChapterDirPath(String.valueOf(bookName), String.valueOf(tag),
                chapter.getDurChapterIndex(), String.valueOf(chapter.getDurChapterName())));
        String[] files = dir.list();
        if (files != null && files.length > 0) {
            return true;
        }
        return alsoStored && isChapterCached(chapter);
    }

    // ---- bookmarks ----

    public static void saveBookmark(BookmarkBean bookmark) {
        DbHelper.getDaoSession().getBookmarkBeanDao().insertOrReplace(bookmark);
    }

    public static void deleteBookmark(BookmarkBean bookmark) {
        DbHelper.getDaoSession().getBookmarkBeanDao().delete(bookmark);
    }

    // ---- cache folders ----

    /**
     * Name of the book's folder in the book cache: the book name (made safe for a file name), a
     * dash and the 16-digit MD5 of the source URL.
     */
    public static String toBookDirName(String bookName, String tag) {
        return safeName(bookName) + "-" + MD5Utils.strToMd5By16(tag == null ? "" : tag);
    }

    /**
     * Same as {@link #toBookDirName(String, String)}.
     */
    public static String getCacheFolderName(String bookName, String tag) {
        return toBookDirName(bookName, tag);
    }

    /**
     * Same as {@link #toBookDirName(String, String)}.
     */
    public static String buildCacheFileName(String bookName, String tag) {
        return toBookDirName(bookName, tag);
    }

    /**
     * Same as {@link #toBookDirName(String, String)}.
     */
    public static String getBookFolderName(String bookName, String tag) {
        return toBookDirName(bookName, tag);
    }

    /**
     * Same as {@link #toBookDirName(String, String)}.
     */
    public static String toCacheFileName(String bookName, String tag) {
        return toBookDirName(bookName, tag);
    }

    /**
     * Same as {@link #toBookDirName(String, String)}.
     */
    public static String getBookDirPath(String bookName, String tag) {
        return toBookDirName(bookName, tag);
    }

    /**
     * Name of a chapter's folder inside its book folder: the chapter index in five digits (so
     * folders sort in chapter order), a dash and the chapter name made safe for a file name.
     */
    public static String toChapterDirName(int chapterIndex, String chapterName) {
        return String.format(Locale.ROOT, "%05d-%s", chapterIndex, safeName(chapterName));
    }

    /**
     * The book folders in the book cache that belong to books of this source.
     */
    public static List<File> getCacheFolders(String sourceUrl) {
        List<File> folders = new ArrayList<>();
        String suffix = "-" + MD5Utils.strToMd5By16(sourceUrl == null ? "" : sourceUrl);
        File[] files = new File(AppPaths.CACHE_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && file.getName().endsWith(suffix)) {
                    folders.add(file);
                }
            }
        }
        return folders;
    }

    /**
     * Empties the book cache folder (downloaded pages of every book); with storedContent, also
     * deletes the chapter contents stored in the database.
     */
    public static void clearCache(boolean storedContent) {
        File[] files = new File(AppPaths.CACHE_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                FileSizeUtil.deleteFile(file.getAbsolutePath());
            }
        }
        if (storedContent) {
            BookContentBeanDao contentDao = DbHelper.getDaoSession().getBookContentBeanDao();
            contentDao.deleteAll();
            contentDao.detachAll();
        }
    }

    private static String safeName(String name) {
        return name == null ? "" : UNSAFE_NAME_CHARS.matcher(name).replaceAll("_");
    }

    // ---- chapter titles ----

    /**
     * The chapter number in a chapter title: the number in "第…章" (also 节/回/话/集/卷/篇, in
     * Arabic or Chinese numerals), else the first run of digits; -1 when the title has none.
     */
    public static int getChapterNum(String chapterName) {
        if (chapterName == null) {
            return -1;
        }
        Matcher matcher = CHAPTER_NUM.matcher(chapterName);
        if (matcher.find()) {
            String num = matcher.group(1);
            return Character.isDigit(num.charAt(0)) ? parseDigits(num) : parseChineseNumber(num);
        }
        matcher = DIGITS.matcher(chapterName);
        if (matcher.find()) {
            return parseDigits(matcher.group());
        }
        return -1;
    }

    private static int parseDigits(String digits) {
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            // More digits than an int holds: not a chapter number.
            return -1;
        }
    }

    /**
     * Chinese numerals up to the ten thousands: "一百二十三" = 123, "十五" = 15, "两千零八" = 2008;
     * also digit by digit, "一二三" = 123.
     */
    private static int parseChineseNumber(String num) {
        int result = 0;
        int section = 0;
        int digit = -1;
        boolean hasUnit = num.indexOf('十') >= 0 || num.indexOf('百') >= 0 || num.indexOf('千') >= 0
                || num.indexOf('万') >= 0;
        if (!hasUnit) {
            for (int i = 0; i < num.length(); i++) {
                result = result * 10 + chineseDigit(num.charAt(i));
            }
            return result;
        }
        for (int i = 0; i < num.length(); i++) {
            char c = num.charAt(i);
            switch (c) {
                case '十':
                    section += (digit < 0 ? 1 : digit) * 10;
                    digit = -1;
                    break;
                case '百':
                    section += (digit < 0 ? 1 : digit) * 100;
                    digit = -1;
                    break;
                case '千':
                    section += (digit < 0 ? 1 : digit) * 1000;
                    digit = -1;
                    break;
                case '万':
                    result += (section + Math.max(digit, 0)) * 10000;
                    section = 0;
                    digit = -1;
                    break;
                default:
                    digit = chineseDigit(c);
                    break;
            }
        }
        return result + section + Math.max(digit, 0);
    }

    private static int chineseDigit(char c) {
        if (c == '〇') {
            return 0;
        }
        if (c == '两') {
            return 2;
        }
        return Math.max(CN_DIGITS.indexOf(c), 0);
    }
}
