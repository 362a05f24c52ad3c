package com.quaranix.valvivel.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.quaranix.valvivel.data.chat.ChatRepository
import logging.core.Logger

/**
 * Syncs the customer-service chat status (ChatRepository.syncStatus) once in the background, once
 * a network is there. ForegroundTracker queues it when the app goes to the background and the
 * foreground polling loop stops.
 */
class ChatSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        return try {
            ChatRepository.getInstance().syncStatus()
            Result.success()
        } catch (e: Exception) {
            Logger.tag(TAG).log("chat sync failed: %s", e.toString())
            Result.retry()
        }
    }

    companion object {
        private const val TAG = "ChatSyncWorker"
        private const val WORK_NAME = "chat_sync"

        /**
         * The state of the last queued sync. With none queued yet there is nothing pending, which
         * counts as finished (SUCCEEDED is returned).
         */
        fun getWorkState(context: Context): WorkInfo.State {
            val infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(WORK_NAME).get()
            return infos.lastOrNull()?.state ?: WorkInfo.State.SUCCEEDED
        }

        /**
         * Queues one sync; one still waiting or running is kept.
         */
        fun enqueue(context: Context) {
            val request = OneTimeWorkRequest.Builder(ChatSyncWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
        }
    }
}
