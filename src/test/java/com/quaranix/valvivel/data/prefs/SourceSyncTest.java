/*
 * Checks that the source definitions served by an AppServer reach the app's book-source database.
 * The splash performs the first sync. A second sync then runs directly after sign-out has queued
 * the worker, and it must rename one source and remove another, together with a shelved book filed
 * under the removed one. Each test serves a fresh temporary copy of stubs/server/data, so it can
 * rewrite sources.json without touching the shared files. The database persists across tests, so
 * counts are narrowed to URLs under this server's base URL.
 */
package com.quaranix.valvivel.data.prefs;

import android.app.Activity;
import android.os.Looper;

import com.quaranix.valvivel.common.welcome.WelcomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.work.SourceSyncWorker;

import androidx.work.WorkManager;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Source sync: the splash brings in the server's sources; a later sync (as sign-out starts it)
 * (queued by sign-out) applies an update and a delete that the server lists afterwards, with the delete's clean-up.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceSyncTest {
    private AppServer server;
    /**
     * The private copy of the server's data; the later sync relies on the server reading the
     * sources.json edited here.
     */
    private Path data;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("server-data");
        // Only the top-level entries are listed and copied; try-with-resources closes the
        // directory stream.
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get("stubs/server/data"))) {
            // The cast turns the stream's iterator method reference into an Iterable so a for-each
            // loop can walk it.
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, data.resolve(f.getFileName()));
        }
        server = new AppServer(data).start();
    }

    @After
    public void stopServer() {
        server.stop();
        NetConfig.setBaseUrl(null);
    }

    /**
     * Same polling as in the other tests: 100 ms of looper time plus a 20 ms sleep per pass,
     * failing after 10000 ms of wall-clock time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The sources of this test's site (the database outlives a test). */
    private long siteSources() {
        // The prefix match keeps sources written by other tests' sites out of the count; base +
        // "/text/" and base + "/web/" both count.
        return BookSourceManager.getAllBookSource().stream().filter(s -> s.getBookSourceUrl().startsWith(server.site().baseUrl())).count();
    }

    @Test
    public void theSplashSyncsTheSourcesAndALaterSyncAppliesAnUpdateAndADelete() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(5, siteSources());
        String web = server.site().baseUrl() + "/web/";
        assertEquals("TEXT", BookSourceManager.getBookSourceByUrl(server.site().baseUrl() + "/text/").getBookSourceType());
        // Equals the updateAt that sources.json gives to the entry that the edit below marks as
        // deleted.
        assertEquals(1767225604L, SourceRepository.getInstance().getLastUpdateTime());

        BookShelfBean shelved = new BookShelfBean();
        shelved.setNoteUrl(web + "book/1");
        shelved.setTag(web);
        // A shelved book tagged with the /web/ source, so the test can see that deleting the
        // source also deletes the books filed under it.
        DbHelper.getDaoSession().getBookShelfBeanDao().insertOrReplace(shelved);

        // The server now renames source 1 and deletes source 5.
        String sources = new String(Files.readAllBytes(data.resolve("sources.json")), StandardCharsets.UTF_8)
                .replace("\"updateAt\": 1767225600", "\"updateAt\": 1767230000")
                .replace("\"小说源\"", "\"小说源二\"")
                .replace("\"updateAt\": 1767225604,\n  \"isDeleted\": false", "\"updateAt\": 1767230001,\n  \"isDeleted\": true");
        // String.replace changes nothing when the text is not found, so these edits depend on the
        // JSON's exact spacing and line breaks.
        Files.write(data.resolve("sources.json"), sources.getBytes(StandardCharsets.UTF_8));

        // Sign-out queues the sync worker (it waits for a network, which Robolectric never reports);
        // then the worker's own work runs.
        AppPrefs.logout();
        // Only the queueing is checked here: exactly one work entry under the unique name
        // source_sync.
        assertEquals(1, WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("source_sync").get().size());
        // The first emission lists the two changed sources, the renamed one and the deleted one.
        assertEquals(2, SourceSyncWorker.Companion.syncSources().blockingFirst().size());
        // Five sources minus the deleted one leaves four.
        assertEquals(4, siteSources());
        BookSourceBean text = BookSourceManager.getBookSourceByUrl(server.site().baseUrl() + "/text/");
        assertEquals("小说源二", text.getBookSourceName());
        assertNull(BookSourceManager.getBookSourceByUrl(web));
        assertNull(DbHelper.getDaoSession().getBookShelfBeanDao().load(web + "book/1"));
        // The last-update time moves to the later of the two new updateAt values, 1767230001.
        assertEquals(1767230001L, SourceRepository.getInstance().getLastUpdateTime());
    }
}
