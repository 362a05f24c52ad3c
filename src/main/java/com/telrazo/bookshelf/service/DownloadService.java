/*
 * A request travels from addDownload, as JSON in an Intent, to onStartCommand, which puts it in
 * the queue and starts runQueue on the single worker thread if none is running. runQueue takes
 * requests in queue order and hands each to download, which walks the chapter range and passes
 * each chapter's content to saveChapterFiles. saveChapterFiles writes through writeFile and, for
 * page images, through downloadFile. The queue, running and lastStartId are shared between the
 * main thread and the worker and are only touched while holding the queue's monitor.
 */
package com.telrazo.bookshelf.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.feijinetwork.xiaoshuo.R;
import com.google.gson.Gson;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.bean.BookChapterBean;
import com.telrazo.bookshelf.bean.BookContentBean;
import com.telrazo.bookshelf.bean.BookInfoBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.bean.DownloadBookBean;
import com.telrazo.bookshelf.help.ContentHelper;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.WebBookModel;
import com.telrazo.bookshelf.widget.page.PageItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import logging.core.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads chapters start..end of a shelf book through the book's source rules: each chapter
 * whose folder in the book cache is still empty is fetched, its content stored in the database
 * (BookContentBean) and written to the chapter folder, a text chapter as page 0 and a cartoon
 * chapter as one file per page image. One request per book is queued (a newer one replaces a
 * waiting one); books are downloaded one after another, with a progress notification. The
 * service stops when the queue is empty.
 */
public class DownloadService extends Service {
    private static final String ACTION_ADD = "addDownload";
    private static final String EXTRA_BOOK = "downloadBook";
    private static final String CHANNEL_ID = "channel_book_download";
    /**
     * One id for the foreground notification and every progress update, so each update replaces
     * the one before.
     */
    private static final int NOTIFICATION_ID = 0xd0;

