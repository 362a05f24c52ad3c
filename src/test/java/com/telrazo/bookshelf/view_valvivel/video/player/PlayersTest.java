package com.telrazo.bookshelf.view_valvivel.video.player;

import android.view.View;

import com.feijinetwork.xiaoshuo.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.telrazo.bookshelf.JobTest;
import com.telrazo.bookshelf.view_valvivel.live.player.LivePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotEquals;

/** Issue 9: the video player and the live room, reached from Recommend. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest extends JobTest {

    @Test
    public void aVideoOpensWithItsEpisodesAndPlaysTheFirst() throws Exception {
        VideoPlayerActivity2 player = fromRecommend("视频", "海边的夏天");
        waitFor(() -> findText(player, "第2集") != null);
        StandardGSYVideoPlayer video = player.findViewById(R.id.gsy_player);
        waitFor(() -> video.getCurrentState() != StandardGSYVideoPlayer.CURRENT_STATE_NORMAL);
    }

    /** The room opens; its rule (balance, none held) shows the paywall overlay with the gifts; a gift with no coins is refused. */
    @Test
    public void aLiveRoomShowsItsPaywallOverlay() throws Exception {
        // The room's card in Recommend shows its chapter's title (直播), after the tab and the section header.
        com.quaranix.valvivel.home.XHomeActivity home = home(0);
        waitFor(() -> findNth(home.getWindow().getDecorView(), "直播", new int[]{2}) != null);
        View card = findNth(home.getWindow().getDecorView(), "直播", new int[]{2});
        while (!card.isClickable()) card = (View) card.getParent();
        card.performClick();
        LivePlayerActivity room = next(home);
        waitFor(() -> room.findViewById(R.id.layout_vip).getVisibility() == View.VISIBLE
                && "付费直播".contentEquals(((android.widget.TextView) room.findViewById(R.id.tv_vip_title)).getText()));
        // A gift with no coins held is refused before any payment is asked for.
        click(room, "花");
        room.findViewById(R.id.id_tv_present).performClick();
        org.junit.Assert.assertEquals("金币不足，请充值", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.junit.Assert.assertFalse(server.calls().contains("user::balance:pay"));
    }
}
