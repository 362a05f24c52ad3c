package com.e.analytics;

import android.app.Activity;
import android.os.Looper;

import com.quaranix.valvivel.data.chat.ChatRepository;
import com.telrazo.bookshelf.ForegroundTracker;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Analytics as MApplication sets it up: events and crashes stored in statistics.db and uploaded to
 * the app server (report::event, report::exception), and the foreground tracking that feeds it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private AppServer server;

    /** The server's calls, for the timeout message. */
    private static class AppServerCalls {
        static AppServer last;
    }

    @Before
    public void startServer() throws Exception {
        server = new AppServer().start();
        AppServerCalls.last = server;
        // Robolectric quits background loopers after each test: the engine's thread is made again
        for (int i = 0; i < 30 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> "EventEngine".equals(t.getName()) && t.getState() != Thread.State.WAITING); i++) {
            Thread.sleep(10);
        }
        EventEngine.getInstance().start();
        // The store outlives each test's files (EventStore keeps its first path): start it empty
        EventStore.deleteRange(1, 0, Integer.MAX_VALUE);
        EventStore.deleteRange(2, 0, Integer.MAX_VALUE);
    }

    @After
    public void stopServer() {
        Statistics.setUploadEnabled(false);
        server.stop();
        NetConfig.setBaseUrl(null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out " + AppServerCalls.last.calls() + " events " + EventStore.query(1).size()
                    + " crashes " + EventStore.query(2).size(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static boolean hasEvent(String id) {
        for (EventStore.EventRow row : EventStore.query(1)) if (id.equals(row.eventId)) return true;
        return false;
    }

    @Test
    public void aRecordedEventIsStoredThenUploadedTenSecondsLaterAndRemoved() throws Exception {
        Statistics.recordEventWithTime(null, "first_start_cost", null, 1700000000L, 4);
        waitFor(() -> hasEvent("first_start_cost"));
        // Uploads are off until the start info turns them on: the event stays
        Statistics.uploadNow();
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertFalse(server.calls().contains("report::event"));
        assertTrue(hasEvent("first_start_cost"));

        Statistics.setUploadEnabled(true);
        Statistics.recordEventValue(null, "home_tab_tag", "find");
        waitFor(() -> server.calls().contains("report::event") && EventStore.query(1).isEmpty());
        // The server keeps the batch's records
        assertTrue(server.reports("report::event").toString().contains("\"eventId\":\"home_tab_tag\""));
    }

    @Test
    public void anUncaughtExceptionIsStoredPassedOnAndUploadedWithoutTouchingEvents() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        RuntimeException crash = new IllegalStateException("boom");
        new CrashHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, passedOn.get(0));
        assertEquals(1, EventStore.query(2).size());
        assertTrue(EventStore.query(2).get(0).stackTrace.contains("boom"));

        Statistics.setUploadEnabled(true);
        Statistics.uploadNow();
        waitFor(() -> server.calls().contains("report::exception") && EventStore.query(2).isEmpty());
        assertEquals(1, server.reports("report::exception").size());
        assertTrue(server.reports("report::exception").get(0).getAsJsonObject().get("stackTrace").getAsString().contains("boom"));
    }

    @Test
    public void foregroundTimeAddsUpAndTheBackgroundSendsAppTimeAndStopsTheChatSync() throws Exception {
        ForegroundTracker tracker = ForegroundTracker.getInstance();
        long before = tracker.getTotalForegroundTime();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ChatRepository.getInstance().isSyncing());
        Thread.sleep(300);
        // A switch to a second page inside 500 ms keeps the app in the foreground
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(200);
        assertTrue(ChatRepository.getInstance().isSyncing());
        second.pause();
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertFalse(ChatRepository.getInstance().isSyncing());
        long total = tracker.getTotalForegroundTime() - before;
        // Real time (the tracker reads the wall clock): one session of about 0.5 s over both pages
        assertTrue("total " + total, total >= 500 && total < 3000);
        waitFor(() -> hasEvent("app_time"));

        second.resume();
        assertTrue(ChatRepository.getInstance().isSyncing());
    }
}
