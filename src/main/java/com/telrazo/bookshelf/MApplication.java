package com.telrazo.bookshelf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.work.Configuration;

import com.e.analytics.ErrorRecord;
import com.e.analytics.EventEngine;
import com.e.analytics.EventRecord;
import com.e.analytics.Record;
import com.e.analytics.Statistics;
import com.e.analytics.upload.Uploader;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.DebugUtils;
import com.quaranix.valvivel.home.GlobalErrorHandler;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.service.CheckSourceService;
import com.telrazo.bookshelf.service.SourceCacheService;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The application. It holds the app-wide settings (theme colour, night theme) in the default
 * shared preferences, which are also the "config" preferences.
 */
public class MApplication extends Application implements Configuration.Provider {

    private static final String KEY_THEME_COLOR = "themeColor";
    private static final String KEY_NIGHT_THEME = "nightTheme";

    private static MApplication instance;

    public static MApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.context = getApplicationContext();
        AppContext.appContext = AppContext.context;

        // One tree per process: a second plant would print every line twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }

        // Events are stored from now on; uploads start once the server's start info enables them.
        Statistics.init(this, DebugUtils.isDebug());
        EventEngine.getInstance().setUploader(new ServerUploader());

        registerActivityLifecycleCallbacks(ForegroundTracker.getInstance());
        // Server error codes that BaseSubscriber posts on "global_error_code" are handled here.
        GlobalErrorHandler.register(this);
        InstallReceiver.Companion.getInstance().register(this);
        RxBus.get().register(this);

        AppCompatDelegate.setDefaultNightMode(isNightTheme()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * After each source sync: the first sources of each type are searched ahead, and the sources
     * not yet checked are checked.
     */
    @Subscribe(tags = @Tag("source_sync_success"))
    public void onSourcesSynced(Integer changed) {
        try {
            startService(new Intent(this, SourceCacheService.class).setAction("action_cache_source"));
            CheckSourceService.start(this);
        } catch (IllegalStateException e) {
            // Background service starts are not allowed on Android 8+; the next sync caches and
            // checks instead.
            Timber.w(e);
        }
    }

    /**
     * WorkManager starts on demand with this configuration at its first getInstance (there is no
     * startup provider that would start it).
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * The default shared preferences, where the settings screen and the app-wide flags live.
     */
    public static SharedPreferences getConfigPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    /**
     * The saved theme colour, or the app's primary colour until one is chosen.
     */
    public static int getThemeColor(Context context) {
        return getConfigPreferences().getInt(KEY_THEME_COLOR, ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * The theme colour as saved in the given preferences, or the app's primary colour.
     */
    public static int getThemeColor(SharedPreferences preferences) {
        return preferences.getInt(KEY_THEME_COLOR, ContextCompat.getColor(instance, R.color.colorPrimary));
    }

    public static void setThemeColor(Context context, int color) {
        getConfigPreferences().edit().putInt(KEY_THEME_COLOR, color).apply();
    }

    public boolean isNightTheme() {
        return getConfigPreferences().getBoolean(KEY_NIGHT_THEME, false);
    }

    /**
     * Saves the choice and switches every AppCompat screen to it.
     */
    public void setNightTheme(boolean nightTheme) {
        getConfigPreferences().edit().putBoolean(KEY_NIGHT_THEME, nightTheme).apply();
        AppCompatDelegate.setDefaultNightMode(nightTheme
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * The installed build's version code, or -1 if the package cannot be read.
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? -1 : info.versionCode;
    }

    /**
     * The installed build's version name, or "" if the package cannot be read.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.w(e);
            return null;
        }
    }

    /**
     * Sends analytics batches to the app server: count events as "report::event", crashes as
     * "report::exception".
     */
    private static class ServerUploader implements Uploader {

        @Override
        @SuppressWarnings("unchecked")
        public void upload(List<? extends Record> records, UploadCallback callback) {
            Observable<Object> request = records.get(0) instanceof ErrorRecord
                    ? ApiRequests.reportExceptions((List<ErrorRecord>) records)
                    : ApiRequests.reportEvents((List<EventRecord>) records);
            callback.onStart();
            request.subscribeOn(Schedulers.io())
                    .ignoreElements()
                    .subscribe(callback::onSuccess, callback::onError);
        }
    }
}
