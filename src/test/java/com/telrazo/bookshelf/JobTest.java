package com.telrazo.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.common.welcome.WelcomeActivity;
import com.quaranix.valvivel.home.XHomeActivity;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the reading, player and download tests: the servers, the looper, views found by text. */
public abstract class JobTest {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
        NetConfig.setBaseUrl(null);
    }

    /** Restarts the app server on a copy of its data, which the test then changes. */
    protected Path ownData() throws Exception {
        if (server != null) server.stop();
        Path dir = Files.createTempDirectory("data");
        for (File f : new File("stubs/server/data").listFiles()) Files.copy(f.toPath(), dir.resolve(f.getName()));
        server = new AppServer(dir).start();
        return dir;
    }

    /** Runs the main looper until the condition holds, for at most fifteen seconds of real time. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end && current != null) dump(current.getWindow().getDecorView());
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The screen opened last (its visible texts are printed when a wait times out). */
    protected static Activity current;
    /** The controller of the activity that next opened last, to take it through its lifecycle. */
    protected static ActivityController<?> controller;

    private static void dump(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println("text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
    }

    protected static View findText(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView
                && String.valueOf(((TextView) v).getText()).contains(text)) return v;
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The n-th (from 0) visible view showing the text. */
    protected static View findNth(View v, String text, int[] n) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).equals(text) && n[0]-- == 0) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findNth(((ViewGroup) v).getChildAt(i), text, n);
                if (f != null) return f;
            }
        }
        return null;
    }

    protected static View findText(Activity a, String text) {
        return findText(a.getWindow().getDecorView(), text);
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    protected static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** Clicks the view under root showing the text, or its nearest clickable parent. */
    protected static void click(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Home on the given tab, reached through the splash (which fetches the sources). */
    protected static XHomeActivity home(int tab) throws Exception {
        XHomeActivity home = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        ((TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(tab);
        return home;
    }

    /** Home -> Recommend -> the tab of a type (null: the first) -> the book: the screen it opens. */
    protected static <T extends Activity> T fromRecommend(String tab, String book) throws Exception {
        XHomeActivity home = home(0);
        if (tab != null) {
            waitFor(() -> findText(home, tab) != null);
            click(home, tab);
        }
        waitFor(() -> findText(home, book) != null);
        click(home, book);
        return next(home);
    }

    /** The last shown dialog still showing the text, or null. */
    protected static android.app.Dialog dialog(String text) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog d = shown.get(i);
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null && String.valueOf(message.getText()).contains(text)) return d;
        }
        return null;
    }

    /** Opens the activity that from started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        controller = opened;
        current = opened.get();
        return opened.get();
    }
}
