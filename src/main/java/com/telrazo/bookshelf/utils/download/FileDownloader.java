package com.telrazo.bookshelf.utils.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL to a file with progress. Relative URLs are resolved against the base URL.
 */
public class FileDownloader {

    private final HttpUrl baseUrl;
    private final DownloadListener listener;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public FileDownloader(String baseUrl, DownloadListener listener) {
        this.baseUrl = HttpUrl.get(baseUrl);
        this.listener = listener;
    }

    /**
     * GETs url with the given headers on an IO thread and writes the body to file, reporting to
     * the listener. When the file is complete the observer gets a stream over it on the main
     * thread. An HTTP error status or a failed request goes to onError; a failed write goes to
     * the listener's onFail and ends the download with no item.
     */
    public void download(String url, File file, Map<String, String> headers, Observer<InputStream> observer) {
        Observable.fromCallable(() -> fetch(url, headers))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .flatMap(body -> writeFile(body, file)
                        ? Observable.just((InputStream) new FileInputStream(file))
                        : Observable.<InputStream>empty())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private ResponseBody fetch(String url, Map<String, String> headers) throws IOException {
        HttpUrl target = baseUrl.resolve(url);
        if (target == null) {
            throw new IOException("Bad URL: " + url);
        }
        Request.Builder request = new Request.Builder().url(target);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        Response response = client.newCall(request.build()).execute();
        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        return response.body();
    }

    private boolean writeFile(ResponseBody body, File file) {
        long length = body.contentLength();
        listener.onStartDownload(length);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long written = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (length > 0) {
                    int percent = (int) (written * 100 / length);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(percent);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            listener.onFail(e.getMessage());
            return false;
        } finally {
            body.close();
        }
    }
}