    /**
     * Keyed by note URL. Putting a key already present swaps in the new request but keeps its
     * place in line: with A then B waiting, a new request for A still runs before B.
     */
    private final Map<String, DownloadBookBean> queue = new LinkedHashMap<>();
    /**
     * One thread, so books download strictly one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private OkHttpClient httpClient;
    private boolean running;
    private int lastStartId;

    public static void addDownload(Context context, DownloadBookBean downloadBook) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_ADD);
        // The bean travels through the Intent as a Gson string and is parsed back in
        // onStartCommand.
        intent.putExtra(EXTRA_BOOK, new Gson().toJson(downloadBook));
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_ADD.equals(intent.getAction())) {
            DownloadBookBean book = new Gson().fromJson(intent.getStringExtra(EXTRA_BOOK), DownloadBookBean.class);
            if (book != null && book.getNoteUrl() != null) {
                synchronized (queue) {
                    lastStartId = startId;
                    queue.put(book.getNoteUrl(), book);
                    // Only the first request of a run starts the worker and the foreground
                    // notification; later ones just join the queue.
                    if (!running) {
                        running = true;
                        // The first notification has no chapter count yet, so it is built with
                        // zero max and progress.
                        startForeground(NOTIFICATION_ID, buildNotification(book.getName(), 0, 0).build());
                        executor.execute(this::runQueue);
                    }
                }
            }
        }
        // This runs for every start, including intents without a usable book. With no worker
        // running the service stops at once, while a running worker leaves the stop to runQueue.
        synchronized (queue) {
            lastStartId = startId;
            if (!running) {
                stopSelfResult(startId);
            }
        }
        return START_NOT_STICKY;
    }

    private void runQueue() {
        int stopId;
        while (true) {
            DownloadBookBean next;
            synchronized (queue) {
                // Clearing running under the same lock that onStartCommand uses means a request
                // arriving after this point finds it false and starts a new runQueue instead of
                // sitting unnoticed in the queue.
                if (queue.isEmpty()) {
                    running = false;
                    stopId = lastStartId;
                    break;
                }
                String key = queue.keySet().iterator().next();
                next = queue.remove(key);
            }
            try {
                // A failure of one book is logged, and the loop goes on to the next.
                download(next);
            } catch (Exception e) {
                Logger.tag("DownloadService").log("download of %s failed: %s", next.getName(), e);
            }
        }
        // A request that came in meanwhile has a newer start id, so the service then goes on.
        stopSelfResult(stopId);
    }

    private void download(DownloadBookBean request) throws IOException {
        BookShelfBean book = SearchBookConverter.getBookShelf(request.getNoteUrl());
        if (book == null) {
            return;
        }
        BookInfoBean info = book.getBookInfoBean();
        if (info == null) {
            return;
        }
        List<BookChapterBean> chapters = SearchBookConverter.getChapterList(request.getNoteUrl());
        // Clamped to the list: start -2 and end 50 with 10 chapters give 0..9 and total 10. An
        // empty list gives end -1 and no iterations.
        int start = Math.max(0, request.getStart());
        int end = Math.min(chapters.size() - 1, request.getEnd());
        int total = end - start + 1;
        for (int i = start; i <= end; i++) {
            BookChapterBean chapter = chapters.get(i);
            // Progress counts the chapters handled before this one, so the bar shows i - start out
            // of total.
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID,
                    buildNotification(request.getName() + " " + chapter.getDurChapterName(), total, i - start).build());
            // Chapters reported as cached are skipped without touching the database or the files.
            if (chapter.getHasCache(info)) {
                continue;
            }
            // Content already in the database is reused and only written to files; fetched content
            // is stored in the database first.
            BookContentBean content = SearchBookConverter.getChapterCache(chapter);
            if (content == null) {
                try {
                    // The rule-based fetch is waited on here, on the worker thread, for at most 30
                    // seconds. A timeout or fetch error arrives as a RuntimeException.
                    content = WebBookModel.getInstance().getBookContent(book, chapter, null)
                            .timeout(30, TimeUnit.SECONDS).blockingFirst();
                } catch (RuntimeException e) {
                    // One chapter that can't be read doesn't stop the others.
                    Logger.tag("DownloadService").log("chapter %s: %s", chapter.getDurChapterName(), e);
                    continue;
                }
                if (content == null || content.getDurChapterContent() == null) {
                    continue;
                }
                DbHelper.getDaoSession().getBookContentBeanDao().insertOrReplace(content);
            }
            try {
                saveChapterFiles(book, info, chapter, content.getDurChapterContent());
            } catch (IOException e) {
                Logger.tag("DownloadService").log("chapter %s: %s", chapter.getDurChapterName(), e);
            }
        }
    }

    private void saveChapterFiles(BookShelfBean book, BookInfoBean info, BookChapterBean chapter, String content) throws IOException {
        String name = info.getName();
        if (book.isCartoon()) {
            // For a cartoon, each paginated page's content is an image URL downloaded to its own
            // page file. Files already present are kept, so a repeated download fetches only the
            // missing pages. The first failing page ends that chapter with an IOException.
            for (PageItem page : ContentHelper.ContentUtils.paginate(content, chapter.getDurChapterIndex())) {
                File file = new File(ContentHelper.ContentUtils.getChapterFilePath(name, book.getTag(),
                        chapter.getDurChapterIndex(), chapter.getDurChapterName(), page.getPageIndex()));
                if (!file.exists()) {
                    downloadFile(page.getContent(), file);
                }
            }
        } else {
            // Text goes whole into page 0's file, which is written even if it already exists.
            File file = new File(ContentHelper.ContentUtils.getChapterFilePath(name, book.getTag(),
                    chapter.getDurChapterIndex(), chapter.getDurChapterName(), 0));
            writeFile(file, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        }
    }

    private void downloadFile(String url, File file) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response, and with it the connection, on every path.
        try (Response response = getHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body becomes an IOException, which the caller logs per
            // chapter.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            writeFile(file, body.byteStream());
        }
    }

    /**
     * Writes to a temporary file first, so that a broken download leaves no page that counts as
     * cached.
     */
    private static void writeFile(File file, InputStream in) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed here even when writing fails, so callers hand over ownership of
            // it.
            in.close();
        }
        // Only a successful rename makes the file appear under its real name. On failure the
        // temporary file is removed.
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("Can't write " + file);
        }
    }

    /**
     * Built lazily on the first image download and reused afterwards; synchronized so it is built
     * only once.
     */
    private synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    private NotificationCompat.Builder buildNotification(String text, int max, int progress) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // Created on each build so the channel exists before the first notification is shown.
        // Creating a channel whose id already exists does not reset the user's settings for it.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.book_download_channel)).build());
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_download_notification)
                .setContentTitle(getString(R.string.book_download_title))
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(max, progress, max == 0);
    }

    @Override
    public void onDestroy() {
        // Interrupts the worker, so a download in progress is cut short when the service is
        // destroyed.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
