/*
 * Checks that the local book scan reads candidate files from the media store and returns only the
 * ones it accepts. The nested provider serves a fixed list of file paths in place of the media
 * store. The test writes real files of chosen sizes into the activity's cache directory and
 * registers the provider. It then starts the scan and pumps the main looper until the callback
 * delivers a list. The assertion expects only the existing .txt and .epub files larger than 1024
 * bytes.
 */
package com.telrazo.bookshelf.help.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local book scan over the media store. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookScannerTest {

    /** A media store of the test's files that answers the scan's "like" selection. */
    public static class Media extends ContentProvider {
        /**
         * Static, so the test fills it before the scan runs and the provider reads it on any
         * thread; it keeps its contents between tests until cleared.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the data and display-name columns are built, whatever projection or selection
            // is asked for, so the rows reflect only the selection arguments.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME});
            for (String p : paths) {
                for (String like : args) {
                    // Each argument loses its first character and the rest is matched as a path
                    // suffix, so an argument of "%.txt" would match "/x/a.txt". A path matching
                    // two arguments is added twice.
                    if (p.endsWith(like.substring(1))) c.addRow(new Object[]{p, new File(p).getName()});
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Writes size zero bytes to a new file under dir and returns its absolute path, so the scan
     * sees a file of exactly that length.
     */
    private static String file(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void theScanReturnsTxtAndEpubFilesOverOneKilobyte() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File dir = activity.getCacheDir();
        // The path list is static, so an earlier test's entries would otherwise reach this scan.
        Media.paths.clear();
        String txt = file(dir, "a.txt", 1025);
        String epub = file(dir, "b.epub", 4000);
        Media.paths.add(txt);
        Media.paths.add(epub);
        // Exactly 1024 bytes, one below a.txt, so this file marks the size bound: the expected
        // result leaves it out.
        Media.paths.add(file(dir, "small.txt", 1024));
        Media.paths.add(file(dir, "c.pdf", 4000));
        // Listed in the store but never written to disk, so the scan must drop paths whose file
        // does not exist.
        Media.paths.add(new File(dir, "gone.txt").getAbsolutePath());
        // Registers the provider under the authority "media", the one MediaStore URIs use, so the
        // scan's queries reach it; this must come before the scan starts.
        Robolectric.setupContentProvider(Media.class, "media");

        List<List<File>> results = new ArrayList<>();
        LocalBookScanner.scan(activity, results::add);
        // Polls for up to ten seconds, idling the main looper in 100 ms steps so anything the scan
        // posts to the main thread can run, and sleeping between polls to let background work
        // progress.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        List<String> found = new ArrayList<>();
        for (File f : results.get(0)) found.add(f.getAbsolutePath());
        // Sorting by natural order makes the check independent of scan order; in the same
        // directory "a.txt" sorts before "b.epub".
        found.sort(null);
        assertEquals(List.of(txt, epub), found);
    }
}
