/*
 * Turns one book source's rule strings into results: search and find lists, book info, chapter
 * lists and chapter content. Each public read fetches a page with AnalyzeRule.fetch, wraps it in
 * an AnalyzeRule with that page's URL as base, reads fields with the source's rules and resolves
 * links against the same URL. getChapterList and getBookContent take the BookShelfBean that
 * getBookInfo fills, and each also works on a book without info; getChapterList writes the chapter
 * count, last chapter and update flag back into that bean. The only state is the source, fixed
 * when the object is made.
 */
package com.telrazo.bookshelf.model.content;

import android.text.TextUtils;

import com.telrazo.bookshelf.bean.BaseChapterBean;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookContentBean;
import com.telrazo.bookshelf.bean.BookInfoBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.model.analyzeRule.AnalyzeRule;
import com.telrazo.bookshelf.model.analyzeRule.NoNextPageException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One book source at work: fetches its pages and reads them with its rules (see AnalyzeRule for
 * the rule fields). Every call blocks on the network.
 */
public class WebBook {
    /**
     * Placeholders in URL templates: SEARCH_KEY is replaced by the URL-encoded keyword and
     * SEARCH_PAGE by the page number, each at every occurrence.
     */
    private static final String SEARCH_KEY = "searchKey";
    private static final String SEARCH_PAGE = "searchPage";
    /**
     * Source type whose content is kept as read; every other type has its content lines passed
     * through resolveLines.
     */
    private static final String TEXT = "TEXT";

    /**
     * The book's source (its tag) is not in the database.
     */
    public static class NoSourceThrowable extends Throwable {
        public NoSourceThrowable(String tag) {
            super("书源不存在: " + tag);
        }
    }

    /**
     * Gives every result its rules and identity: URL as tag, name, type, id, weight and VIP limit.
     */
    private final BookSourceBean source;

    public WebBook(BookSourceBean source) {
        this.source = source;
    }

    public BookSourceBean getSource() {
        return source;
    }

    /**
     * The books that the source finds for a keyword, page from 1. A content that is a URL (a find
     * kind's URL) is read as a find page instead.
     */
    public List<SearchBookBean> searchBook(String content, int page) throws Exception {
        if (content != null && isUrl(content.trim())) {
            return findBook(content.trim(), page);
        }
        // With no search URL rule, or a null or empty keyword, an empty list comes back and
        // nothing is fetched.
        if (TextUtils.isEmpty(source.getRuleSearchUrl()) || TextUtils.isEmpty(content)) {
            return new ArrayList<>();
        }
        // The keyword is URL-encoded as UTF-8 before it goes into the template, so "a b" becomes
        // "a+b".
        String url = source.getRuleSearchUrl().replace(SEARCH_KEY, URLEncoder.encode(content, "UTF-8"));
        return readList(pageUrl(url, page));
    }

    /**
     * The books of a find kind's page, page from 1.
     */
    public List<SearchBookBean> findBook(String url, int page) throws Exception {
        return readList(pageUrl(url, page));
    }

    /**
     * Builds the list URL for a page, or throws NoNextPageException so a caller can stop paging.
     */
    private String pageUrl(String template, int page) throws NoNextPageException {
        // A template without searchPage has one page only: page 1 (or 0 or less) passes, any later
        // page throws.
        if (!template.contains(SEARCH_PAGE) && page > 1) {
            throw new NoNextPageException("No page " + page + " of " + template);
        }
        // Every searchPage becomes the number, then the result is resolved against the source URL:
        // "/s?q=x&p=searchPage" at page 3 becomes "/s?q=x&p=3" before resolving.
        return AnalyzeRule.resolveUrl(source.getBookSourceUrl(), template.replace(SEARCH_PAGE, String.valueOf(page)));
    }

