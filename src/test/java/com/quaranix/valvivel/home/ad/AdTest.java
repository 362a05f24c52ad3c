package com.quaranix.valvivel.home.ad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.tabs.TabLayout;
import com.quaranix.valvivel.home.ad.detail.XAdDetailActivity;
import com.quaranix.valvivel.home.XHomeActivity;
import com.telrazo.bookshelf.ForegroundTracker;
import com.telrazo.bookshelf.JobTest;
import com.telrazo.bookshelf.help.UpdateChecker;
import com.telrazo.bookshelf.service.ApkDownloadService2;
import com.telrazo.bookshelf.widget.AdView;

import me.bakumon.library.view.BulletinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad tabs, a category's ads and an ad's detail, and Home's ad bulletin, against the app-server stand-in's ads.json. */
@RunWith(RobolectricTestRunner.class)
public class AdTest extends JobTest {
    /** The first view of the type under the view. */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    /** The first shown RecyclerView under the view. */
    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    private static int count(View root) {
        RecyclerView r = list(root);
        return r == null || r.getAdapter() == null ? -1 : r.getAdapter().getItemCount();
    }

    @Test
    public void theTabsListTheAdsAndADetailReportsItsViewAndDownload() throws Exception {
        // The start info gives the Find tab the ad tabs
        java.nio.file.Path start = ownData().resolve("start.json");
        Files.writeString(start, Files.readString(start).replaceFirst("\\{", "{\"tabPages\": {\"find\": \"ad\"},"));
        XHomeActivity home = home(1);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("find") instanceof XAdFragment);
        View root = home.getSupportFragmentManager().findFragmentByTag("find").getView();
        TabLayout tabs = root.findViewById(R.id.tab_tl_indicator);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("全部", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("工具", String.valueOf(tabs.getTabAt(2).getText()));
        // "All" lists every ad; a tap on one opens its detail
        waitFor(() -> count(root) == 3);
        RecyclerView ads = list(root);
        ads.measure(1080, 1920);
        ads.layout(0, 0, 1080, 1920);
        ads.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(XAdDetailActivity.class.getName(), next.getComponent().getClassName());

        XAdDetailActivity detail = Robolectric.buildActivity(XAdDetailActivity.class, next).setup().get();
        View content = detail.getWindow().getDecorView();
        waitFor(() -> count(content) == 4);
        assertEquals("书友读书", String.valueOf(((TextView) detail.findViewById(R.id.tv_ad_title)).getText()));
        waitFor(() -> server.calls().contains("ad::event:submit"));
        RecyclerView blocks = list(content);
        blocks.measure(1080, 1920);
        blocks.layout(0, 0, 1080, 1920);
        // The apk material's download button reports "startDownload" and opens its URL in another app
        blocks.getChildAt(2).findViewById(R.id.bt_download).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:1/ad/reader.apk", String.valueOf(open.getData()));
        waitFor(() -> Collections.frequency(server.calls(), "ad::event:submit") == 2);
    }

    @Test
    public void homesBulletinShowsAfterEnoughForegroundTimeFlipsAndAClickDownloadsTheApp() throws Exception {
        // A new user: slot "home" wants 30 minutes in the foreground
        AdView first = find(home(0).getWindow().getDecorView(), AdView.class);
        waitFor(() -> first.getVisibility() == View.GONE);
        // Thirty minutes in the foreground before now (the tracker's stored total)
        SharedPreferences time = ReflectionHelpers.callInstanceMethod(ForegroundTracker.getInstance(), "getPrefs");
        time.edit().putLong("time", 30 * 60_000L).commit();

        XHomeActivity home = home(0);
        BulletinView bulletin = find(home.getWindow().getDecorView(), BulletinView.class);
        waitFor(() -> bulletin.getChildCount() == 2);
        assertTrue(bulletin.isShown());
        // Robolectric leaves the window GONE; the system tells the views once it shows
        home.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        waitFor(() -> bulletin.getDisplayedChild() == 1);
        shadowOf(home).clearStartedServices();
        bulletin.getCurrentView().performClick();
        Intent download = shadowOf(home).getNextStartedService();
        assertEquals(ApkDownloadService2.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/ad/scanner.apk", download.getStringExtra("key_download_url"));
        assertEquals(1, bulletin.getChildCount());
        assertFalse(bulletin.isFlipping());

        // The other app's APK is here already: a click installs it, and no ad is left to show
        File apk = new File(UpdateChecker.getApkPath("http://127.0.0.1:1/ad/reader.apk".hashCode() + ".apk"));
        Files.write(apk.toPath(), new byte[]{1});
        shadowOf(home).clearNextStartedActivities();
        bulletin.getChildAt(0).performClick(); // (Robolectric's flipper keeps the old index)
        assertEquals("application/vnd.android.package-archive", shadowOf(home).getNextStartedActivity().getType());
        assertEquals(View.GONE, find(home.getWindow().getDecorView(), AdView.class).getVisibility());
    }
}
