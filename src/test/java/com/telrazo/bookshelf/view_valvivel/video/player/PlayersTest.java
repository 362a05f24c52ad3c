package com.telrazo.bookshelf.view_valvivel.video.player;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.feijinetwork.xiaoshuo.R;
import com.google.android.exoplayer2.offline.DownloadService;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.quaranix.valvivel.data.bean.LoginToken;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.AppPrefs;
import com.telrazo.bookshelf.JobTest;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.view_valvivel.live.player.LivePlayerActivity;
import com.valvivel.encryptnet.net.data.NetConfig;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video player and the live room, reached from Recommend. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest extends JobTest {

    @Test
    public void aVideoOpensWithItsEpisodesAndPlaysTheFirst() throws Exception {
        VideoPlayerActivity2 player = fromRecommend("视频", "海边的夏天");
        waitFor(() -> findText(player, "第2集") != null);
        StandardGSYVideoPlayer video = player.findViewById(R.id.gsy_player);
        waitFor(() -> video.getCurrentState() != StandardGSYVideoPlayer.CURRENT_STATE_NORMAL);
        // The second episode (one MPEG-TS file, not HLS) is read from the site and plays: once its title
        // shows, the player is at PLAYING or, the file being two seconds long, may have played through.
        click(player, "第2集");
        waitFor(() -> "海边的夏天(第2集)".contentEquals(video.getTitleTextView().getText())
                && server.site().requests().contains("/media/summer-2.ts")
                && (video.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING
                || video.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_AUTO_COMPLETE));
        // Recommended videos: the server's hot reads of type VIDEO.
        waitFor(() -> player.findViewById(R.id.layout_recommend_title).getVisibility() == View.VISIBLE);
        assertTrue(server.calls().contains("content::query"));
        // Collect toggles the shelf entry's flag, saved, and both labels.
        player.findViewById(R.id.tv_collect).performClick();
        assertEquals("已收藏", ((TextView) player.findViewById(R.id.tv_collect)).getText().toString());
        assertTrue(SearchBookConverter.getBookShelf(server.site().baseUrl() + "/video/book/1").getCollect());
        // More of this category opens the source screen.
        player.findViewById(R.id.tv_more).performClick();
        assertTrue(next(player) instanceof com.quaranix.valvivel.common.source.XBookSourceActivity);
    }

    /** The player closed while the server fails: the failed end-of-read report is logged, not raised. */
    @Test
    public void closingThePlayerWhileTheServerFailsRaisesNothing() throws Exception {
        List<Throwable> raised = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(raised::add);
        try {
            VideoPlayerActivity2 player = fromRecommend("视频", "海边的夏天");
            waitFor(() -> findText(player, "第2集") != null);
            int reports = Collections.frequency(server.calls(), "content::submit");
            server.fail("content::submit", 500);
            controller.pause().stop().destroy();
            waitFor(() -> Collections.frequency(server.calls(), "content::submit") > reports);
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        assertTrue(raised.toString(), raised.isEmpty());
    }

    /** The download button of an unpaid user asks for VIP and queues nothing. */
    @Test
    public void aDownloadIsForVipsOnly() throws Exception {
        VideoPlayerActivity2 player = fromRecommend("视频", "海边的夏天");
        waitFor(() -> player.findViewById(R.id.tv_download).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.tv_download).performClick();
        assertNotNull(dialog("开通vip即可全场免费下载"));
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertNotEquals(DownloadService.ACTION_ADD_DOWNLOAD, started.getAction());
        }
    }

    /** The room opens; its rule (balance, none held) shows the paywall overlay with the gifts; a gift with no coins is refused. */
    @Test
    public void aLiveRoomShowsItsPaywallOverlay() throws Exception {
        LivePlayerActivity room = liveRoom();
        waitFor(() -> room.findViewById(R.id.layout_vip).getVisibility() == View.VISIBLE
                && "付费直播".contentEquals(((android.widget.TextView) room.findViewById(R.id.tv_vip_title)).getText())
                && "去充值".contentEquals(((TextView) room.findViewById(R.id.tv_vip_submit)).getText()));
        // A gift with no coins held is refused before any payment is asked for.
        click(room.findViewById(R.id.id_gv_gift1), "花");
        room.findViewById(R.id.id_tv_present).performClick();
        org.junit.Assert.assertEquals("金币不足，请充值", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.junit.Assert.assertFalse(server.calls().contains("user::balance:pay"));
    }

    /** A signed-in user's coins (given by the test) pay for a gift: the server takes its price. */
    @Test
    public void aGiftIsPaidFromTheCoinBalance() throws Exception {
        LoginToken token = ApiRequests.register("gifter01", "secret1").blockingFirst();
        server.credit(token.getUserId(), 150);
        // Signed in as the sign-in screen does: the token kept, then the profile fetched and kept.
        AppPrefs.login(token);
        AppPrefs.setUserInfo(ApiRequests.getUserProfile().blockingFirst());
        try {
            LivePlayerActivity room = liveRoom();
            waitFor(() -> "150".contentEquals(((TextView) room.findViewById(R.id.id_tv_coin)).getText()));
            click(room.findViewById(R.id.id_gv_gift1), "花");
            room.findViewById(R.id.id_tv_present).performClick();
            waitFor(() -> "[花]赠送成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("50", ((TextView) room.findViewById(R.id.id_tv_coin)).getText().toString());
            assertEquals(50, ApiRequests.getUserProfile().blockingFirst().getBalance());
        } finally {
            NetConfig.clearSession();
        }
    }

    /** The room's stream plays; the comments come from the server's pool, and the user's own is added. */
    @Test
    public void aLiveRoomShowsThePoolsCommentsAndTheUsersOwn() throws Exception {
        LivePlayerActivity room = liveRoom();
        waitFor(() -> findText(room, "来了来了") != null);
        assertTrue(server.calls().contains("content::comment:query"));
        room.findViewById(R.id.id_iv_chat).performClick();
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) input.findViewById(R.id.etInput)).setText("晚上好");
        input.findViewById(R.id.sendInput).performClick();
        waitFor(() -> findText(room, "晚上好") != null);
    }

    /** Home -> Recommend -> the room's card, which shows its chapter's title (直播) after the tab and the section header. */
    private static LivePlayerActivity liveRoom() throws Exception {
        com.quaranix.valvivel.home.XHomeActivity home = home(0);
        waitFor(() -> findNth(home.getWindow().getDecorView(), "直播", new int[]{2}) != null);
        View card = findNth(home.getWindow().getDecorView(), "直播", new int[]{2});
        while (!card.isClickable()) card = (View) card.getParent();
        card.performClick();
        return next(home);
    }
}
