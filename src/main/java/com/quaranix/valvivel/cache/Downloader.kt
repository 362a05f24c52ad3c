/*
 * Defines the contract that concrete downloaders implement. A caller configures an instance,
 * registers DownloadListener objects, then calls start for each file. Subclasses report each
 * file's start, progress, finish or error to every registered listener.
 */
package com.quaranix.valvivel.cache

/**
 * 基础下载器接口，定义公共方法和属性
 */
abstract class Downloader {

    /**
     * 下载状态监听器
     */
    interface DownloadListener {
        fun onStart(downloadTask: DownloadTask)
        fun onProgress(taskId: Long, downloaded: Long, total: Long)
        fun onFinish(downloadTask: DownloadTask)
        fun onError(downloadTask: DownloadTask, error: Error, throwable: Throwable)
    }

    /**
     * 通用下载任务类
     */
    class DownloadTask(
        val url: String,
        val filePath: String,
        val taskId: Long
    )

    private val listeners = mutableListOf<DownloadListener>()

    /**
     * Returns the same backing list under a read-only type, so subclasses iterate the live
     * listener set.
     */
    protected fun getListeners(): List<DownloadListener> = listeners

    /**
     * 添加下载监听器
     */
    open fun addListener(listener: DownloadListener) {
        listeners.add(listener)
    }

    /**
     * 配置下载器特定参数
     */
    open fun configure(params: Map<String, Any>): Downloader {
        // The base version ignores params and returns this, so a caller can chain it with the next
        // call.
        return this
    }

    /**
     * 开始下载
     */
    abstract fun start(
        url: String,
        path: String,
        taskId: Long,
        idx: Int,
        baseUrl: String,
    )

    /**
     * 暂停下载
     */
    abstract fun pause()

    /**
     * 恢复下载
     */
    abstract fun resume()

    /**
     * 停止下载
     */
    abstract fun stop()

    abstract fun reset()
    /**
     * Does nothing by default; subclasses that report periodic progress override it.
     */
    open fun startTimer() {}
}
