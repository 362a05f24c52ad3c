/*
 * Tests the rule engine against a small HTTP site on loopback whose pages come from a path-to-body
 * map filled before each test. Sources built in code carry CSS, JSON and script rules. The tests
 * run them through WebBookModel, WebBook, AnalyzeRule, BookSourceManager, SearchModel and
 * SearchBookModel. Relative links in the pages check that results resolve against the page URL.
 * Missing pages answer 404, which the paging and failure tests rely on. Sources saved here persist
 * through BookSourceManager, so lookups by source URL find them.
 */
package com.telrazo.bookshelf.model;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookContentBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.model.analyzeRule.AnalyzeRule;
import com.telrazo.bookshelf.model.analyzeRule.NoNextPageException;
import com.telrazo.bookshelf.model.content.WebBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rule engine against pages served on loopback: search and find lists (CSS and JSON rules),
 * book info, chapter list and content of the book types, scripts, the errors of a missing source
 * and of a list without pages, and the source order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuleEngineTest {
    /**
     * Keyed by the raw request URI, path plus query exactly as the request line carries it, so a
     * key must match the engine's encoding of the URL it builds.
     */
    private final Map<String, String> pages = new HashMap<>();
    private HttpServer server;
    private String base;

    @Before
    public void startSite() throws Exception {
        // Both fields point at the Robolectric application before any engine call runs.
        AppContext.context = AppContext.appContext = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; base is read from the bound address afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = pages.get(exchange.getRequestURI().toString());
            // An unknown URI answers 404 with the body "missing", so a page left out of the map
            // makes that fetch fail.
            byte[] bytes = (body == null ? "missing" : body).getBytes(StandardCharsets.UTF_8);
            // Declaring UTF-8 lets the Chinese text in the pages decode correctly.
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The key holds the search word percent-encoded and page 1. Of the three items, the last
        // has no name link, and the tests expect it to be skipped. The second link, "book/2", is
        // relative to the search URL, so it resolves to /text/book/2.
        pages.put("/text/search?q=%E4%B9%A6&p=1", "<div class='item'><a class='n' href='/text/book/1'>书一</a>"
                + "<span class='a'>作者甲</span><img src='c1.png'></div>"
                + "<div class='item'><a class='n' href='book/2'>书二</a><span class='a'>乙</span></div>"
                + "<div class='item'><span class='a'>no name</span></div>");
        pages.put("/text/book/1", "<h1>书一 全本</h1><p class='intro'>简介</p><a id='toc' href='/text/book/1/toc'>目录</a>");
        // Chapter 2 is linked twice. The tests expect two chapters, so a repeated chapter URL
        // counts once and the first entry's name "第2章" is kept.
        pages.put("/text/book/1/toc", "<ul><li><a href='c/1'>第1章</a></li><li><a href='c/2'>第2章</a></li>"
                + "<li><a href='c/2'>again</a></li></ul>");
        // The br and the p split the text into three text nodes, which the content rule joins line
        // by line.
        pages.put("/text/book/1/c/1", "<div id='content'>第一行<br>第二行<p>第三段</p></div>");
        // Served only for page 2, so the JSON test passes if the page number is put into the URL.
        pages.put("/json/list?page=2", "{\"data\":{\"list\":[{\"title\":\"J1\",\"url\":\"/json/b/1\",\"tags\":[\"x\",\"y\"]},"
                + "{\"title\":\"J2\",\"url\":\"/json/b/2\"}]}}");
        // One image link is relative to the chapter URL and one is root-relative, so the content
        // test checks both ways of resolving.
        pages.put("/cartoon/c/1", "<div class='pics'><img src='p1.jpg'><img src='/img/p2.jpg'></div>");
    }

    @After
    public void stopSite() {
        server.stop(0);
    }

    /**
     * A TEXT source whose rules read the text pages above; searchKey and searchPage in the search
     * URL are replaced by the word and page number. It is saved so the model can find it from a
     * book's tag, which holds the source URL.
     */
    private BookSourceBean textSource() {
        BookSourceBean source = new BookSourceBean();
        source.setBookSourceUrl(base + "/text/");
        source.setBookSourceName("Text site");
        source.setBookSourceType("TEXT");
        source.setBookSourceId(7);
        source.setRuleSearchUrl("search?q=searchKey&p=searchPage");
        source.setRuleSearchList("div.item");
        source.setRuleSearchName("a.n");
        source.setRuleSearchAuthor("span.a");
        source.setRuleSearchNoteUrl("a.n@href");
        source.setRuleSearchCoverUrl("img@src");
        // ownText takes the h1's text without children, and the script strips the " 全本" suffix, so
        // "书一 全本" becomes "书一".
        source.setRuleBookName("h1@ownText<js>result.replace(' 全本', '')</js>");
        source.setRuleIntroduce("p.intro");
        source.setRuleChapterUrl("#toc@href");
        source.setRuleChapterList("li a");
        source.setRuleChapterName("@text");
        source.setRuleContentUrl("@href");
        source.setRuleBookContent("#content@textNodes");
        BookSourceManager.saveBookSource(source);
        return source;
    }

    @Test
    public void searchReadsTheBooksOfTheSearchPage() {
        BookSourceBean source = textSource();
        List<SearchBookBean> books = WebBookModel.getInstance().searchBook("书", 1, source.getBookSourceUrl()).blockingFirst();
        assertEquals(2, books.size());
        SearchBookBean first = books.get(0);
        assertEquals("书一", first.getName());
        assertEquals("作者甲", first.getAuthor());
        // Already absolute, so it resolves to base plus /text/book/1.
        assertEquals(base + "/text/book/1", first.getNoteUrl());
        // "c1.png" is relative to the search page, so it resolves under /text/.
        assertEquals(base + "/text/c1.png", first.getCoverUrl());
        // The tag of each result is the URL of the source that found it, which later calls use to
        // look the source up again.
        assertEquals(source.getBookSourceUrl(), first.getTag());
        assertEquals("Text site", first.getOrigin());
        assertEquals("TEXT", first.getType());
        assertEquals(base + "/text/book/2", books.get(1).getNoteUrl());
    }

    @Test
    public void bookInfoChapterListAndTextContentComeFromTheirPages() {
        BookSourceBean source = textSource();
        BookShelfBean book = new BookShelfBean();
        book.setNoteUrl(base + "/text/book/1");
        book.setTag(source.getBookSourceUrl());

        // getBookInfo takes the name, intro and origin from the note URL page; the chapter list
        // URL comes from the #toc link, which the next call follows.
        book = WebBookModel.getInstance().getBookInfo(book).blockingFirst();
        assertEquals("书一", book.getBookInfoBean().getName());
        assertEquals("简介", book.getBookInfoBean().getIntroduce());
        assertEquals("Text site", book.getBookInfoBean().getOrigin());

        List<BookChapterBean> chapters = WebBookModel.getInstance().getChapterList(book).blockingFirst();
        assertEquals(2, chapters.size());
        assertEquals("第2章", chapters.get(1).getDurChapterName());
        assertEquals(base + "/text/book/1/c/2", chapters.get(1).getDurChapterUrl());
        // Indexes count from 0 in list order, so the second chapter has index 1.
        assertEquals(1, chapters.get(1).getDurChapterIndex());
        // Fetching the chapter list also updates the shelf book's count and last chapter name.
        assertEquals(2, book.getChapterListSize());
        assertEquals("第2章", book.getLastChapterName());

        BookContentBean content = WebBookModel.getInstance().getBookContent(book, chapters.get(0), null).blockingFirst();
        // Each text node becomes one line, joined with "\n".
        assertEquals("第一行\n第二行\n第三段", content.getDurChapterContent());
        assertEquals(book.getNoteUrl(), content.getNoteUrl());
    }

    @Test
    public void jsonRulesAndScriptsReadAJsonList() throws Exception {
        BookSourceBean source = new BookSourceBean();
        source.setBookSourceUrl(base + "/json/");
        source.setBookSourceType("VIDEO");
        source.setRuleSearchList("$.data.list[*]");
        source.setRuleSearchName("$.title");
        source.setRuleSearchNoteUrl("$.url");
        // The script gets the tag array as one string with an entry per line and joins the entries
        // with commas, giving "x,y".
        source.setRuleSearchKind("$.tags@js:result.split('\\n').join(',')");
        // findBook is called on WebBook directly, so no saved source is needed; page 2 replaces
        // searchPage, giving the mapped /json/list?page=2.
        List<SearchBookBean> books = new WebBook(source).findBook("list?page=searchPage", 2);
        assertEquals(2, books.size());
        assertEquals("J1", books.get(0).getName());
        assertEquals(base + "/json/b/1", books.get(0).getNoteUrl());
        assertEquals("x,y", books.get(0).getKind());
    }

    @Test
    public void cartoonContentIsItsImageUrlsOneALine() throws Exception {
        BookSourceBean source = new BookSourceBean();
        source.setBookSourceUrl(base + "/cartoon/");
        source.setBookSourceType("CARTOON");
        source.setRuleBookContent("div.pics img@src");
        BookChapterBean chapter = new BookChapterBean(base + "/cartoon/c/1", "book", source.getBookSourceUrl(), 0, "c1");
        BookContentBean content = new WebBook(source).getBookContent(null, chapter);
        // For a cartoon source the content is the image URLs, each resolved and one per line.
        assertEquals(base + "/cartoon/c/p1.jpg\n" + base + "/img/p2.jpg", content.getDurChapterContent());
    }

    @Test
    public void scriptsCanFetchWithJava() throws Exception {
        // A rule with no source; the base URL given with the content is what relative URLs in
        // scripts resolve against.
        AnalyzeRule rule = new AnalyzeRule(null).setContent("<p>x</p>", base + "/cartoon/");
        // The script's array becomes a list of strings, with the number 3 read as "3".
        assertEquals(Arrays.asList("a", "b", "3"), rule.getStringList("<js>['a', 'b', 3]</js>"));
        // java.ajax fetches "c/1" relative to /cartoon/, which is the cartoon page, so its body
        // contains "p1.jpg".
        assertEquals("true", rule.getString("<js>String(java.ajax('c/1')).indexOf('p1.jpg') > 0</js>"));
    }

    @Test
    public void aLaterPageOfAListWithoutPagesIsNoNextPage() {
        BookSourceBean source = textSource();
        // The URL has no searchPage placeholder, so page 2 cannot differ from page 1 and the call
        // fails with NoNextPageException instead of repeating the page.
        TestObserver<List<SearchBookBean>> observer = WebBookModel.getInstance()
                .findBook("/text/book/1/toc", 2, source.getBookSourceUrl()).test();
        observer.assertError(NoNextPageException.class);
    }

    @Test
    public void aBookOfAMissingSourceFailsWithNoSource() {
        BookShelfBean book = new BookShelfBean();
        book.setNoteUrl(base + "/text/book/1");
        book.setTag(base + "/gone/");
        // No source is saved under the tag /gone/, so the lookup fails before any page is fetched.
        WebBookModel.getInstance().getChapterList(book).test().assertError(WebBook.NoSourceThrowable.class);
    }

    @Test
    public void pinnedSourcesComeFirstThenWeight() throws Exception {
        BookSourceBean light = textSource();
        BookSourceBean heavy = new BookSourceBean();
        heavy.setBookSourceUrl(base + "/heavy/");
        heavy.setBookSourceType("TEXT");
        heavy.setWeight(100);
        BookSourceManager.saveBookSource(heavy);
        // With no pin set, the source of weight 100 comes before textSource's.
        assertEquals(heavy, BookSourceManager.getBookSourcesByType("TEXT").get(0));

        // setFixedTime completes through the main looper, so the loop idles it, up to 250 rounds
        // of 20 ms, until the value arrives.
        TestObserver<BookSourceBean> pin = BookSourceManager.setFixedTime(light, 1000L).test();
        for (int i = 0; i < 250 && pin.valueCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        pin.assertValue(light);
        assertEquals(1000L, light.getSourceBeanState().getFixedTime());
        // Once pinned, the lighter source goes first despite the weight.
        assertEquals(light, BookSourceManager.getBookSourcesByType("TEXT").get(0));
        assertTrue(BookSourceManager.getBookSourcesByType("VIDEO").isEmpty());

        // markFindError stores the source with the find-error group, which the reload by URL then
        // shows.
        BookSourceManager.markFindError(heavy);
        assertTrue(BookSourceManager.getBookSourceByUrl(heavy.getBookSourceUrl()).containsGroup(BookSourceManager.FIND_ERROR_GROUP));
    }

    /**
     * Gives up silently after about 250 rounds of 20 ms; the asserts that follow report the
     * failure.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void searchModelSearchesPageByPageUntilNoSourceHasMore() throws Exception {
        BookSourceBean source = textSource();
        List<String> events = new ArrayList<>();
        List<SearchBookBean> results = new ArrayList<>();
        SearchModel model = new SearchModel(new SearchModel.Callback() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onComplete(Boolean nextPageEnable) {
                events.add("complete " + nextPageEnable);
            }

            @Override
            public void onRefresh(Boolean nextPageEnable) {
                events.add("refresh " + nextPageEnable);
            }

            @Override
            public void onSearchResult(List<SearchBookBean> searchBooks) {
                results.addAll(searchBooks);
            }

            @Override
            public void onError(Throwable throwable) {
                events.add("error " + throwable.getMessage());
            }

            @Override
            public int getMaxCount() {
                // Reports how many results have arrived so far.
                return results.size();
            }
        }, "TEXT", source.getBookSourceUrl());
        BookShelfBean shelved = new BookShelfBean();
        shelved.setNoteUrl(base + "/text/book/2");
        // The same start time is passed to search below.
        model.setStartTime(1L);
        model.startSearch();
        // The first call fetches page 1. The shelved book's note URL matches the second result, so
        // that result is flagged as the current source.
        model.search("书", 1L, Collections.singletonList(shelved), false);
        idleUntil(() -> events.size() >= 2);
        // Page 1 gave results, so the model expects another page: refresh with true.
        assertEquals(Arrays.asList("start", "refresh true"), events);
        assertEquals(2, results.size());
        assertTrue(results.get(1).getIsCurrentSource());

        // page 2 is not on the site: the source fails and leaves; nothing more to load
        model.search("书", 1L, Collections.singletonList(shelved), false);
        // Page 2 has no mapped URI and answers 404, so the only source fails and the search
        // completes with no next page.
        idleUntil(() -> events.size() >= 3);
        assertEquals("complete false", events.get(2));
    }

    @Test
    public void searchBookModelAsksEverySourceOnce() throws Exception {
        BookSourceBean source = textSource();
        // No list or name rules and no mapped page, so this source yields no books; the run must
        // still finish rather than report an error.
        BookSourceBean broken = new BookSourceBean();
        broken.setBookSourceUrl(base + "/broken/");
        broken.setRuleSearchUrl("nothing?q=searchKey");
        List<String> events = new ArrayList<>();
        List<SearchBookBean> results = new ArrayList<>();
        SearchBookModel model = new SearchBookModel(new SearchBookModel.Callback() {
            @Override
            public int getStartIndex() {
                return 0;
            }

            @Override
            public void onClear() {
                events.add("clear");
            }

            @Override
            public void onStart(Boolean refresh) {
                events.add("start " + refresh);
            }

            @Override
            public void onFinish(Boolean isAll) {
                events.add("finish " + isAll);
            }

            @Override
            public void onResult(List<SearchBookBean> books) {
                results.addAll(books);
            }

            @Override
            public void onError(Throwable throwable) {
                events.add("error");
            }
        }, "TEXT");
        model.reset();
        // Each listed source is asked once; results come only from the text source.
        model.setSourceList(Arrays.asList(source, broken));
        model.setStartTime(5L);
        model.search("书", 5L, new ArrayList<>(), false);
        // Stops at either outcome, so a failing run shows up in the event list instead of hanging.
        idleUntil(() -> events.contains("finish true") || events.contains("error"));
        assertEquals(Arrays.asList("clear", "start true", "finish true"), events);
        assertEquals(2, results.size());
    }
}
