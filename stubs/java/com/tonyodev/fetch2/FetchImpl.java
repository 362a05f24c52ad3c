// Stand-in for the Fetch download library (com.tonyodev.fetch2), written from this app's calls,
// not the library. No registry serves the library.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads on a pool of as many threads as the configuration's concurrent limit, each file in one
 * piece from its start, and posts every event to the listeners on the main thread. Downloads live
 * in memory only.
 */
final class FetchImpl implements Fetch {
    private static final long PROGRESS_INTERVAL_MS = 1000;
    private static final List<DownloadBlock> NO_BLOCKS = Collections.emptyList();

    private final OkHttpDownloader downloader;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();
    /** Downloads queued or running, by request id. */
    private final Map<Integer, DownloadInfo> active = new ConcurrentHashMap<>();

    FetchImpl(FetchConfiguration configuration) {
        downloader = configuration.getHttpDownloader();
        executor = Executors.newFixedThreadPool(configuration.getDownloadConcurrentLimit(), runnable -> {
            Thread thread = new Thread(runnable, "fetch-download");
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    @Override
    public Fetch enqueue(Request request) {
        return enqueue(request, null, null);
    }

    @Override
    public synchronized Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        int id = request.getId();
        if (active.containsKey(id)) {
            // The same url and file are already on their way: that download goes on.
            post(() -> {
                if (func != null) func.call(request);
            });
            return this;
        }
        for (DownloadInfo other : active.values()) {
            if (other.getFile().equals(request.getFile())) {
                post(() -> {
                    if (func2 != null) func2.call(Error.REQUEST_WITH_FILE_PATH_ALREADY_EXIST);
                });
                return this;
            }
        }
        DownloadInfo info = new DownloadInfo(request.getUrl(), request.getFile());
        active.put(id, info);
        Download queued = info.snapshot();
        post(() -> {
            if (func != null) func.call(request);
            for (FetchListener listener : listeners) listener.onAdded(queued);
            for (FetchListener listener : listeners) listener.onQueued(queued, false);
        });
        executor.execute(() -> download(id, info));
        return this;
    }

    private void download(int id, DownloadInfo info) {
        Download started = info.snapshot();
        post(() -> {
            // The listener gets an empty block list and a total of 1 in this stub, unlike Fetch,
            // which passes the blocks the file is split into and their count.
            for (FetchListener listener : listeners) listener.onStarted(started, NO_BLOCKS, 1);
        });
        try (Response response = downloader.execute(info.getUrl())) {
            if (!response.isSuccessful()) {
                fail(id, info, response.code() == 404 ? Error.HTTP_NOT_FOUND : Error.REQUEST_NOT_SUCCESSFUL,
                        new IOException("HTTP " + response.code() + " for " + info.getUrl()));
                return;
            }
            ResponseBody body = response.body();
            if (body == null) {
                fail(id, info, Error.EMPTY_RESPONSE_FROM_SERVER, null);
                return;
            }
            info.setTotal(body.contentLength());
            File file = new File(info.getFile());
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                fail(id, info, Error.FILE_NOT_CREATED, new IOException("cannot create " + parent));
                return;
            }
            OutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                fail(id, info, Error.FILE_NOT_CREATED, e);
                return;
            }
            copy(body.byteStream(), out, info);
        } catch (SocketTimeoutException e) {
            fail(id, info, Error.CONNECTION_TIMED_OUT, e);
            return;
        } catch (UnknownHostException e) {
            fail(id, info, Error.UNKNOWN_HOST, e);
            return;
        } catch (IOException e) {
            fail(id, info, Error.UNKNOWN_IO_ERROR, e);
            return;
        } catch (RuntimeException e) {
            fail(id, info, Error.UNKNOWN, e);
            return;
        }
        if (info.getTotal() < 0) {
            info.setTotal(info.getDownloaded());
        }
        Download completed = info.snapshot();
        // Taken out of the queue before listeners hear of it, so one of them may enqueue it again.
        active.remove(id);
        post(() -> {
            for (FetchListener listener : listeners) listener.onCompleted(completed);
        });
    }

    /**
     * Writes in to out, posting onProgress when the percent changes or a second has passed.
     */
    private void copy(InputStream in, OutputStream out, DownloadInfo info) throws IOException {
        long startedAt = SystemClock.elapsedRealtime();
        long lastReport = startedAt;
        int lastProgress = info.getProgress();
        byte[] buffer = new byte[8192];
        try (InputStream input = in; OutputStream output = out) {
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                info.setDownloaded(info.getDownloaded() + read);
                long now = SystemClock.elapsedRealtime();
                int progress = info.getProgress();
                if (progress != lastProgress || now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastProgress = progress;
                    lastReport = now;
                    reportProgress(info, now - startedAt);
                }
            }
        }
    }

    private void reportProgress(DownloadInfo info, long elapsedMs) {
        DownloadInfo snapshot = info.snapshot();
        long bytesPerSecond = elapsedMs > 0 ? snapshot.getDownloaded() * 1000 / elapsedMs : 0;
        long remaining = snapshot.getTotal() - snapshot.getDownloaded();
        long eta = (bytesPerSecond > 0 && snapshot.getTotal() > 0) ? remaining * 1000 / bytesPerSecond : -1;
        post(() -> {
            for (FetchListener listener : listeners) listener.onProgress(snapshot, eta, bytesPerSecond);
        });
    }

    private void fail(int id, DownloadInfo info, Error error, Throwable throwable) {
        Download failed = info.snapshot();
        active.remove(id);
        post(() -> {
            for (FetchListener listener : listeners) listener.onError(failed, error, throwable);
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
