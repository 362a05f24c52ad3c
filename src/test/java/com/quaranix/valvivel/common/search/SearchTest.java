/*
 * Drives the search screens against a fresh AppServer for each test, reaching them from Home's
 * search box, from a source screen, through startSearchWithType, or by launching the search
 * activity over seeded history rows. server.calls() shows which app-server APIs were called, and
 * server.site().requests() shows the paths asked of the book site. Keyword history lives in the
 * app database's KeywordHistoryDao, keyed by the keyword.
 */
package com.quaranix.valvivel.common.search;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.bean.KeywordHistory;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.quaranix.valvivel.support.Screens.find;
import static com.quaranix.valvivel.support.Screens.next;
import static com.quaranix.valvivel.support.Screens.startHome;
import static com.quaranix.valvivel.support.Screens.waitFor;
import static com.quaranix.valvivel.support.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search as a user reaches it from Home's search box: hot keywords, an empty keyword refused, a
 * search over the sources of the stand-in site (merged, filtered, or inside one source), the keyword
 * history kept, deleted and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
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

    /**
     * Climbs from a text view to the nearest ancestor with a click listener, since rows rather
     * than their texts take the taps.
     */
    private static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    @Test
    public void aSearchFromHomeFindsTheSiteBooksAndKeepsTheKeyword() throws Exception {
        XHomeActivity home = startHome();
        waitFor(() -> home.findViewById(R.id.search_placeholder_view) != null);
        home.findViewById(R.id.search_placeholder_view).performClick();
        XSearchActivity search = next(home, XSearchActivity.class);
        // "夏天" is among the hot keywords the server returns, so its showing means they loaded.
        waitForText(search, "夏天");

        EditText input = search.findViewById(R.id.et_input);
        // The IME search action on an empty field is refused with a toast.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容为空", ShadowToast.getTextOfLatestToast());

        input.setText("山海");
        search.findViewById(R.id.tv_search).performClick();
        View book = waitForText(search, "山海行记");
        // The keyword is kept both in the local database and on the server.
        waitFor(() -> DbHelper.getDaoSession().getKeywordHistoryDao().load("山海") != null);
        assertTrue(server.calls().contains("search::history:submit"));

        clickable(book).performClick();
        // Tapping a result must start another screen.
        assertNotNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aSearchFromASourceScreenAsksOnlyThatSource() throws Exception {
        XHomeActivity home = startHome();
        ((android.widget.TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(1);
        clickable(waitForText(home, "小说源")).performClick();
        com.quaranix.valvivel.common.source.XBookSourceActivity source = next(home, com.quaranix.valvivel.common.source.XBookSourceActivity.class);
        source.findViewById(R.id.et_input).performClick();
        XSearchActivity search = next(source, XSearchActivity.class);
        // The hint shows that the search is scoped to the source it came from.
        assertEquals("搜索当前源内容", String.valueOf(((EditText) search.findViewById(R.id.et_input)).getHint()));
        ((EditText) search.findViewById(R.id.et_input)).setText("城南");
        search.findViewById(R.id.tv_search).performClick();
        waitForText(search, "城南旧事录");
        // Each site request with "/search?" must lie under /text/, so only that source was
        // searched; a failure names the offending path.
        for (String asked : server.site().requests()) assertTrue(asked, !asked.contains("/search?") || asked.startsWith("/text/"));
    }

    @Test
    public void sameNameAndAuthorResultsMergeAndSensitiveNamesAreFilteredOnceChosen() throws Exception {
        XHomeActivity home = startHome();
        // The sensitive-word list must load before the filter is turned on, or there is nothing to
        // filter by.
        waitFor(() -> server.calls().contains("badword::query"));
        AppPrefs.setSensitiveEnabled(true);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // A JSON round trip gives a separate bean, so editing the copy leaves the saved /web/
        // source as it was.
        BookSourceBean copy = gson.fromJson(gson.toJson(BookSourceManager.getBookSourceByUrl(server.site().baseUrl() + "/web/")), BookSourceBean.class);
        // The "#copy" suffix gives a new source URL, so the copy is saved as a second source over
        // the same pages.
        copy.setBookSourceUrl(server.site().baseUrl() + "/web/#copy");
        copy.setBookSourceName("网页源二");
        BookSourceManager.saveBookSource(copy);

        XSearchActivity.startSearchWithType(home, "周末", "WEB");
        XSearchActivity search = next(home, XSearchActivity.class);
        // Both sources answer, and same-name, same-author books merge into one row, while "周末赌博记"
        // is filtered out.
        waitForText(search, "共2个源");
        assertNotNull(find(search, "周末去哪儿"));
        assertNull(find(search, "周末赌博记"));

        // A book named as the keyword but by another author gets a row of its own.
        copy.setRuleSearchAuthor("span.a<js>'另' + result</js>");
        // The copy's author rule now puts "另" before each author, so the same book from two
        // sources no longer merges and shows two author lines.
        BookSourceManager.saveBookSource(copy);
        XSearchActivity.startSearchWithType(home, "周末去哪儿", "WEB");
        XSearchActivity again = next(home, XSearchActivity.class);
        waitFor(() -> find(again, "作者:  编辑丙") != null && find(again, "作者:  另编辑丙") != null);
    }

    @Test
    public void aHistoryKeywordCanBeDeletedAndAllCleared() throws Exception {
        // History is seeded straight into the database before the screen opens.
        DbHelper.getDaoSession().getKeywordHistoryDao().insertOrReplace(new KeywordHistory("渡口"));
        DbHelper.getDaoSession().getKeywordHistoryDao().insertOrReplace(new KeywordHistory("老井"));
        // setup() runs the activity through create, start and resume so the history rows show.
        XSearchActivity search = org.robolectric.Robolectric.buildActivity(XSearchActivity.class).setup().get();
        View row = waitForText(search, "渡口");
        ((View) row.getParent()).findViewById(R.id.iv_clear).performClick();
        waitFor(() -> find(search, "渡口") == null);
        assertNull(DbHelper.getDaoSession().getKeywordHistoryDao().load("渡口"));

        search.findViewById(R.id.iv_clear_all).performClick();
        // Clearing all empties the table as well as the list.
        waitFor(() -> DbHelper.getDaoSession().getKeywordHistoryDao().loadAll().isEmpty());
        waitFor(() -> find(search, "老井") == null);
    }
}
