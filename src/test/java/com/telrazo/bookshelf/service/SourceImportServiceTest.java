/*
 * Tests that the source import service, run with the action "check", imports a source file found
 * in the download directory. Each run builds the service with that action and pumps the main
 * looper until it stops itself. The first run has no downloaded file; the second follows a
 * one-source JSON file written under the expected name.
 */
package com.telrazo.bookshelf.service;

import android.content.Intent;
import android.os.Looper;

import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bundled-source update check (the first start's import: ServicesTest). */
@RunWith(RobolectricTestRunner.class)
public class SourceImportServiceTest {

    /**
     * Polls for up to ten seconds, idling the main looper in 100 ms steps so work posted there can
     * reach stopSelf.
     */
    private static ServiceController<SourceImportService> run(String action) throws Exception {
        ServiceController<SourceImportService> c = Robolectric.buildService(SourceImportService.class,
                new Intent(RuntimeEnvironment.getApplication(), SourceImportService.class).setAction(action)).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(c.get()).isStoppedBySelf()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return c;
    }

    @Test
    public void aDownloadedFileOfAnotherSizeThanTheBundleReplacesIt() throws Exception {
        // None downloaded yet: nothing to replace, it stops
        run("check");
        String json = "[{\"bookSourceUrl\":\"http://127.0.0.1:1/new/\",\"bookSourceName\":\"新源\",\"bookSourceType\":\"TEXT\"}]";
        // A one-source list whose size differs from the bundle's, written where the check looks
        // for it.
        Files.write(new File(FileUtils.getDownloadPath() + "bundled_sources.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        run("check");
        // The import saved the downloaded source, so it appears among all sources.
        assertTrue(BookSourceManager.getAllBookSource().stream().anyMatch(s -> "新源".equals(s.getBookSourceName())));
    }
}
