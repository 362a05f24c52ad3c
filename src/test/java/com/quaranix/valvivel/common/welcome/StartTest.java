/*
 * Drives the app's launch under Robolectric against a local AppServer that is started before each
 * test and stopped after it. The tests check the splash's status text and its retry dialog when no
 * server answers, and the hand-off from the splash to XHomeActivity with the start info stored.
 * They also check how Home reacts to error codes the server is told to return. Each test builds
 * its activities directly and then polls through waitFor, because replies arrive on other threads
 * and only land once the main looper runs.
 */
package com.quaranix.valvivel.common.welcome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as a user meets it: the launcher's splash, the way into Home against the
 * app-server stand-in, the Mine tab, and the handling of server error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
        // NetConfig's base URL is set through a static method, so clearing it keeps the value from
        // carrying into the next test.
        NetConfig.setBaseUrl(null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds of real time. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not looper time; each pass idles 100 ms of looper time
        // and sleeps 20 ms of real time, so a condition that never holds fails after at most about
        // 500 passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was ever created and when the latest one is dismissed,
        // so waits keep polling until a dialog is actually up.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }

    @Test
    public void withNoServerTheSplashEndsInItsRetryDialog() throws Exception {
        // Stopping the server before the splash is built makes its config request fail, which must
        // end in the retry prompt rather than in Home.
        server.stop();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView status = welcome.findViewById(R.id.tv_status);
        // Read right after setup, before any looper idling, so this is the text shown while the
        // request is still pending.
        assertEquals("正在获取应用配置...", String.valueOf(status.getText()));
        waitFor(() -> "初始应用时失败，是否重试？".equals(latestDialogText()));
    }

    @Test
    public void theSplashGetsTheStartInfoAndOpensHomeWhereMineShowsTheGuest() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash starts Home only once start-up has finished, so the first started intent
        // marks that point.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(XHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("搜索书名、作者", AppPrefs.getStartInfo().getSearchTips());
        // containsAll ignores order and repeats; the server only has to have seen both calls at
        // least once.
        assertTrue(server.calls().containsAll(Arrays.asList("start", "source::query:updated")));

        // Home is built from the splash's own intent so it receives whatever extras the splash
        // attached.
        XHomeActivity home = Robolectric.buildActivity(XHomeActivity.class, next).setup().get();
        ((android.widget.TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
        // The name view sits on the tab selected above and is filled later, so it may be missing
        // or still empty on the first passes.
        waitFor(() -> {
            TextView name = home.findViewById(R.id.tv_to_login);
            return name != null && "游客".equals(String.valueOf(name.getText()));
        });
    }

    @Test
    public void serverErrorCodesReachTheirHandling() throws Exception {
        // The failure is registered before Home is built so that the very first profile request
        // already gets the NEED_LOGIN code.
        server.fail("user::profile", NetConfig.ERROR_CODE.NEED_LOGIN.code);
        XHomeActivity home = Robolectric.buildActivity(XHomeActivity.class).setup().get();
        ((android.widget.TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
        waitFor(() -> "请登录后操作".equals(latestDialogText()));

        // Not started: back through Home to the splash.
        server.fail("conversation::status", NetConfig.ERROR_CODE.NOT_START.code);
        // Both endpoints fail with NOT_START, so either of them can trigger the hand-off when the
        // tab is re-selected below.
        server.fail("user::profile", NetConfig.ERROR_CODE.NOT_START.code);
        ((android.widget.TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(0);
        ((android.widget.TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
        // Switching away and back re-selects the tab, so its requests run again and meet the new
        // failures.
        waitFor(() -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && next.getIntExtra("key_action", 0) == 3;
        });
        // Home is expected to finish itself while it hands off to the splash.
        assertTrue(home.isFinishing());
    }
}