    private List<SearchBookBean> readList(String url) throws Exception {
        // searchTime times the fetch only, not the parsing, in whole seconds truncated: 1999 ms
        // gives 1.
        long start = System.currentTimeMillis();
        AnalyzeRule page = new AnalyzeRule(null).setContent(AnalyzeRule.fetch(url), url);
        int searchTime = (int) ((System.currentTimeMillis() - start) / 1000);
        List<SearchBookBean> books = new ArrayList<>();
        // Note URLs already taken; an item whose resolved note URL repeats an earlier one is
        // dropped, so the first wins and page order is kept.
        Set<String> seen = new LinkedHashSet<>();
        for (AnalyzeRule item : page.getElements(source.getRuleSearchList())) {
            String name = item.getString(source.getRuleSearchName());
            String noteUrl = AnalyzeRule.resolveUrl(url, item.getString(source.getRuleSearchNoteUrl()));
            // seen.add runs only after both name and note URL are found non-empty, so an item
            // skipped for a blank field never blocks a later item with the same URL.
            if (name.isEmpty() || noteUrl.isEmpty() || !seen.add(noteUrl)) {
                continue;
            }
            // The cover is resolved against the list page URL like the note URL; the search time
            // and the current time go in with the source's identity and weight.
            SearchBookBean book = new SearchBookBean(noteUrl,
                    AnalyzeRule.resolveUrl(url, item.getString(source.getRuleSearchCoverUrl())),
                    name,
                    item.getString(source.getRuleSearchAuthor()),
                    source.getBookSourceUrl(),
                    item.getString(source.getRuleSearchKind()),
                    source.getBookSourceName(),
                    item.getString(source.getRuleSearchIntroduce()),
                    item.getString(source.getRuleSearchLastChapter()),
                    source.getBookSourceType(),
                    source.getBookSourceId(),
                    System.currentTimeMillis(),
                    searchTime,
                    source.getWeight());
            book.setLimitVip(source.getIsLimitVip());
            books.add(book);
        }
        return books;
    }

    /**
     * Reads the book page into the book's info (name, author, cover, introduction, and the
     * source's name, type and id) and gives the book. Without book-page rules nothing is fetched.
     */
    public BookShelfBean getBookInfo(BookShelfBean book) throws Exception {
        String noteUrl = book.getNoteUrl();
        // The book page is fetched only when at least one of the four book-page rules is set;
        // otherwise the rules read an empty body and no request is made.
        boolean hasRules = !TextUtils.isEmpty(source.getRuleBookName()) || !TextUtils.isEmpty(source.getRuleBookAuthor())
                || !TextUtils.isEmpty(source.getRuleCoverUrl()) || !TextUtils.isEmpty(source.getRuleIntroduce());
        AnalyzeRule page = new AnalyzeRule(book).setContent(hasRules ? AnalyzeRule.fetch(noteUrl) : "", noteUrl);
        BookInfoBean info = book.getBookInfoBean();
        // A book without info gets a new one keyed by its note URL; existing info is updated in
        // place.
        if (info == null) {
            info = new BookInfoBean();
            info.setNoteUrl(noteUrl);
        }
        info.setTag(source.getBookSourceUrl());
        // For name, author and introduction, a rule that yields null or empty text keeps the old
        // value, so a partial rule set does not blank a field already known.
        info.setName(valueOr(page.getString(source.getRuleBookName()), info.getName()));
        info.setAuthor(valueOr(page.getString(source.getRuleBookAuthor()), info.getAuthor()));
        info.setCoverUrl(valueOr(AnalyzeRule.resolveUrl(noteUrl, page.getString(source.getRuleCoverUrl())), info.getCoverUrl()));
        info.setIntroduce(valueOr(page.getString(source.getRuleIntroduce()), info.getIntroduce()));
        info.setOrigin(source.getBookSourceName());
        info.setBookSourceType(source.getBookSourceType());
        info.setBookSourceId(source.getBookSourceId());
        // The refresh time is stamped on every call, whether or not a page was fetched.
        info.setFinalRefreshData(System.currentTimeMillis());
        book.setBookInfoBean(info);
        return book;
    }

