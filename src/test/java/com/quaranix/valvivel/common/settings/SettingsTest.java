/*
 * Robolectric tests that drive the settings screen reached from the home screen's Mine tab, and
 * the screens it opens, against a local AppServer started before each test and stopped after it.
 * Each test builds activities with Robolectric, follows the intents they start through next(), and
 * checks preference summaries, dialogs, toasts and the values kept in AppPrefs. Network answers
 * arrive off the main thread, so waitFor polls a condition while advancing the main looper. The
 * static user info and base URL are reset in setup and teardown because they outlive any one
 * activity.
 */
package com.quaranix.valvivel.common.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.common.aboutUs.XAboutUsActivity;
import com.quaranix.valvivel.common.classifysort.ClassificationManager;
import com.quaranix.valvivel.common.classifysort.ClassificationSortActivity;
import com.quaranix.valvivel.common.editSensitiveWord.SensitiveWordFilter;
import com.quaranix.valvivel.common.editSensitiveWord.XEditSensitiveWordActivity;
import com.quaranix.valvivel.common.notice.XNoticeActivity;
import com.quaranix.valvivel.common.theme.XThemeActivity;
import com.quaranix.valvivel.data.bean.Classification;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.telrazo.bookshelf.MApplication;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen from the Mine tab and what it leads to: shelf order, auto refresh (a VIP
 * gate), clear cache, about, theme, sensitive words, classification order; and the notices.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Answers the app's requests during one test; stopServer stops it.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // Drops a user left signed in by an earlier test before the start info below is requested.
        AppPrefs.userInfo = null;
        // Started before the start-info request on the next lines, which blocks until this server
        // answers.
        server = new AppServer().start();
        // The start info the splash fetches (its feature switches drive the settings).
        AppPrefs.setStartInfo(ApiRequests.getStart().blockingFirst());
    }

    @After
    public void stopServer() {
        server.stop();
        // The base URL is static, so it is cleared here for the next test.
        NetConfig.setBaseUrl(null);
    }

    /**
     * Polls up to 10 s of wall time: each round advances the main looper's clock by 100 ms, then
     * sleeps 20 ms of real time so that background threads can post their results.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Reached only while the condition is still false, so a condition that turns true on
            // the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Takes the oldest started intent not yet consumed from `from`, asserts that it targets
     * `type`, and builds that activity through setup(). When nothing was started the intent is
     * null and the next line throws NullPointerException.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Home -> Mine -> the given row. */
    private static XHomeActivity mineClick(int id) {
        // Tab index 3 is the Mine tab, per the comment above.
        XHomeActivity home = Robolectric.buildActivity(XHomeActivity.class).setup().get();
        ((TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
        // Runs the work the tab switch posted, so the Mine rows exist before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Discards every intent home started while being set up, so next() afterwards gets the one
        // from this click.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(id).performClick();
        return home;
    }

    private static PreferenceFragmentCompat prefs(FragmentActivity settings) {
        // The preference fragment is the one in the container view, not one found by tag.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Preference pref(FragmentActivity settings, int key) {
        // Preference keys are string resources, so they are resolved to the text the fragment
        // stores as the key.
        return prefs(settings).findPreference(settings.getString(key));
    }

    private static XSettingsActivity settings() {
        return next(mineClick(R.id.tv_setting), XSettingsActivity.class);
    }

    private static void confirmInput(String text) {
        // Works on the most recent dialog, so the row that opens the input must have been clicked
        // just before.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input's id is not used: the first EditText found depth-first is taken.
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through a message
    }

    /**
     * Depth-first in child order, returning the first EditText it meets, or null if the tree holds
     * none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static int toolbarColor(Activity a) {
        // Assumes the toolbar background is a plain ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    @Test
    public void settingsFromMineShelfOrderAutoRefreshCacheAndAbout() throws Exception {
        XSettingsActivity settings = settings();
        ListPreference shelf = (ListPreference) pref(settings, R.string.shelf_sort);
        // The summary shows the current entry of the list.
        assertEquals("全部书籍（含浏览过的）", String.valueOf(shelf.getSummary()));
        // callChangeListener only runs the listener; the new summary below comes from the app's
        // listener, not from a stored value.
        shelf.callChangeListener("1");
        assertEquals("仅收藏的书籍", String.valueOf(shelf.getSummary()));

        // Auto refresh needs downloads, which the start info keeps for VIPs: the switch stays off.
        SwitchPreference refresh = (SwitchPreference) pref(settings, R.string.pk_auto_refresh);
        refresh.performClick();
        // A dialog is shown instead of the switch turning on.
        assertFalse(refresh.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        pref(settings, R.string.pk_show_customservice_icon).performClick();
        ArrayList<View> icons = new ArrayList<>();
        // Counts views whose content description is the custom service text; exactly one must
        // appear once the preference is clicked.
        settings.getWindow().getDecorView().findViewsWithText(icons, settings.getString(R.string.custom_service),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, icons.size());

        pref(settings, R.string.app_cache).performClick();
        // Clearing the cache reports its end with a toast.
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

        pref(settings, R.string.about_us).performClick();
        XAboutUsActivity about = next(settings, XAboutUsActivity.class);
        // The about screen formats the version name into its version text.
        assertEquals(about.getString(R.string.about_us_version, MApplication.getVersionName()),
                String.valueOf(((TextView) about.findViewById(R.id.tv_version)).getText()));
    }

    @Test
    public void aPickedThemeIsSavedAndTakenByTheScreens() throws Exception {
        XSettingsActivity settings = settings();
        pref(settings, R.string.pk_theme).performClick();
        XThemeActivity theme = next(settings, XThemeActivity.class);
        RecyclerView list = theme.findViewById(R.id.recyclerview);
        // Entry 3 of the theme colour array is read first, because the click on adapter position 3
        // is expected to pick that same entry.
        int red = theme.getResources().getIntArray(R.array.theme_color_array)[3];
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The colour is saved for the whole app, not only applied to this screen.
        assertEquals(red, MApplication.getThemeColor(theme));
        assertEquals(red, toolbarColor(theme));
        // A newly built settings screen takes the saved colour in its own toolbar.
        assertEquals(red, toolbarColor(Robolectric.buildActivity(XSettingsActivity.class).setup().get()));
    }

    @Test
    public void sensitiveWordsAddDeleteAndFilter() throws Exception {
        XSettingsActivity settings = settings();
        Preference entry = pref(settings, R.string.pk_setting_sensitive_word);
        entry.callChangeListener(true); // the entry's switch: filtering on
        entry.performClick();
        XEditSensitiveWordActivity words = next(settings, XEditSensitiveWordActivity.class);
        // Built before any word is added; the checks below show it still sees words added and
        // deleted after its creation.
        SensitiveWordFilter filter = new SensitiveWordFilter(words);

        words.findViewById(R.id.add).performClick();
        // A one-character word is refused with the same failure toast as a duplicate.
        confirmInput("恐");
        assertEquals("添加失败，可能已有该敏感词", ShadowToast.getTextOfLatestToast());
        words.findViewById(R.id.add).performClick();
        confirmInput("恐怖");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Only the added word is stored in the user's list.
        assertEquals(List.of("恐怖"), AppPrefs.getUserSensitiveWords());
        assertFalse(filter.isAllowed("恐怖故事集"));

        RecyclerView list = words.findViewById(R.id.rv_list);
        // Forces a layout pass so row 0 has a view holder; without one,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        // Deleting the row removes the word from the saved list at once.
        assertTrue(AppPrefs.getUserSensitiveWords().isEmpty());
        assertTrue(filter.isAllowed("恐怖故事集"));
    }

    @Test
    public void classificationOrderDragAndSwipeAreSavedOnLeavingAndTheTabsFollow() throws Exception {
        // This home is built first and left on the Find tab, whose pager later has to show the new
        // classification order.
        XHomeActivity home = Robolectric.buildActivity(XHomeActivity.class).setup().get();
        ((TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(1); // the Find tab
        shadowOf(Looper.getMainLooper()).idle();
        XSettingsActivity settings = settings();
        pref(settings, R.string.pk_sort).performClick();
        // The intent is built by hand rather than through next() so that the controller is kept
        // and the activity can be paused.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<ClassificationSortActivity> controller =
                Robolectric.buildActivity(ClassificationSortActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_list);
        // The order before any change, kept to work out the expected order.
        List<String> before = types(ClassificationManager.getClassifications());
        // What ItemTouchHelper calls on a drag of row 0 onto row 1 and a swipe of row 2.
        androidx.recyclerview.widget.ItemTouchHelper.Callback callback =
                new com.quaranix.valvivel.common.classifysort.SortItemTouchCallback(
                        (ClassificationSortActivity.SortAdapter) list.getAdapter());
        // Swaps rows 0 and 1; row 2 keeps its position, so the swipe on the next line removes the
        // third item of the original list.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        callback.onSwiped(list.findViewHolderForAdapterPosition(2), androidx.recyclerview.widget.ItemTouchHelper.START);
        assertEquals(before, types(ClassificationManager.getClassifications())); // nothing saved yet
        // Leaving the screen (onPause) is what saves the order.
        controller.pause();
        // Expected order: swap the first two and drop the third, for example [a, b, c, d] becomes
        // [b, a, d].
        List<String> expected = new ArrayList<>(before);
        expected.set(0, before.get(1));
        expected.set(1, before.get(0));
        expected.remove(2);
        assertEquals(expected, types(ClassificationManager.getClassifications()));
        List<String> names = new ArrayList<>();
        // Tab titles are classification names, not book types, so names are collected in the saved
        // order.
        for (Classification c : ClassificationManager.getClassifications()) names.add(c.getName());
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.tab_vp);
        // The Find tab's pager is rebuilt asynchronously; the wait ends once its titles match the
        // saved names in order.
        waitFor(() -> pager.getAdapter() != null && names.equals(titles(pager)));
    }

    private static List<String> titles(androidx.viewpager.widget.ViewPager pager) {
        List<String> out = new ArrayList<>();
        // String.valueOf turns a missing title into "null", so it fails the comparison instead of
        // throwing.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) out.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        return out;
    }

    private static List<String> types(List<Classification> list) {
        List<String> out = new ArrayList<>();
        for (Classification c : list) out.add(c.getBookType());
        return out;
    }

    @Test
    public void noticesFromMineArePagedWithTheFixedOnesFirst() throws Exception {
        // Mine's notice row opens the notices screen.
        XNoticeActivity notices = next(mineClick(R.id.tv_notice), XNoticeActivity.class);
        waitFor(() -> {
            RecyclerView list = notices.findViewById(R.id.rv_list);
            // The list is null until the layout is inflated, and the first page holds 20 notices.
            return list != null && list.getAdapter().getItemCount() == 20;
        });
        RecyclerView list = notices.findViewById(R.id.rv_list);
        // Row 0 must show the time of the notice expected first, as the test name states that
        // fixed notices come first.
        assertEquals("2026/01/04", String.valueOf(((TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.time)).getText()));
        // Scrolling to the last row of the first page triggers loading more; 23 rows means a
        // second page of 3.
        list.smoothScrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 23);
    }
}
