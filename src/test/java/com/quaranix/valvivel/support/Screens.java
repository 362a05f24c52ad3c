package com.quaranix.valvivel.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.quaranix.valvivel.common.welcome.WelcomeActivity;
import com.quaranix.valvivel.home.XHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screens' tests and the start command share: waiting on the main looper, finding shown text, the way into Home, Home's real tabs. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds, for at most fifteen seconds of real time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The shown view under root whose text is the given text (or starts with it), or null. */
    public static View find(View root, String text) {
        if (root == null || !root.isShown()) return null;
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).startsWith(text)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the text shows on the activity's screen and gives its view. */
    public static View waitForText(Activity activity, String text) throws InterruptedException {
        waitFor(() -> find(activity, text) != null);
        return find(activity, text);
    }

    /** The launcher's splash (which syncs the sources) and then Home, as a user starts the app. */
    public static XHomeActivity startHome() throws InterruptedException {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(XHomeActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
    }

    /** Opens the activity that the given one started (as the user's tap leads there). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Robolectric's shadows of TabHost and its TabSpec keep the tab indicators out of the tab strip
     * (TabWidget) that Home puts the unread badge on; with these TabHost's own code runs.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
