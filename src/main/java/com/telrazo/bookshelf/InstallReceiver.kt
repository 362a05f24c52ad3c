/*
 * Watches for installs of apps queued for payment: callers queue a PayApp under its package name,
 * and when that package is added the receiver moves it from pending to installed and reports the
 * PayApp's id with the install state. putPendingPayApp must run before the install broadcast
 * arrives, and register must run for any broadcast to be seen.
 */
package com.telrazo.bookshelf

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.telrazo.bookshelf.bean.PayApp
import com.telrazo.bookshelf.utils.RxSchedulers
import com.quaranix.valvivel.common.vip.app.AppInstallChecker
import com.quaranix.valvivel.data.net.ApiRequests

/**
 * A private constructor plus the lazy instance keeps a single receiver, so every caller shares
 * both collections below.
 */
class InstallReceiver private constructor() : BroadcastReceiver() {
    companion object {
        val instance: InstallReceiver by lazy { InstallReceiver() }
    }

    private val pendingPayApps: MutableMap<String, PayApp> = mutableMapOf()
    /**
     * Entries are only ever added, never removed.
     */
    private val installedPackages: MutableSet<String> = mutableSetOf()

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return

        val action = intent.action
        if (Intent.ACTION_PACKAGE_ADDED == action) {
            val packageName = extractPackageName(intent.dataString)
            // Installs of packages never queued through putPendingPayApp are ignored.
            if (packageName != null && pendingPayApps.containsKey(packageName)) {
                // Recorded in AppInstallChecker before installedState is read for the request
                // below.
                AppInstallChecker.addInstalledPackage(packageName)
                val payApp = pendingPayApps.remove(packageName)
                installedPackages.add(packageName)

                payApp?.let {
                    // Errors become a placeholder item, so the bare subscribe never receives
                    // onError.
                    ApiRequests.submitMarketApp(it.id, AppInstallChecker.installedState)
                        .compose(RxSchedulers::applyObservableSchedulers)
                        .onErrorReturnItem(Any())
                        .subscribe()
                }
            }
        }
    }

    // The data string has the form "package:<name>"
    private fun extractPackageName(dataString: String?): String? {
        if (dataString == null) return null
        // For "package:com.example.app" the split gives ["package", "com.example.app"] and index 1
        // is returned; a string without a colon yields null.
        val parts = dataString.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return if (parts.size >= 2) parts[1] else null
    }

    fun putPendingPayApp(packageName: String, payApp: PayApp) {
        pendingPayApps[packageName] = payApp
    }

    fun isInstalled(packageName: String): Boolean {
        return installedPackages.contains(packageName)
    }

    fun register(context: Context) {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            // Removed and replaced broadcasts are also delivered, but onReceive only acts on
            // added.
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addAction(Intent.ACTION_PACKAGE_REPLACED)
            addDataScheme("package")
        }
        context.registerReceiver(this, filter)
    }
}
