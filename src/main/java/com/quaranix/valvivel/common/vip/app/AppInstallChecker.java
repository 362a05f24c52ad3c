/*
 * Tracks which non-system apps are installed and whether a pay-app's APK has already been
 * downloaded, so the VIP dialog can choose between offering an install and offering to open the
 * app. A process-wide static set of package names is filled once from PackageManager and can be
 * extended by callers. Downloaded APKs are found by a file name derived from the app's download
 * URL, and installation goes through UpdateChecker.
 */
package com.quaranix.valvivel.common.vip.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.telrazo.bookshelf.bean.PayApp;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.help.UpdateChecker;
import com.quaranix.valvivel.utils.ImageUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppInstallChecker {
    /**
     * Shared by all callers and never cleared here; an empty set is what triggers the package scan
     * in ensureInstalledLoaded.
     */
    private static Set<String> installedPackages = new HashSet<>();
    public static String downloadedState = "downloaded";
    public static String installedState = "installed";
    public static String openedState = "opened";

    public static boolean isInstalled(PayApp payApp) {
        ensureInstalledLoaded();
        return installedPackages.contains(payApp.getApk().getPackageName());
    }

    /**
     * If this runs before the first scan, the set is no longer empty, so ensureInstalledLoaded
     * will skip the full PackageManager scan.
     */
    public static void addInstalledPackage(String packageName) {
        installedPackages.add(packageName);
    }


    public static boolean hasDownloadedApk(PayApp payApp) {
        File apk = findDownloadedApk(payApp);
        return apk != null;
    }

    public static void installDownloadedApk(PayApp payApp) {
        ensureInstalledLoaded();
        File file = findDownloadedApk(payApp);
        if (file != null) {
            UpdateChecker.installApk(file);
        }
    }

    private static File findDownloadedApk(PayApp payApp) {
        // The file name is the hashCode of the resolved download URL plus ".apk"; for example, a
        // hashCode of -12345 gives "-12345.apk" under UpdateChecker's APK directory.
        String apkPath = UpdateChecker.getApkPath(ImageUtils.resolveUrl(payApp.getDownloadUrl()).hashCode() + ".apk");
        File file = new File(apkPath);
        return file.exists() ? file : null;
    }

    public static void ensureInstalledLoaded() {
        // If the scan finds no qualifying packages, the set stays empty and the device is
        // rescanned on every later call.
        if (installedPackages.isEmpty()) {
            PackageManager manager = AppContext.context.getPackageManager();
            List<PackageInfo> packageInfos = manager.getInstalledPackages(0);

            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo info = packageInfos.get(i);
                // Packages reporting no versionName are skipped entirely.
                if (info.versionName == null) {
                    continue;
                }
                ApplicationInfo applicationInfo = info.applicationInfo;
                // Keeps only apps without FLAG_SYSTEM that have a non-empty package name.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 && !TextUtils.isEmpty(applicationInfo.packageName)) {
                    installedPackages.add(applicationInfo.packageName);
                }
            }
        }
    }
}
