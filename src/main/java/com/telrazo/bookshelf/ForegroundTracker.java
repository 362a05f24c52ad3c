/*
 * Decides whether the app is in the foreground from activity lifecycle callbacks, treating a pause
 * with no resume within 500 ms as going to the background. Resume and pause set two flags, and a
 * delayed runnable on a Handler decides the transition. Entering the foreground starts the chat
 * loop. Leaving stops it, queues a sync worker, adds the session length to a total kept in
 * preferences and reports usage statistics. Resume times are kept per activity class so each pause
 * can report how long that page was shown.
 */
package com.telrazo.bookshelf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import logging.core.Logger;

import com.e.analytics.Statistics;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.telrazo.bookshelf.bean.UpdateInfoBean;
import com.telrazo.bookshelf.help.AppContext;
import com.quaranix.valvivel.common.welcome.WelcomeActivity;
import com.quaranix.valvivel.data.chat.ChatRepository;
import com.quaranix.valvivel.work.ChatSyncWorker;

import java.util.HashMap;
import java.util.Map;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ForegroundTracker instance;

    /**
     * resumed marks that the app counts as in the foreground; paused marks that the last callback
     * was a pause; the delayed runnable reads both.
     */
    private boolean resumed = false;
    private boolean paused = true;

    /**
     * Built with no looper argument, so it posts to the looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler();

    Activity currentActivity;

    private Runnable pendingRunnable;

    /**
     * Start of the current foreground session in epoch ms; 0 means no session is being timed.
     */
    private long foregroundStart = 0;

    /**
     * Keyed by simple class name, so two activities of the same class share one entry and a later
     * resume overwrites the earlier time.
     */
    private Map<String, Long> activityStartTimes = new HashMap<>();
    private SharedPreferences prefs;

    public static ForegroundTracker getInstance() {
        if (instance == null) {
            instance = new ForegroundTracker();
        }
        return instance;
    }

    private ForegroundTracker() {
        // Registering with the bus lets the @Subscribe method below receive events.
        RxBus.get().register(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        currentActivity = activity;
        Log.d("Foreground", "TestOnActivityCreated: ");
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        // Only one pending check exists at a time, because a new pause cancels the previous one
        // before posting.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // 暂停 500ms 内没有页面恢复，则视为进入后台
        handler.postDelayed(pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // A resume within the delay removes this runnable, so reaching here with resumed
                // and paused both true means no page came back.
                if (resumed && paused) {
                    resumed = false;
                    onBackground(activity);
                }else if (!paused) {
                    onForeground(activity);
                }

            }
        }, 500);
        String className = activity.getClass().getSimpleName();
        Long startTime = activityStartTimes.get(className);
        // Nothing is reported when the page has no recorded resume time.
        if (startTime == null || startTime <= 0) return;
        long diff = System.currentTimeMillis() - startTime;
        if (diff == 0) return;
        activityStartTimes.remove(className);
        // Times are sent in whole seconds by integer division; for example, a start of 12500 ms
        // and a 2700 ms visit are reported as 12 and 2.
        Statistics.recordEventWithTime(activity, "page_time", className, startTime / 1000L, diff / 1000L);
    }

    private void onForeground(Activity activity){
        Logger.tag("Foreground").log("onForeground: ");
        foregroundStart = System.currentTimeMillis();
        if(!ChatRepository.getInstance().isSyncing() && !(activity instanceof WelcomeActivity)){
            ChatRepository.getInstance().startLoop();
        }
    }

    private void onBackground(Activity activity) {
        Logger.tag("Foreground").log("onBackground: ");
        long duration = System.currentTimeMillis() - foregroundStart;
        // The session length is added to the running total stored under key "time" in the sp_time
        // preferences.
        long time = getPrefs().getLong("time", 0)  + duration;
        getPrefs().edit().putLong("time", time).apply();
        if(ChatRepository.getInstance().isSyncing()){
            ChatRepository.getInstance().stopLoop();
        }
        // A new sync job is queued only when the previous one has finished; otherwise only a log
        // line is written.
        if(ChatSyncWorker.Companion.getWorkState(AppContext.context).isFinished()){
            ChatSyncWorker.Companion.enqueue(AppContext.context);
        }else {
            Logger.tag("ChatRepository").log("WorkInfo is google");
        }

        if(activity!= null && foregroundStart > 0){
            Statistics.recordEventWithTime(activity, "app_time", null, foregroundStart/1000L, duration/1000L);
            // Resetting to 0 stops getTotalForegroundTime from adding this session a second time.
            foregroundStart = 0;
        }
        Statistics.uploadNow();
    }

    private SharedPreferences getPrefs(){
        // Preferences are fetched once from the application instance and then cached.
        if(prefs == null){
            prefs = MApplication.getInstance().getSharedPreferences("sp_time", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    // 接收更新信息事件，目前不做处理
    @Subscribe
    public void onGlobalException(UpdateInfoBean updateInfoBean) {
    }

    public long getTotalForegroundTime() {
        // Example: a stored total of 60000 ms and a session started 5000 ms ago give 65000 ms.
        return getPrefs().getLong("time",0)  + (foregroundStart == 0 ? 0 : System.currentTimeMillis() - foregroundStart);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // Only the first resume after the app counted as backgrounded starts a session; resumes
        // while moving between activities do not.
        if(!resumed){
            onForeground(activity);
        }
        paused = false;
        resumed = true;
        // Cancels the check posted by the preceding pause, so switching activities within 500 ms
        // is not seen as leaving the app.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        activityStartTimes.put(activity.getClass().getSimpleName(), System.currentTimeMillis());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is cleared only when the destroyed activity is the tracked one, so a newer
        // activity's reference survives.
        if (activity == currentActivity) currentActivity = null;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

}
