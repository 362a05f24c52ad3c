package com.quaranix.valvivel.cache

/**
 * Progress of a stream's segment downloads, posted on the main thread by MultipleM3u8Downloader.
 * m3u8Url is the manifest the segments belong to.
 */
interface DownloadProgressListener {
    fun onProgress(m3u8Url: String, downloaded: Long, total: Long)
}
