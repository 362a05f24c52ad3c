/*
 * Runs one app session driven by system properties. start chooses the first screen, opens it, then
 * splits the steps on commas and runs each in turn. open and the wait, click, type and back steps
 * pump the main looper through run, so background replies land before the views are read. find
 * resolves a step's argument first as a resource id, dialog before activity, then as exact text.
 * report prints the visible view tree, any showing dialog and any queued started intent, then
 * passes the dialog or the activity root to screenshot.
 */
package com.feijinetwork.xiaoshuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaranix.valvivel.support.Screens;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app under Robolectric and walks it as a user would.
 * mvn -q test -Dtest=AppStart [-Dscreen=fully.qualified.Activity] [-Dsteps="wait:3000,click:id,type:id=text,next,back"]
 * [-Dserver=none]. It starts the app-server stand-in (stubs/server) unless server=none. Prints the view tree, any dialog and each activity that the screen starts after every step, and
 * writes target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi", shadows = {Screens.RealTabHost.class, Screens.RealTabSpec.class})
public class AppStart {
    private Activity activity;
    private int shot;

    @Test
    public void start() throws Exception {
        // The AppServer starts before any screen opens, so the first requests already reach it.
        // This method never stops it.
        if (!"none".equals(System.getProperty("server"))) {
            new AppServer().start();
        }
        Intent intent;
        String screen = System.getProperty("screen", "");
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // An empty screen property means the package's launcher intent. Otherwise the named class
        // is started through an explicit intent in this app's package.
        if (screen.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, screen);
        }
        open(intent);
        // Steps default to a single two-second wait, so a bare run opens the first screen, reports
        // it, waits and reports again.
        String steps = System.getProperty("steps", "wait:2000");
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("== " + step);
            // arg is everything after the first colon, so "type:etv=a:b" gives "etv=a:b". Steps
            // without a colon, such as next and back, get an empty arg. A step that matches none
            // of the branches below still reports.
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("wait:")) {
                // A non-numeric wait argument throws NumberFormatException and ends the run.
                run(Long.parseLong(arg));
            } else if (step.startsWith("click:")) {
                View v = find(arg);
                // A tap lands on the nearest clickable view around what it names (a row around its title).
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                run(500);
            } else if (step.startsWith("type:")) {
                // The split is at the first '=' only, so the typed text may contain '='.
                // "type:etv" with no '=' empties the field. find must return an EditText here, or
                // the cast fails.
                String[] kv = arg.split("=", 2);
                ((EditText) find(kv[0])).setText(kv.length > 1 ? kv[1] : "");
                run(200);
            } else if (step.equals("next")) {
                // getNextStartedActivity takes the intent off the queue, unlike the peek in
                // report, so two next steps open two different started activities.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) throw new IllegalStateException("no activity was started");
                open(next);
            } else if (step.equals("back")) {
                // activity still points to the old screen after back, so the report that follows
                // shows it marked "(finishing)" if it closed.
                activity.onBackPressed();
                run(500);
            }
            report();
        }
    }

    private void open(Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // before the first report.
        ActivityController<Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
        activity = c.get();
        System.out.println("== opened " + activity.getClass().getName());
        run(500);
        report();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            // Both kinds of intent built in start carry a component. Its class name is loaded and
            // cast, unchecked, to an Activity class.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Runs the main looper for about ms milliseconds of real time, so background work can post back. */
    private static void run(long ms) {
        // The do-while means even run(0) idles once. Each pass advances the looper clock by 100 ms
        // and sleeps 20 ms of real time, so run(500) moves the looper roughly 2.5 s ahead while
        // background threads get half a real second.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private View find(String idName) {
        // getIdentifier returns 0 for a name with no id resource. Then only the text searches run,
        // so "click:OK" finds a view whose text is exactly OK.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = null;
        // Search order: a showing dialog by id, then the activity by id, then the activity and the
        // dialog by exact text. The first hit wins.
        if (dialog != null && dialog.isShowing() && id != 0) v = dialog.findViewById(id);
        if (v == null && id != 0) v = activity.findViewById(id);
        if (v == null) v = findByText(activity.getWindow().getDecorView(), idName);
        if (v == null && dialog != null) v = findByText(dialog.getWindow().getDecorView(), idName);
        if (v == null) throw new IllegalArgumentException("no view " + idName);
        return v;
    }

    private static View findByText(View v, String text) {
        // Searches depth-first in child order, matching the whole text exactly without checking
        // visibility. It returns the first match, or null when the subtree has none.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findByText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void report() {
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        dump(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        // peek leaves the intent queued, so a later next step can still open it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("started: " + next);
        // The picture is of the dialog alone while one is showing, otherwise of the whole activity
        // window.
        screenshot(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView());
    }

    private static void dump(View v, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // An id without a resource entry makes getResourceEntryName throw. The line is then
            // printed without an id.
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private void screenshot(View root) {
        try {
            // Bitmap.createBitmap rejects a width or height of 0, so a root that has not been laid
            // out gives a 1x1 image instead of an error.
            int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // shot counts every report in the run, so the first one writes screen-1.png. The path
            // is relative to the working directory, and a failed write is caught below and printed
            // rather than failing the test.
            File file = new File("target/screen-" + (++shot) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        } catch (Exception e) {
            System.out.println("screenshot failed: " + e);
        }
    }
}