    /**
     * Reads the chapter list. The book learns its chapter count and last chapter, and that it has
     * an update when the list grew since its last count.
     */
    public List<BookChapterBean> getChapterList(BookShelfBean book) throws Exception {
        String noteUrl = book.getNoteUrl();
        String listUrl = noteUrl;
        // The note URL is fetched first; a chapter-URL rule can point to a separate list page,
        // which is then fetched and becomes the base for the chapter links.
        String body = AnalyzeRule.fetch(noteUrl);
        if (!TextUtils.isEmpty(source.getRuleChapterUrl())) {
            String url = AnalyzeRule.resolveUrl(noteUrl,
                    new AnalyzeRule(book).setContent(body, noteUrl).getString(source.getRuleChapterUrl()));
            // An empty result, or the note URL itself, keeps the first page and avoids fetching
            // the same URL twice.
            if (!url.isEmpty() && !url.equals(noteUrl)) {
                listUrl = url;
                body = AnalyzeRule.fetch(url);
            }
        }
        List<BookChapterBean> chapters = new ArrayList<>();
        String tag = source.getBookSourceUrl();
        // Without a list rule the book is one chapter: its URL is the list page, its index 0, its
        // name the book's (empty when the book has no info).
        if (TextUtils.isEmpty(source.getRuleChapterList())) {
            BookInfoBean info = book.getBookInfoBean();
            chapters.add(new BookChapterBean(listUrl, noteUrl, tag, 0, info == null ? "" : info.getName()));
        } else {
            AnalyzeRule page = new AnalyzeRule(book).setContent(body, listUrl);
            // A repeated content URL is dropped, and each chapter's index is the count kept so
            // far, so indexes run 0..n-1 with no gaps even when items are skipped.
            Set<String> seen = new LinkedHashSet<>();
            for (AnalyzeRule item : page.getElements(source.getRuleChapterList())) {
                String url = AnalyzeRule.resolveUrl(listUrl, item.getString(source.getRuleContentUrl()));
                if (url.isEmpty() || !seen.add(url)) {
                    continue;
                }
                chapters.add(new BookChapterBean(url, noteUrl, tag, chapters.size(), item.getString(source.getRuleChapterName())));
            }
        }
        // An empty list leaves the book's count, last chapter and update flag as they were.
        if (!chapters.isEmpty()) {
            int before = book.getChapterListSize();
            // An update is flagged only when an earlier count exists: 40 stored and 43 read gives
            // 3 new chapters; a first read (count 0) or a shorter list flags nothing and clears no
            // flag.
            if (before > 0 && chapters.size() > before) {
                book.setHasUpdate(true);
                book.setNewChapters(chapters.size() - before);
            }
            book.setChapterListSize(chapters.size());
            book.setLastChapterName(chapters.get(chapters.size() - 1).getDurChapterName());
        }
        return chapters;
    }

    /**
     * Reads a chapter's content (see AnalyzeRule for what it is per book type). An empty content
     * is an error.
     */
    public BookContentBean getBookContent(BookShelfBean book, BaseChapterBean chapter) throws Exception {
        String url = chapter.getDurChapterUrl();
        String content;
        // Without a content rule the chapter URL itself is the content.
        if (TextUtils.isEmpty(source.getRuleBookContent())) {
            content = url;
        } else {
            AnalyzeRule page = new AnalyzeRule(book).setContent(AnalyzeRule.fetch(url), url);
            content = page.getString(source.getRuleBookContent());
            if (!TEXT.equals(source.getBookSourceType())) {
                content = resolveLines(url, content);
            }
        }
        // A null or empty content throws IOException, so callers get a failed chapter, not a blank
        // one.
        if (TextUtils.isEmpty(content)) {
            throw new IOException("No content at " + url);
        }
        // book may be null; the chapter's own note URL is used then.
        String noteUrl = book != null ? book.getNoteUrl() : chapter.getNoteUrl();
        return new BookContentBean(url, noteUrl, source.getBookSourceUrl(), chapter.getDurChapterIndex(), content);
    }

    /** Each line that is a link (no spaces, no markup) resolved against the page URL. */
    private static String resolveLines(String base, String content) {
        // Each line is trimmed and kept in order, so the line count is unchanged; "p 1.jpg" or a
        // line with "<" stays as it is, while "p1.jpg" goes through resolveUrl with the chapter
        // URL.
        List<String> lines = new ArrayList<>();
        for (String line : content.split("\n")) {
            String t = line.trim();
            lines.add(t.isEmpty() || t.contains("<") || t.matches(".*\\s.*") ? t : AnalyzeRule.resolveUrl(base, t));
        }
        return TextUtils.join("\n", lines);
    }

    /**
     * A leading slash counts too, so a site-relative find path is read as a find page; the check
     * is case-sensitive.
     */
    private static boolean isUrl(String s) {
        return s.startsWith("http://") || s.startsWith("https://") || s.startsWith("/");
    }

    /**
     * Null and empty both count as no value.
     */
    private static String valueOr(String value, String old) {
        return TextUtils.isEmpty(value) ? old : value;
    }
}
