package com.quaranix.valvivel.common.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.JobTest;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.b.AppPaths;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.service.DownloadService;
import com.telrazo.bookshelf.view.activity.ReadBookActivity;
import com.telrazo.bookshelf.widget.page.TextPageView;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import appserver.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recommend -> a book -> detail -> reading; the shelf (seeding, long-press menu, auto-update, setting), change source, history. */
@RunWith(RobolectricTestRunner.class)
public class ReadingWayTest extends JobTest {

    private static String pageText(ReadBookActivity reader) {
        TextPageView page = reader.findViewById(R.id.page_view);
        return page.getPageCount() == 0 ? "" : page.getPages().get(0).getText();
    }

    /** The app's database outlives a test (one DB session per JVM): each test starts with it empty, as after an install. */
    @Before
    public void emptyDatabase() {
        for (AbstractDao<?, ?> dao : DbHelper.getDaoSession().getAllDaos()) dao.deleteAll();
    }

    /** The cover of the shelf book with this title (Recommend's covers take no long press), or null. */
    private static View cover(Activity shelf, String title) {
        View v;
        for (int i = 0; (v = findNth(shelf.getWindow().getDecorView(), title, new int[]{i})) != null; i++) {
            View cover = ((View) v.getParent()).findViewById(R.id.cover);
            if (cover != null && cover.isLongClickable()) return cover;
        }
        return null;
    }

