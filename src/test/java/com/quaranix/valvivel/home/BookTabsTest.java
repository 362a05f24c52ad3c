/*
 * Walks Home's Recommend and Find tabs and the book-source screen against an AppServer's books,
 * using the shared Screens helpers to start from the splash, wait for text and open the next
 * activity. Before each test, FindKindCache's static instance is cleared by reflection so that
 * kinds cached from another test's site are not reused. Pinning is observed through the fixed time
 * that the database holds for the /text/ source. The hot-list test rewrites the stored start info
 * and fills the tag cache with unreadable entries before Home is built.
 */
package com.quaranix.valvivel.home;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;


import com.feijinetwork.xiaoshuo.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaranix.valvivel.common.classifysort.ClassificationManager;
import com.quaranix.valvivel.common.source.XBookSourceActivity;
import com.quaranix.valvivel.common.welcome.WelcomeActivity;
import com.quaranix.valvivel.data.bean.Classification;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.data.find.FindKindCache;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.help.cache.CacheManager;
import com.quaranix.valvivel.utils.AppPrefs;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quaranix.valvivel.support.Screens.find;
import static com.quaranix.valvivel.support.Screens.next;
import static com.quaranix.valvivel.support.Screens.startHome;
import static com.quaranix.valvivel.support.Screens.waitFor;
import static com.quaranix.valvivel.support.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's Recommend and Find tabs, the hot-read list and the book-source screen, against the
 * stand-in site's books: find pages per source, kinds as tabs, pinning, the server's hot list.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTabsTest {
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // The kinds cache lives for the process: drop the one an earlier test's site filled.
        java.lang.reflect.Field kinds = FindKindCache.class.getDeclaredField("instance");
        kinds.setAccessible(true);
        // The receiver is null because the field is static; clearing it forces the cache to be
        // rebuilt from the new site.
        kinds.set(null, null);
        server = new AppServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
        NetConfig.setBaseUrl(null);
    }

    private static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    private long fixedTime() {
        BookSourceBean text = BookSourceManager.getBookSourceByUrl(server.site().baseUrl() + "/text/");
        // A source with no state object counts as unpinned (0); a positive fixed time means
        // pinned.
        return text.getSourceBeanState() == null ? 0 : text.getSourceBeanState().getFixedTime();
    }

    @Test
    public void recommendShowsTheFindPageBooksUnderTheirSourceHeaderAndByAPickedKind() throws Exception {
        XHomeActivity home = startHome();
        waitForText(home, "山海行记");
        // The header may exist only once the list is bound, so it gets its own wait before being
        // read.
        waitFor(() -> home.findViewById(R.id.tv_source_name) != null);
        android.widget.TextView header = home.findViewById(R.id.tv_source_name);
        assertEquals("精选", String.valueOf(header.getText()));
        header.performClick();
        // next asserts that the started intent targets XBookSourceActivity before building it.
        XBookSourceActivity source = next(home, XBookSourceActivity.class);
        waitForText(source, "山海行记");

        // Picking the kind chip "新书" (the second name of the kinds "最新:新书") lists the books of that kind from the sources.
        waitFor(() -> find(home.findViewById(R.id.rv_kind_list), "新书") != null);
        clickable(find(home.findViewById(R.id.rv_kind_list), "新书")).performClick();
        waitForText(home, "城南旧事录");
        // The earlier book disappearing shows that the list was replaced rather than appended to.
        waitFor(() -> find(home, "山海行记") == null);
    }

    @Test
    public void findListsTheKindsOfASourceAndItsScreenPagesAKindAndPins() throws Exception {
        XHomeActivity home = startHome();
        ((TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(1);
        // Tab 1 is selected first; the kind label's clickable ancestor takes the tap.
        clickable(waitForText(home, "最新")).performClick();
        XBookSourceActivity source = next(home, XBookSourceActivity.class);
        waitForText(source, "城南旧事录");
        // Only books of the picked kind show, so the other site book is absent.
        assertTrue(find(source, "山海行记") == null);

        source.findViewById(R.id.tv_to_top).performClick();
        // Both pin and unpin are checked by polling the stored fixed time; the second click
        // returns it to 0.
        waitFor(() -> fixedTime() > 0);
        source.findViewById(R.id.tv_to_top).performClick();
        waitFor(() -> fixedTime() == 0);
    }

    @Test
    public void theHotListShowsTheServersHotReadsOfATypeAndFiltersByTag() throws Exception {
        // The start info gives the Find tab the hot-read page; Home's tab manager builds it there.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        // Round-tripping through Gson's tree adds the one tabPages field and leaves the rest of
        // the start info unchanged.
        JsonObject start = new Gson().toJsonTree(AppPrefs.getStartInfo()).getAsJsonObject();
        start.add("tabPages", JsonParser.parseString("{\"find\": \"hot\"}"));
        AppPrefs.setStartInfo(new Gson().fromJson(start, Start.class));
        // A cached tag list that no longer reads as one: the tags are asked of the server instead.
        for (Classification c : ClassificationManager.getClassifications()) {
            // The key is content::tag followed by the book type, e.g. a type of 1 gives
            // content::tag1.
            CacheManager.getInstance().put("content::tag" + c.getBookType(), "not a list");
        }
        XHomeActivity home = Robolectric.buildActivity(XHomeActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        ((TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(1);
        waitForText(home, "城南旧事录");
        clickable(waitForText(home, "都市")).performClick();
        // The search is limited to realtabcontent so that text on other tabs cannot match; the tag
        // filter drops one book and keeps the other.
        waitFor(() -> find(home.findViewById(R.id.realtabcontent), "山海行记") == null);
        assertEquals(true, find(home.findViewById(R.id.realtabcontent), "城南旧事录") != null);
        // A tag request reaching the server shows that the unreadable cache entry was not used.
        assertTrue(server.calls().contains("content::tag"));
    }
}
