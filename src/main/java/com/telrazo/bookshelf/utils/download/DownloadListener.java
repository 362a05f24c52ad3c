package com.telrazo.bookshelf.utils.download;

/**
 * Progress of one FileDownloader download. Called on the download thread.
 */
public interface DownloadListener {

    /**
     * The response has arrived; length is its size in bytes, or -1 if the server did not say.
     */
    void onStartDownload(long length);

    /**
     * Percent written so far, 0 to 100. Not called when the length is unknown.
     */
    void onProgress(int progress);

    /**
     * Writing the file failed; the downloaded stream is not handed on.
     */
    void onFail(String errorInfo);
}
