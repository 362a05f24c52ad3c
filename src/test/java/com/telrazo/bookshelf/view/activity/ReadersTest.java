package com.telrazo.bookshelf.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.common.detail.XBookDetailActivity;
import com.telrazo.bookshelf.JobTest;
import com.telrazo.bookshelf.view_valvivel.cartoon.player.CartoonPlayerActivity;
import com.telrazo.bookshelf.view_valvivel.webpage.player.WebpagePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the cartoon reader, the web page player and the content paywall, each reached from Recommend. */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest extends JobTest {

    private static RecyclerView.Adapter<?> cartoonPages(Activity reader) {
        return ((RecyclerView) reader.findViewById(R.id.recyclerCartoon)).getAdapter();
    }

    @Test
    public void aCartoonChapterShowsItsImagesFromTheSite() throws Exception {
        XBookDetailActivity detail = fromRecommend("漫画", "猫的一天");
        waitFor(() -> findText(detail, "第2话 午后") != null);
        detail.findViewById(R.id.fl_begin_read).performClick();
        CartoonPlayerActivity reader = next(detail);
        waitFor(() -> cartoonPages(reader) != null && cartoonPages(reader).getItemCount() >= 2);
    }

    /** The web book's page loads in the WebView; its rule ("app") then fetches the partner app. */
    @Test
    public void aWebBookOpensItsPageAndItsAppRuleFetchesThePartnerApp() throws Exception {
        WebpagePlayerActivity player = fromRecommend("帖子", "周末去哪儿");
        waitFor(() -> findText(player, "正文") != null);
        waitFor(() -> {
            for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                if (service.getComponent().getClassName().endsWith("ApkDownloadService2")) return true;
            }
            return false;
        });
    }

    /** A vip chapter: the paywall after its delay; its button opens the VIP screen. */
    @Test
    public void aVipChapterShowsThePaywallWhoseButtonOpensTheVipScreen() throws Exception {
        // Recommend -> the novels' "more" -> the source screen's 最新 tab -> the book.
        Activity source = fromRecommend(null, "更多");
        waitFor(() -> findText(source, "最新") != null);
        click(source, "最新");
        waitFor(() -> findText(source, "城南旧事录") != null);
        click(source, "城南旧事录");
        XBookDetailActivity detail = next(source);
        waitFor(() -> findText(detail, "第1章 井边") != null);
        detail.findViewById(R.id.fl_begin_read).performClick();
        ReadBookActivity reader = next(detail);
        waitFor(() -> dialog("开通VIP即可全场免费任意看") != null);
        android.app.AlertDialog paywall = (android.app.AlertDialog) dialog("开通VIP即可全场免费任意看");
        paywall.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(paywall.isShowing());
        assertTrue(shadowOf(reader).getNextStartedActivity().getComponent().getClassName().endsWith("XVipActivity"));
    }
}
