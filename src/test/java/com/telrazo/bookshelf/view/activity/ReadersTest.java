/*
 * Exercises the reading screens mostly through JobTest's helpers. cartoonReader and paidChapter
 * each walk from Recommend into a reader, and most tests start from one of them. The cartoon-list
 * test needs no server: it wraps a plain adapter in LoadMoreHelper and lays the list out by hand.
 * The level test first rewrites the server's contents.json and then takes the same path as the
 * paywall test.
 */
package com.telrazo.bookshelf.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.common.detail.XBookDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrazo.bookshelf.JobTest;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.view_valvivel.cartoon.player.CartoonPlayerActivity;
import com.telrazo.bookshelf.view_valvivel.webpage.player.WebpagePlayerActivity;
import com.telrazo.bookshelf.widget.loadmore.LoadMoreHelper;
import com.telrazo.bookshelf.widget.loadmore.OnLoadMoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cartoon reader, the web page player and the content paywall, each reached from Recommend. */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest extends JobTest {

    /**
     * Can return null until the reader has set an adapter on recyclerCartoon.
     */
    private static RecyclerView.Adapter<?> cartoonPages(Activity reader) {
        return ((RecyclerView) reader.findViewById(R.id.recyclerCartoon)).getAdapter();
    }

    private static CartoonPlayerActivity cartoonReader() throws Exception {
        XBookDetailActivity detail = fromRecommend("漫画", "猫的一天");
        waitFor(() -> findText(detail, "第2话 午后") != null);
        detail.findViewById(R.id.fl_begin_read).performClick();
        CartoonPlayerActivity reader = next(detail);
        // The null check comes first because calling getItemCount on a missing adapter would
        // throw. The reader is returned only once the adapter holds at least two items.
        waitFor(() -> cartoonPages(reader) != null && cartoonPages(reader).getItemCount() >= 2);
        return reader;
    }

    /**
     * The cartoon list's wrapper: a page the pages adapter inserts lands below the header row, and
     * with the whole list on screen a stop at its footer loads the next chapter.
     */
    @Test
    public void theCartoonListPutsPagesBelowItsHeaderAndLoadsNextAtItsFooter() throws Exception {
        // The list is never attached to a window, so layout is driven by hand through the layout
        // runnable below.
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Without an item animator, the insertion is fully applied by the next layout pass, and
        // findViewByPosition sees final positions.
        list.setItemAnimator(null);
        List<String> pages = new ArrayList<>(Arrays.asList("A", "B"));
        RecyclerView.Adapter<RecyclerView.ViewHolder> pagesAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(pages.get(position));
            }

            @Override
            public int getItemCount() {
                return pages.size();
            }
        };
        // The list now shows the wrapper rather than pagesAdapter. Position 0 is the header row,
        // so the pages start at position 1.
        LoadMoreHelper helper = LoadMoreHelper.attach(list).wrapAdapter(pagesAdapter);
        List<String> loads = new ArrayList<>();
        helper.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadNext() {
                loads.add("next");
            }

            @Override
            public void onLoadPrevious() {
                loads.add("previous");
            }
        });
        // A fixed 480x800 box is tall enough to hold the header, three short text rows and the
        // footer. That is the "whole list on screen" case.
        Runnable layout = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        };
        // The first pass lays out A and B, so the insertion lands in an already laid-out list.
        layout.run();
        // N goes in at inner index 1, between A and B. The wrapper must shift it by the header to
        // position 2, giving A, N, B at wrapper positions 1 to 3.
        pages.add(1, "N");
        pagesAdapter.notifyItemInserted(1);
        layout.run();
        List<String> shown = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            shown.add(String.valueOf(((TextView) list.getLayoutManager().findViewByPosition(i)).getText()));
        }
        assertEquals(Arrays.asList("A", "N", "B"), shown);
        // setScrollState is private in RecyclerView, so it is reached by reflection. Going from
        // dragging to idle imitates a scroll that stops.
        java.lang.reflect.Method scrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        scrollState.setAccessible(true);
        scrollState.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        scrollState.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        // The header is on screen too, yet only "next" is expected: the stop at the footer loads
        // the next chapter and nothing loads the previous one.
        assertEquals(Arrays.asList("next"), loads);
    }

    /** Recommend -> the novels' "more" -> the source screen's 最新 tab -> 城南旧事录 (a paid chapter) -> reading. */
    private static ReadBookActivity paidChapter() throws Exception {
        Activity source = fromRecommend(null, "更多");
        waitFor(() -> findText(source, "最新") != null);
        // The book only appears once the tab is selected, hence the wait before clicking it.
        click(source, "最新");
        waitFor(() -> findText(source, "城南旧事录") != null);
        click(source, "城南旧事录");
        XBookDetailActivity detail = next(source);
        waitFor(() -> findText(detail, "第1章 井边") != null);
        detail.findViewById(R.id.fl_begin_read).performClick();
        return next(detail);
    }

    @Test
    public void aCartoonChapterShowsItsImagesFromTheSite() throws Exception {
        // Everything checked lives in cartoonReader's waits; the test passes once the reader shows
        // at least two pages.
        cartoonReader();
    }

    /** The cartoon menu: next and previous chapter, catalogue, shelf add and remove, chapter-list refresh, report. */
    @Test
    public void theCartoonMenuTurnsChaptersKeepsTheShelfRefreshesAndReports() throws Exception {
        CartoonPlayerActivity reader = cartoonReader();
        reader.findViewById(R.id.ll_next).performClick();
        waitFor(() -> findText(reader, " 2话 ") != null);
        reader.findViewById(R.id.ll_previous).performClick();
        waitFor(() -> findText(reader, " 1话 ") != null);
        reader.findViewById(R.id.ll_catalog).performClick();
        // The catalogue launch is awaited with peek, which leaves the intent queued;
        // getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
        assertTrue(shadowOf(reader).getNextStartedActivity().getComponent().getClassName().endsWith("ChapterListActivity"));
        Menu menu = ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu();
        // The first click adds the cartoon to the shelf. The wait requires both the stored list
        // and the menu title to change; the second click empties the list again.
        shadowOf(reader).clickMenuItem(R.id.action_book_collect);
        waitFor(() -> SearchBookConverter.getCollectedBookList("CARTOON").size() == 1
                && "移出书架".contentEquals(menu.findItem(R.id.action_book_collect).getTitle()));
        shadowOf(reader).clickMenuItem(R.id.action_book_collect);
        waitFor(() -> SearchBookConverter.getCollectedBookList("CARTOON").isEmpty());
        shadowOf(reader).clickMenuItem(R.id.update_chapter_list);
        waitFor(() -> ShadowToast.showedToast("更新完成,无新章节"));
        shadowOf(reader).clickMenuItem(R.id.report_book_source);
        // Clicking tv_ad in the report dialog sends the report, which the toast then confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ad).performClick();
        waitFor(() -> ShadowToast.showedToast("感谢您的举报，经核实后我们将删除该书籍"));
    }

    /** The web book's page loads in the WebView; chapter jumps and the shelf toggle; its rule ("app") then fetches the partner app. */
    @Test
    public void aWebBookOpensItsPageAndItsAppRuleFetchesThePartnerApp() throws Exception {
        WebpagePlayerActivity player = fromRecommend("帖子", "周末去哪儿");
        waitFor(() -> findText(player, "正文") != null);
        player.findViewById(R.id.tv_next).performClick();
        // The web book has one chapter, so "next" is refused at once, with no network wait.
        assertTrue(ShadowToast.showedToast("没有下一章了")); // the site's web book has one chapter
        // Counting submits before the reopen lets the wait at 263 detect a new one, whatever
        // earlier submits were made.
        int reads = java.util.Collections.frequency(server.calls(), "content::submit");
        player.findViewById(R.id.tv_catalog).performClick();
        click(next(player), "正文");
        waitFor(() -> java.util.Collections.frequency(server.calls(), "content::submit") > reads);
        // The shelf is keyed by the book's page URL on the site, which is what getBookShelf looks
        // up.
        String url = server.site().baseUrl() + "/web/book/1";
        shadowOf(player).clickMenuItem(R.id.action_book_collect);
        Menu menu = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu();
        waitFor(() -> SearchBookConverter.getBookShelf(url).getCollect() && "移出书架".contentEquals(menu.findItem(R.id.action_book_collect).getTitle()));
        shadowOf(player).clickMenuItem(R.id.action_book_collect);
        waitFor(() -> !SearchBookConverter.getBookShelf(url).getCollect());
        // An array, since the lambda cannot assign a local; the last matching started service is
        // kept.
        Intent[] download = new Intent[1];
        waitFor(() -> {
            for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                if (service.getComponent().getClassName().endsWith("ApkDownloadService2")) download[0] = service;
            }
            return download[0] != null;
        });
        // The service fetches the package from the server; its MD5 checks and it is handed to the installer.
        org.robolectric.Robolectric.buildService(com.telrazo.bookshelf.service.ApkDownloadService2.class, download[0]).create().startCommand(0, 1);
        // An ACTION_VIEW activity start marks the package being handed to the installer.
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        // Read again: the rule's dialog, with the rule's own button label, asks to install the downloaded partner app.
        player.findViewById(R.id.tv_catalog).performClick();
        click(next(player), "正文");
        waitFor(() -> dialog("打开合作应用后继续阅读") != null);
        // The positive button label comes from the rule, not from the app.
        assertEquals("去安装", String.valueOf(((android.app.AlertDialog) dialog("打开合作应用后继续阅读")).getButton(DialogInterface.BUTTON_POSITIVE).getText()));
    }

    /** A vip chapter: the paywall after its delay; its button opens the VIP screen. */
    @Test
    public void aVipChapterShowsThePaywallWhoseButtonOpensTheVipScreen() throws Exception {
        ReadBookActivity reader = paidChapter();
        waitFor(() -> dialog("开通VIP即可全场免费任意看") != null);
        android.app.AlertDialog paywall = (android.app.AlertDialog) dialog("开通VIP即可全场免费任意看");
        paywall.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button both dismisses the paywall and starts the VIP screen, checked next.
        assertFalse(paywall.isShowing());
        Intent vip = shadowOf(reader).getNextStartedActivity();
        assertTrue(vip.getComponent().getClassName().endsWith("XVipActivity"));
        // The VIP screen comes back unpaid: the paywall again, now with cancel, which closes the reader.
        ShadowLooper.idleMainLooper();
        shadowOf(reader).receiveResult(vip, Activity.RESULT_CANCELED, null);
        ((android.app.AlertDialog) dialog("开通VIP即可全场免费任意看")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the cancel handler's work, after which the reader is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(reader.isFinishing());
    }

    /** A level rule (the server's data changed for the test): the dialog names the level asked for and the user's. */
    @Test
    public void aLevelChapterAsksForTheLevelAboveTheUsers() throws Exception {
        // ownData gives this test its own copy of the server's data folder. Only contents.json is
        // edited here.
        Path data = ownData();
        JsonObject contents = JsonParser.parseString(Files.readString(data.resolve("contents.json"))).getAsJsonObject();
        for (JsonElement e : contents.getAsJsonArray("contents")) {
            JsonObject rule = e.getAsJsonObject();
            // Every entry for /text/book/2 is changed, not just the first; all other rules are
            // left as they are.
            if (!rule.get("path").getAsString().equals("/text/book/2")) continue;
            rule.addProperty("required", "level");
            // limit 3 is the level the dialog names: "LV3级会员专享". The user is unsigned, so the
            // message ends with LV0.
            rule.addProperty("limit", 3);
            rule.remove("memo");
        }
        // Written back before paidChapter opens the chapter, so the changed rule is in place when
        // that chapter is requested.
        Files.writeString(data.resolve("contents.json"), contents.toString());
        paidChapter();
        waitFor(() -> dialog("LV3级会员专享") != null);
        assertTrue(String.valueOf(((TextView) dialog("LV3").findViewById(android.R.id.message)).getText()).endsWith("当前用户等级：LV0"));
    }
}
