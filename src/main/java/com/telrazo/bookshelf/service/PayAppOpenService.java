package com.telrazo.bookshelf.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.quaranix.valvivel.common.vip.app.AppInstallChecker;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.telrazo.bookshelf.bean.PayApp;
import com.telrazo.bookshelf.utils.RxSchedulers;

import logging.core.Logger;

/**
 * Times how long a pay app that the paywall opened stays in the foreground, from the system's
 * usage events (the user grants usage access first). Once it has been in front for the app's
 * openMinDuration seconds, appOpened is set, the opening is reported to the server
 * (market::app:submit, "opened") and the service stops. It gives up after ten minutes.
 */
public class PayAppOpenService extends Service {
    private static final String EXTRA_PACKAGE = "packageName";
    private static final String EXTRA_PAY_APP = "payApp";
    private static final long POLL_MS = 1000;
    private static final long GIVE_UP_MS = 10 * 60 * 1000;

    /**
     * True once the last timed app stayed open long enough; the paywall dialog reads and clears it.
     */
    public static volatile boolean appOpened = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String packageName;
    private PayApp payApp;
    private long startedAt;
    private long lastCheck;
    private long foregroundMs;
    private boolean inForeground;

    public static void start(Context context, String packageName, PayApp payApp) {
        Intent intent = new Intent(context, PayAppOpenService.class);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        intent.putExtra(EXTRA_PAY_APP, payApp);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getStringExtra(EXTRA_PACKAGE) == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        handler.removeCallbacksAndMessages(null);
        packageName = intent.getStringExtra(EXTRA_PACKAGE);
        payApp = intent.getParcelableExtra(EXTRA_PAY_APP);
        appOpened = false;
        startedAt = lastCheck = System.currentTimeMillis();
        foregroundMs = 0;
        inForeground = false;
        handler.postDelayed(this::check, POLL_MS);
        return START_NOT_STICKY;
    }

    /**
     * Replays the usage events since the last check: time counts while the app's last event was
     * a move to the foreground.
     */
    private void check() {
        long now = System.currentTimeMillis();
        UsageStatsManager manager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long segmentStart = lastCheck;
        if (manager != null) {
            UsageEvents events = manager.queryEvents(lastCheck, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (!packageName.equals(event.getPackageName())) {
                    continue;
                }
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    inForeground = true;
                    segmentStart = event.getTimeStamp();
                } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                    if (inForeground) {
                        foregroundMs += Math.max(0, event.getTimeStamp() - segmentStart);
                    }
                    inForeground = false;
                }
            }
        }
        if (inForeground) {
            foregroundMs += Math.max(0, now - segmentStart);
        }
        lastCheck = now;
        long required = payApp == null ? 0 : payApp.getOpenMinDuration() * 1000;
        Logger.tag("PayAppOpenService").log("%s in front %d ms of %d", packageName, foregroundMs, required);
        if (payApp != null && foregroundMs >= required) {
            appOpened = true;
            ApiRequests.submitMarketApp(payApp.getId(), AppInstallChecker.openedState)
                    .compose(RxSchedulers::applyObservableSchedulers)
                    .onErrorReturnItem(new Object())
                    .subscribe();
            stopSelf();
        } else if (now - startedAt > GIVE_UP_MS) {
            stopSelf();
        } else {
            handler.postDelayed(this::check, POLL_MS);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
