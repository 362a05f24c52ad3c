/*
 * Tests the background services the app starts: the source check, the search-cache warm-up, the
 * source import and chapter downloads. Each test first drives the app to the point where the
 * service is started: the splash, which syncs sources, or the book detail screen and shelf. It
 * then takes the started intent from Robolectric and runs the service until it stops itself.
 * Afterwards it checks what the service left in the database, the search cache or the chapter
 * files. The served data is changed before each test so that downloads are not restricted.
 */
package com.telrazo.bookshelf.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.common.detail.XBookDetailActivity;
import com.quaranix.valvivel.common.welcome.WelcomeActivity;
import com.quaranix.valvivel.data.find.BookSearcher;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.JobTest;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.bean.DownloadBookBean;
import com.telrazo.bookshelf.help.ContentHelper;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.BookSourceManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the source sync and the shelf start: the source check, the search-cache warm-up, the import, chapter downloads. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends JobTest {

    /** The stand-in's data with downloads open to everyone (the start info's download-VIP switch off). */
    @Before
    @Override
    public void startServer() throws Exception {
        // Only text written exactly as "\"isOpenDownloadVip\": true", with one space after the
        // colon, is replaced; otherwise the file stays as it was.
        Path start = ownData().resolve("start.json");
        Files.write(start, new String(Files.readAllBytes(start), StandardCharsets.UTF_8)
                .replace("\"isOpenDownloadVip\": true", "\"isOpenDownloadVip\": false").getBytes(StandardCharsets.UTF_8));
    }

    /** The splash, which syncs the sources, up to Home. */
    private static void splash() throws InterruptedException {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash is done once it has asked to start its next activity.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
    }

    /** Waits for the app to start a service of this type, then runs it until it stops itself. */
    private static <T extends Service> T run(Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Drains every queued start request, keeping the last intent for the wanted class, so
            // requests for other services are discarded along the way.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        // Runs the service with the app's own intent, startId 1, so it gets the same action and
        // extras.
        T service = Robolectric.buildService(type, started[0]).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    private BookSourceBean source(String path) {
        // Sources are stored under the served site's base URL plus a path.
        return BookSourceManager.getBookSourceByUrl(server.site().baseUrl() + path);
    }

    @Test
    public void theSyncStartsTheCheckWhichTagsGoodAndBrokenSources() throws Exception {
        splash();
        // Made here: a source whose site is down, and one with neither a find nor a search rule
        BookSourceManager.saveBookSource(new BookSourceBean("http://127.0.0.1:1/down/", 98, "断源", "TEXT", "TEXT", 0, false, 0, "search?q=searchKey", "精选::/find/1"));
        // Port 1 on loopback has no server in this test, so requests to either source fail.
        BookSourceManager.saveBookSource(new BookSourceBean("http://127.0.0.1:1/bare/", 99, "空源", "TEXT", "TEXT", 0, false, 0, null, null));
        run(CheckSourceService.class);
        // Sources of the served site pass the kind check, while the down source fails it and the
        // bare one fails the search check; the results show up as these groups.
        assertTrue(source("/text/").containsGroup("p_check_kind_true"));
        assertTrue(source("/cartoon/").containsGroup("p_check_kind_true"));
        assertTrue(BookSourceManager.getBookSourceByUrl("http://127.0.0.1:1/down/").containsGroup("p_check_kind_false"));
        assertTrue(BookSourceManager.getBookSourceByUrl("http://127.0.0.1:1/bare/").containsGroup("p_check_search_false"));
        // The database outlives the test: the Recommend tab of the next one would pick them
        DbHelper.getDaoSession().getBookSourceBeanDao().deleteByKeyInTx("http://127.0.0.1:1/down/", "http://127.0.0.1:1/bare/");
    }

    @Test
    public void theSyncStartsTheWarmUpWhichFillsTheSearchCache() throws Exception {
        splash();
        BookSourceBean text = source("/text/");
        // Empty before the warm-up, so the later non-empty result comes from the service.
        assertTrue(BookSearcher.getInstance().searchSourceFiltered(text).toList().blockingGet().isEmpty());
        run(SourceCacheService.class);
        assertFalse(BookSearcher.getInstance().searchSourceFiltered(text).toList().blockingGet().isEmpty());
    }

    @Test
    public void theFirstStartImportsTheBundledSources() throws Exception {
        splash();
        // The bundle is empty ("[]"): the import adds nothing and stops
        run(SourceImportService.class);
    }

    @Test
    public void theShelfDownloadsANewChapterAndADownloadSkipsACachedOne() throws Exception {
        XBookDetailActivity detail = fromRecommend(null, "山海行记");
        waitFor(() -> findText(detail, "第2章 过河") != null);
        // Collecting the book puts it on the shelf.
        detail.findViewById(R.id.fl_collect).performClick();
        // The shelf knew one chapter: the site has one more
        waitFor(() -> SearchBookConverter.getShelfBooks().stream().anyMatch(b -> "山海行记".equals(b.getBookInfoBean().getName())));
        BookShelfBean book = SearchBookConverter.getShelfBooks().stream()
                .filter(b -> "山海行记".equals(b.getBookInfoBean().getName())).findFirst().get();
        // The stored count is set one below the site's two chapters, so the shelf sees a new
        // chapter and downloads.
        book.setChapterListSize(1);
        SearchBookConverter.saveBookShelf(book);
        home(2);
        run(DownloadService.class);
        List<BookChapterBean> chapters = SearchBookConverter.getChapterList(book.getNoteUrl());
        // Both chapters now exist and each has its content cached.
        assertEquals(2, chapters.size());
        assertTrue(chapters.get(0).getHasCache(book.getBookInfoBean()) && chapters.get(1).getHasCache(book.getBookInfoBean()));

        // The cache file of chapter 0, whose content must hold the served text "天刚亮".
        File first = new File(ContentHelper.ContentUtils.getChapterFilePath("山海行记", book.getTag(), 0, chapters.get(0).getDurChapterName(), 0));
        assertTrue(new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8).contains("天刚亮"));
        // Replacing the cached text lets the next step tell whether the download wrote this file
        // again.
        Files.write(first.toPath(), "旧".getBytes(StandardCharsets.UTF_8));
        DownloadBookBean again = new DownloadBookBean();
        again.setNoteUrl(book.getNoteUrl());
        // Covers chapters up to index 1, so the edited chapter 0 is in range.
        again.setEnd(1);
        DownloadService.addDownload(RuntimeEnvironment.getApplication(), again);
        run(DownloadService.class);
        // The edited text survives, so a chapter that already has a cache is skipped.
        assertEquals("旧", new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8));
    }
}
