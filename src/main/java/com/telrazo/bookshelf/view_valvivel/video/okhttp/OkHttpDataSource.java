/*
 * Streams bytes for ExoPlayer over HTTP through an OkHttp call factory. open builds a request from
 * the DataSpec and the stored headers, sends it, rejects non-2xx replies, and skips ahead when a
 * server answers a ranged request with a full 200. read then draws from the response stream,
 * limited by bytesToRead, and close releases the response. The response, stream, DataSpec and byte
 * counters are shared state that each open resets, so calls go open, read any number of times,
 * then close.
 */
package com.telrazo.bookshelf.view_valvivel.video.okhttp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An {@link HttpDataSource} reading through OkHttp. With keepPostFor302 set, a POST answered by a
 * redirect is sent again as a POST with the same body to the new location (OkHttp itself turns it
 * into a GET).
 */
public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

    /**
     * Limits redirects followed by hand in execute. The first request runs at i = 0, so at most 20
     * redirects are followed. The 20th redirect reply is returned as it is, and open then fails on
     * its 3xx code.
     */
    private static final int MAX_REDIRECTS = 20;

    private final Call.Factory callFactory;
    /**
     * Headers from setRequestProperty. In makeRequest they override the defaults and are
     * themselves overridden by the DataSpec's own headers.
     */
    private final RequestProperties requestProperties = new RequestProperties();
    @Nullable
    private final String userAgent;
    @Nullable
    private final CacheControl cacheControl;
    @Nullable
    private final RequestProperties defaultRequestProperties;

    /**
     * False unless setKeepPostFor302 turns it on, so by default the factory handles redirects
     * itself.
     */
    private boolean keepPostFor302;

    @Nullable
    private DataSpec dataSpec;
    @Nullable
    private Response response;
    @Nullable
    private InputStream responseByteStream;
    /**
     * Set just before transferStarted, so close ends only a transfer that began. A failed skip
     * leaves it true, so the later close still calls transferEnded.
     */
    private boolean opened;
    /**
     * Bytes this open will hand out, or C.LENGTH_UNSET when neither the spec nor the reply gives a
     * length. readInternal stops once bytesRead reaches it.
     */
    private long bytesToRead;
    private long bytesRead;

    public OkHttpDataSource(Call.Factory callFactory, @Nullable String userAgent,
                            @Nullable CacheControl cacheControl,
                            @Nullable RequestProperties defaultRequestProperties) {
        // Marks this as a network source for the transfer listeners.
        super(true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.cacheControl = cacheControl;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    public void setKeepPostFor302(boolean keepPostFor302) {
        this.keepPostFor302 = keepPostFor302;
    }

    @Override
    @Nullable
    public Uri getUri() {
        // Uses the URL of the request that produced the final reply, so after redirects it is the
        // last address, not dataSpec.uri.
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public int getResponseCode() {
        // -1 before open and after closeConnectionQuietly has dropped the response.
        return response == null ? -1 : response.code();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.set(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        bytesRead = 0;
        bytesToRead = 0;
        // Listeners hear of the transfer before the request goes out, so failures during the
        // request are reported against it.
        transferInitializing(dataSpec);

        Response response;
        ResponseBody responseBody;
        try {
            response = execute(dataSpec);
            this.response = response;
            responseBody = response.body();
            if (responseBody == null) {
                throw new IOException("response has no body");
            }
            responseByteStream = responseBody.byteStream();
        } catch (IOException e) {
            // Network failures and a missing body both surface as an open-time
            // HttpDataSourceException.
            throw HttpDataSourceException.createForIOException(e, dataSpec,
                    HttpDataSourceException.TYPE_OPEN);
        }

        int responseCode = response.code();
        if (!response.isSuccessful()) {
            if (responseCode == 416) {
                // The whole document is already read: an empty answer rather than an error.
                long documentSize = HttpUtil.getDocumentSize(response.headers().get("Content-Range"));
                if (dataSpec.position == documentSize) {
                    opened = true;
                    transferStarted(dataSpec);
                    return dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : 0;
                }
            }
            byte[] errorBody;
            try {
                // The error body is best effort: if reading it fails, an empty array is used so
                // the status-code error is still the one thrown.
                errorBody = readAll(responseByteStream);
            } catch (IOException e) {
                errorBody = new byte[0];
            }
            Map<String, List<String>> headers = response.headers().toMultimap();
            closeConnectionQuietly();
            // A 416 at a position other than the document end carries an out-of-range cause.
            IOException cause = responseCode == 416
                    ? new DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
                    : null;
            throw new InvalidResponseCodeException(responseCode, response.message(), cause, headers,
                    dataSpec, errorBody);
        }

        // A 200 to a request for a later position means the server ignored the range: skip to it.
        long bytesToSkip = responseCode == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
        // A length from the spec wins over the reply's Content-Length.
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesToRead = dataSpec.length;
        } else {
            long contentLength = responseBody.contentLength();
            // Example: Content-Length 5000 on a 200 for position 1000 leaves bytesToRead 4000,
            // because the first 1000 bytes are skipped.
            bytesToRead = contentLength != -1 ? (contentLength - bytesToSkip) : C.LENGTH_UNSET;
        }

        opened = true;
        transferStarted(dataSpec);
        try {
            // Skipped bytes are reported as transferred but are not counted in bytesRead.
            skipFully(bytesToSkip, dataSpec);
        } catch (HttpDataSourceException e) {
            closeConnectionQuietly();
            throw e;
        }
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        try {
            return readInternal(buffer, offset, length);
        } catch (IOException e) {
            // Wraps stream failures as read-time errors, tied to the DataSpec kept by open.
            throw HttpDataSourceException.createForIOException(e, dataSpec,
                    HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public void close() {
        // A second close, or a close after a failed open, does nothing.
        if (opened) {
            opened = false;
            transferEnded();
            closeConnectionQuietly();
        }
    }

    /**
     * Sends the request; with keepPostFor302, follows redirects of a POST here, keeping the method
     * and the body.
     */
    private Response execute(DataSpec dataSpec) throws IOException {
        boolean post = dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST;
        // This is the normal path: without the flag, for non-POST requests, or with a factory that
        // is not an OkHttpClient, OkHttp follows redirects its own way.
        if (!(keepPostFor302 && post && callFactory instanceof OkHttpClient)) {
            return callFactory.newCall(makeRequest(dataSpec, HttpUrl.get(dataSpec.uri.toString()))).execute();
        }
        // The client is derived from the original with redirects off, so 3xx replies come back to
        // this loop.
        OkHttpClient client = ((OkHttpClient) callFactory).newBuilder().followRedirects(false).build();
        HttpUrl url = HttpUrl.get(dataSpec.uri.toString());
        for (int i = 0; ; i++) {
            Response response = client.newCall(makeRequest(dataSpec, url)).execute();
            int code = response.code();
            String location = response.header("Location");
            // In this loop all five codes, 303 included, are repeated as POST with the same body,
            // because makeRequest reuses the DataSpec.
            boolean redirect = code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
            if (!redirect || location == null || i >= MAX_REDIRECTS) {
                return response;
            }
            HttpUrl next = url.resolve(location);
            if (next == null) {
                return response;
            }
            // Closes the redirect reply before the next request so its connection is released.
            response.close();
            url = next;
        }
    }

    private Request makeRequest(DataSpec dataSpec, HttpUrl url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }
        // Merge order is defaults, then setRequestProperty values, then the spec's headers; a
        // later source replaces an earlier one of the same name.
        Map<String, String> headers = new HashMap<>();
        if (defaultRequestProperties != null) {
            headers.putAll(defaultRequestProperties.getSnapshot());
        }
        headers.putAll(requestProperties.getSnapshot());
        headers.putAll(dataSpec.httpRequestHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // Null when position is 0 and length is unset. Example: position 100, length 50 gives
        // "bytes=100-149".
        String rangeHeader = HttpUtil.buildRangeRequestHeader(dataSpec.position, dataSpec.length);
        if (rangeHeader != null) {
            builder.addHeader("Range", rangeHeader);
        }
        if (userAgent != null) {
            builder.addHeader("User-Agent", userAgent);
        }
        // Without gzip allowed, the server is asked for the raw encoding, so lengths and ranges
        // count the delivered bytes.
        if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) {
            builder.addHeader("Accept-Encoding", "identity");
        }
        RequestBody requestBody = null;
        if (dataSpec.httpBody != null) {
            requestBody = RequestBody.create(null, dataSpec.httpBody);
        } else if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) {
            // OkHttp rejects a POST with no body, so an empty one is supplied.
            requestBody = RequestBody.create(null, new byte[0]);
        }
        builder.method(dataSpec.getHttpMethodString(), requestBody);
        return builder.build();
    }

    private void skipFully(long bytesToSkip, DataSpec dataSpec) throws HttpDataSourceException {
        if (bytesToSkip == 0) {
            return;
        }
        byte[] skipBuffer = new byte[4096];
        try {
            while (bytesToSkip > 0) {
                // Example: skipping 10000 reads 4096, 4096, then 1808 bytes.
                int readLength = (int) Math.min(bytesToSkip, skipBuffer.length);
                int read = responseByteStream.read(skipBuffer, 0, readLength);
                // Checked after each read so an interrupted loader stops skipping.
                if (Thread.currentThread().isInterrupted()) {
                    throw new java.io.InterruptedIOException();
                }
                // The stream ended before the requested position was reached.
                if (read == -1) {
                    throw new HttpDataSourceException(dataSpec,
                            PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE,
                            HttpDataSourceException.TYPE_OPEN);
                }
                bytesToSkip -= read;
                bytesTransferred(read);
            }
        } catch (IOException e) {
            // The out-of-range error passes through unchanged; any other failure, an interrupt
            // included, becomes an unspecified one.
            if (e instanceof HttpDataSourceException) {
                throw (HttpDataSourceException) e;
            }
            throw new HttpDataSourceException(dataSpec, PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
                    HttpDataSourceException.TYPE_OPEN);
        }
    }

    private int readInternal(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesToRead != C.LENGTH_UNSET) {
            // Example: bytesToRead 4000, bytesRead 3900 and a request for 200 read at most 100.
            long bytesRemaining = bytesToRead - bytesRead;
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            readLength = (int) Math.min(readLength, bytesRemaining);
        }
        int read = responseByteStream.read(buffer, offset, readLength);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesRead += read;
        bytesTransferred(read);
        return read;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Closing the body releases the connection. Clearing both fields makes the getters report no
     * response.
     */
    private void closeConnectionQuietly() {
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) {
                body.close();
            }
            response = null;
        }
        responseByteStream = null;
    }
}
