package com.quaranix.valvivel.home.ad;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.tabs.TabLayout;
import com.quaranix.valvivel.home.ad.detail.XAdDetailActivity;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad tabs, a category's ads and an ad's detail, against the app-server stand-in's ads.json. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
        NetConfig.setBaseUrl(null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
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
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme);
        host.setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new XAdFragment()).commitNow();
        View root = host.get().findViewById(android.R.id.content);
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
        Intent next = shadowOf(host.get()).getNextStartedActivity();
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
}