    /** Long-presses the shelf book with this title: its menu. */
    private static PopupMenu menuOf(Activity shelf, String title) {
        cover(shelf, title).performLongClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void pick(PopupMenu menu, int id) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    /** The list row that shows the view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static List<Intent> downloads() {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (i.getComponent().getClassName().equals(DownloadService.class.getName())) out.add(i);
        }
        return out;
    }

    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void aRecommendedTextBookOpensItsDetailThenReadsChapterOneAndTwo() throws Exception {
        XHomeActivity home = home(0);
        waitFor(() -> findText(home, "山海行记") != null);
        click(home, "山海行记");
        XBookDetailActivity detail = next(home);
        waitFor(() -> findText(detail, "第2章 过河") != null);
        assertTrue(findText(detail, "青石") != null);
        detail.findViewById(R.id.fl_collect).performClick();
        detail.findViewById(R.id.fl_begin_read).performClick();
        ReadBookActivity reader = next(detail);
        waitFor(() -> pageText(reader).contains("天刚亮"));
        // The margin popup: a wider left margin moves the text right.
        reader.findViewById(R.id.tv_margin).performClick();
        SeekBar left = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.hpb_mr_z_l);
        int x = firstX(reader);
        shadowOf(left).getOnSeekBarChangeListener().onProgressChanged(left, left.getProgress() + 10, true);
        assertTrue(firstX(reader) > x);
        reader.findViewById(R.id.tv_next).performClick();
        waitFor(() -> pageText(reader).contains("河水很急"));

        // The progress is kept: the shelf opens the book at chapter 2; the menu's previous goes to 1.
        waitFor(() -> SearchBookConverter.getBookShelf(server.site().baseUrl() + "/text/book/1").getDurChapter() == 1);
        XHomeActivity shelf = home(2);
        waitFor(() -> cover(shelf, "山海行记") != null);
        cover(shelf, "山海行记").performClick();
        ReadBookActivity again = next(shelf);
        waitFor(() -> pageText(again).contains("河水很急"));
        again.findViewById(R.id.tv_previous).performClick();
        waitFor(() -> pageText(again).contains("天刚亮"));
    }

    private static int firstX(ReadBookActivity reader) {
        TextPageView page = reader.findViewById(R.id.page_view);
        return page.getPages().get(page.getPageIndex()).getShowLines().get(0).getChars().get(0).getTopLeft().x;
    }

    /** A book read (from a tapped chapter) but not collected is in the Mine tab's history, which opens it. */
    @Test
    public void aBookReadButNotCollectedIsInTheHistory() throws Exception {
        AppPrefs.consumeFirstEnterBookshelf(); // a shelf visited before: no hot reads are collected
        XBookDetailActivity detail = fromRecommend(null, "山海行记");
        waitFor(() -> findText(detail, "第2章 过河") != null);
        View chapter = findText(detail.findViewById(R.id.recycler_view), "第2章 过河");
        while (!chapter.isClickable()) chapter = (View) chapter.getParent();
        chapter.performClick();
        ReadBookActivity reader = next(detail);
        waitFor(() -> pageText(reader).contains("河水很急"));
        XHomeActivity mine = home(3);
        waitFor(() -> mine.findViewById(R.id.tv_history) != null);
        mine.findViewById(R.id.tv_history).performClick();
        Activity history = next(mine);
        waitFor(() -> findText(history, "山海行记") != null);
        row(findText(history, "山海行记")).performClick();
        XBookDetailActivity reopened = next(history);
        waitFor(() -> findText(reopened, "第2章 过河") != null);
        row(findText(history, "山海行记")).performLongClick();
        ((AlertDialog) dialog("确定删除")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> findText(history, "山海行记") == null);
    }

    /** History: newest first; its menu's 清除 clears it. */
    @Test
    public void theHistoryListsTheLastReadFirstAndClears() throws Exception {
        AppPrefs.consumeFirstEnterBookshelf();
        for (String[] book : new String[][]{{null, "山海行记", "TEXT"}, {"漫画", "猫的一天", "CARTOON"}}) {
            XBookDetailActivity detail = fromRecommend(book[0], book[1]);
            waitFor(() -> findText(detail, "第2") != null);
            detail.findViewById(R.id.fl_begin_read).performClick();
            next(detail);
            waitFor(() -> SearchBookConverter.getBookShelfList(book[2]).size() == 1);
        }
        XHomeActivity mine = home(3);
        waitFor(() -> mine.findViewById(R.id.tv_history) != null);
        mine.findViewById(R.id.tv_history).performClick();
        Activity history = next(mine);
        waitFor(() -> findText(history, "山海行记") != null);
        View last = row(findText(history, "猫的一天"));
        assertEquals(0, ((RecyclerView) last.getParent()).indexOfChild(last));
        history.onOptionsItemSelected(new RoboMenuItem() {{ setTitle("清除"); }});
        waitFor(() -> findText(history, "山海行记") == null && findText(history, "猫的一天") == null);
    }

    /** The first visit to the empty novel shelf seeds it with the server's hot reads (of that type). */
    @Test
    public void anEmptyNovelShelfIsSeededWithHotReads() throws Exception {
        XHomeActivity shelf = home(2);
        waitFor(() -> cover(shelf, "山海行记") != null && cover(shelf, "城南旧事录") != null);
        assertTrue(server.calls().contains("content::query"));
        assertNull(cover(shelf, "猫的一天"));
    }

    /** Un-collecting takes a book off the shelf; the shelf setting "1" (collected only) keeps it off, "0" shows browsed books too. */
    @Test
    public void anUncollectedBookLeavesTheShelfAndReturnsOnlyAmongBrowsedBooks() throws Exception {
        XHomeActivity shelf = home(2);
        waitFor(() -> cover(shelf, "城南旧事录") != null);
        pick(menuOf(shelf, "城南旧事录"), R.id.cancel_collect);
        waitFor(() -> cover(shelf, "城南旧事录") == null);
        XHomeActivity all = home(2);
        waitFor(() -> cover(all, "城南旧事录") != null);
        MApplication.getConfigPreferences().edit().putString("shelf_sort", "1").commit();
        XHomeActivity collected = home(2);
        waitFor(() -> cover(collected, "山海行记") != null);
        assertNull(cover(collected, "城南旧事录"));
    }

    /** A collected cartoon's long-press menu: clear its cached chapters, detail, source screen, auto-update toggle. */
    @Test
    public void aShelfCartoonsMenuClearsItsCacheAndOpensItsDetailAndSource() throws Exception {
        XBookDetailActivity detail = fromRecommend("漫画", "猫的一天");
        waitFor(() -> findText(detail, "第2话 午后") != null);
        detail.findViewById(R.id.fl_collect).performClick();
        waitFor(() -> findText(detail, "已收藏") != null);
        BookShelfBean book = SearchBookConverter.getCollectedBookList("CARTOON").get(0);
        File chapter = new File(AppPaths.CACHE_PATH + SearchBookConverter.toCacheFileName("猫的一天", book.getTag()), "00000-第1话 早晨");
        assertTrue(chapter.mkdirs());
        XHomeActivity shelf = home(2);
        TabLayout tabs = shelf.findViewById(R.id.tab_tl_indicator);
        for (int i = 0; i < tabs.getTabCount(); i++) if ("漫画".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        waitFor(() -> cover(shelf, "猫的一天") != null);
        PopupMenu menu = menuOf(shelf, "猫的一天");
        assertTrue(menu.getMenu().findItem(R.id.clear_cache).isVisible());
        pick(menu, R.id.clear_cache);
        assertFalse(chapter.exists());
        pick(menu, R.id.book_detail);
        assertTrue(started(shelf).endsWith("XBookDetailActivity"));
        pick(menu, R.id.source_detail);
        assertTrue(started(shelf).endsWith("XBookSourceActivity"));
        pick(menu, R.id.forbid_update);
        assertEquals("自动更新", menuOf(shelf, "猫的一天").getMenu().findItem(R.id.forbid_update).getTitle().toString());
    }

    /**
     * Auto-update: with the server's VIP download switch on, an unpaid user's shelf is not
     * updated; with it off, a book whose site has more chapters than it knew gets them queued,
     * though another book has lost its source.
     */
    @Test
    public void autoUpdateQueuesNewChaptersOnlyWhereDownloadsAreAllowed() throws Exception {
        Path data = ownData();
        XHomeActivity seeded = home(2);
        waitFor(() -> cover(seeded, "山海行记") != null);
        BookShelfBean book = SearchBookConverter.getBookShelf(server.site().baseUrl() + "/text/book/1");
        book.setChapterListSize(1);
        SearchBookConverter.saveBookShelf(book);
        // Another shelf book's source is gone: it is passed over, and the pass still reaches its end.
        for (BookShelfBean other : SearchBookConverter.getBookShelfList("TEXT")) {
            if (other.getNoteUrl().equals(book.getNoteUrl())) continue;
            other.setTag("http://gone.invalid/");
            SearchBookConverter.saveBookShelf(other);
        }
        XHomeActivity blocked = home(2);
        waitFor(() -> cover(blocked, "山海行记") != null);
        assertTrue(downloads().isEmpty());
        Path start = data.resolve("start.json");
        Files.writeString(start, Files.readString(start).replace("\"isOpenDownloadVip\": true", "\"isOpenDownloadVip\": false"));
        home(2);
        waitFor(() -> !downloads().isEmpty());
        for (Intent d : downloads()) assertTrue(d.getStringExtra("downloadBook").contains("山海行记"));
    }

    /** The detail's order toggle reverses the chapters, and a reload (collecting) keeps the order; the button un-collects. */
    @Test
    public void theChapterOrderToggleHoldsThroughAReload() throws Exception {
        AppPrefs.consumeFirstEnterBookshelf(); // no hot reads collected behind the test's back
        XBookDetailActivity detail = fromRecommend(null, "山海行记");
        waitFor(() -> findText(detail, "第2章 过河") != null);
        click(detail, "正常");
        detail.findViewById(R.id.fl_collect).performClick();
        waitFor(() -> findText(detail, "已收藏") != null);
        ShadowLooper.idleMainLooper();
        RecyclerView chapters = detail.findViewById(R.id.recycler_view);
        waitFor(() -> findText(chapters.getChildAt(0), "第2章 过河") != null);
        detail.findViewById(R.id.fl_collect).performClick();
        waitFor(() -> findText(detail, "已收藏") == null);
        assertFalse(SearchBookConverter.getBookShelf(server.site().baseUrl() + "/text/book/1").getCollect());
    }

    /**
     * Change source: the book's copy on another source of the site (a sixth source, at the
     * site's other name) is listed and weighted; the pick goes back to the detail screen.
     */
    @Test
    public void changeSourceListsTheBookOnAnotherSourceAndThePickGoesBackToTheDetail() throws Exception {
        Path data = ownData();
        JsonArray sources = JsonParser.parseString(Files.readString(data.resolve("sources.json"))).getAsJsonArray();
        JsonObject mirror = sources.get(0).getAsJsonObject().deepCopy();
        String url = server.site().baseUrl().replace("127.0.0.1", "localhost") + "/text/";
        mirror.addProperty("id", 6);
        mirror.getAsJsonObject("source").addProperty("bookSourceUrl", url);
        mirror.getAsJsonObject("source").addProperty("bookSourceName", "小说源二");
        mirror.getAsJsonObject("source").addProperty("bookSourceId", 6);
        sources.add(mirror);
        Files.writeString(data.resolve("sources.json"), sources.toString());
        XBookDetailActivity detail = fromRecommend(null, "山海行记");
        waitFor(() -> findText(detail, "第2章 过河") != null);
        detail.findViewById(R.id.tv_change_source).performClick();
        Activity change = next(detail);
        waitFor(() -> findText(change, "小说源二") != null);
        assertTrue(BookSourceManager.getBookSourceByUrl(url).getWeight() > 0);
        click(change, "小说源二");
        assertTrue(change.isFinishing());
        shadowOf(detail).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        waitFor(() -> findText(detail, "小说源二") != null && findText(detail, "第2章 过河") != null);
    }
}
