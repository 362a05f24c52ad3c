package com.quaranix.valvivel.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.hwangjr.rxbus.RxBus
import com.quaranix.valvivel.data.bean.SourceEvent
import com.quaranix.valvivel.data.prefs.SourceRepository
import io.reactivex.Observable
import logging.core.Logger

/**
 * Brings the local book sources up to date with the server (SourceRepository.updateSources) in the
 * background, once a network is there. The welcome screen runs the same sync in the foreground
 * through [syncSources].
 */
class SourceSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        return try {
            syncSources().blockingFirst()
            Result.success()
        } catch (e: Exception) {
            Logger.tag(TAG).log("source sync failed: %s", e.toString())
            Result.retry()
        }
    }

    companion object {
        private const val TAG = "SourceSyncWorker"
        private const val WORK_NAME = "source_sync"

        /**
         * Applies the server's source updates since the last sync and emits one event per changed
         * source. The number of events is posted on the bus as "source_sync_success".
         */
        fun syncSources(): Observable<List<SourceEvent>> {
            return SourceRepository.getInstance().updateSources()
                .doOnNext { events -> RxBus.get().post("source_sync_success", events.size) }
        }

        /**
         * Starts a sync now (once a network is there), in place of one still waiting.
         */
        fun startSync(context: Context) {
            enqueue(context, ExistingWorkPolicy.REPLACE)
        }

        fun enqueue(context: Context, policy: ExistingWorkPolicy) {
            val request = OneTimeWorkRequest.Builder(SourceSyncWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, policy, request)
        }
    }
}
