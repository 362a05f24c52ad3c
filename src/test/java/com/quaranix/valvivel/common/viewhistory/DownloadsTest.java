package com.quaranix.valvivel.common.viewhistory;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.cache.LocalProxyServer;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.telrazo.bookshelf.JobTest;
import com.telrazo.bookshelf.utils.MD5Utils;
import com.telrazo.bookshelf.view_valvivel.video.download.ExoDownloadService;
import com.telrazo.bookshelf.view_valvivel.video.download.VideoDownloadManager;
import com.telrazo.bookshelf.view_valvivel.video.player.VideoPlayerActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video downloads, the download manager from the Mine tab and the player, and its permission tutorial. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends JobTest {

    /** Robolectric's network is never validated, and downloads wait for a validated one. */
    @Before
    public void validatedNetwork() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
    }

    @Test
    public void theDownloadManagerOpensThePermissionTutorialWithTheDevicesBrandFirst() throws Exception {
        ShadowBuild.setBrand("Xiaomi");
        XHomeActivity mine = home(3);
        waitFor(() -> mine.findViewById(R.id.tv_video_cache) != null);
        mine.findViewById(R.id.tv_video_cache).performClick();
        VideoCacheManagerActivity downloads = next(mine);
        waitFor(() -> downloads.findViewById(R.id.tv_ask_permission_tip) != null);
        downloads.findViewById(R.id.tv_ask_permission_tip).performClick();
        Activity tutorial = next(downloads);
        waitFor(() -> findText(tutorial, "授权管理") != null);
        assertNull(findText(tutorial, "手机管家"));
    }

    /** A VIP's episode (an HLS stream) is queued by the player, fetched from the site by the download service, and listed by the manager. */
    @Test
    public void aVipsEpisodeDownloadsAndTheManagerListsOpensAndDeletesIt() throws Exception {
        VideoPlayerActivity2 player = queuedByAVip();
        waitFor(() -> notification("海边的夏天-0") != null);
        // The playlist's three segments (five 188-byte packets each) are in the download cache.
        assertTrue(VideoDownloadManager.getInstance().getDownloadManager().getDownloadIndex()
                .getDownload(server.site().baseUrl() + "/media/summer-1.m3u8").getBytesDownloaded() >= 3 * 5 * 188);
        waitFor(() -> "查看下载".contentEquals(((TextView) player.findViewById(R.id.tv_download)).getText()));
        player.findViewById(R.id.tv_download).performClick();
        VideoCacheManagerActivity downloads = next(player);
        waitFor(() -> findText(downloads, "下载已完成") != null);
        // Open: the episode plays again; a long press deletes it.
        View row = ((RecyclerView) downloads.findViewById(R.id.rv_list)).getChildAt(0);
        row.performClick();
        assertEquals(VideoPlayerActivity2.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
        row.performLongClick();
        dialog("确定删除下载？").findViewById(android.R.id.button1).performClick();
        runService();
        waitFor(() -> findText(downloads, "下载已完成") == null);
    }

    /**
     * The playing stream's segments are fetched by the m3u8 downloader; played again, the segment is
     * served to the player by the local proxy from the downloader's file (logged "200:" and its name).
     */
    @Test
    public void aStreamsSegmentsAreCachedAndServedByTheLocalProxy() throws Exception {
        VideoPlayerActivity2 player = fromRecommend("视频", "海边的夏天");
        String site = server.site().baseUrl() + "/media/summer-1";
        waitFor(() -> new File(LocalProxyServer.PathHelper.buildLocalPath(site + ".m3u8", site + "-0.ts")).exists());
        // The first play may have asked the proxy before the downloader named the segment (and been sent
        // to the site); played again, the segment is on disk and named.
        ShadowLog.clear();
        click(player.findViewById(R.id.recyclerView_part_vertical), "第1集");
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("200:" + MD5Utils.strToMd5By16(site + "-0.ts"))));
    }

    /**
     * A download that fails (the site lost the stream) is notified; the manager retries it, pauses and
     * resumes it while the site holds its segments, and deletes all downloads.
     */
    @Test
    public void aFailedDownloadIsRetriedPausedResumedAndDeletedWithAll() throws Exception {
        server.site().lose("summer-1.m3u8", true);
        VideoPlayerActivity2 player = queuedByAVip();
        // The download manager tries a failing download six times, with ten seconds of pauses.
        Thread.sleep(9000);
        waitFor(() -> notification("海边的夏天-0") != null);
        assertEquals(player.getString(R.string.exo_download_failed), notification("海边的夏天-0").extras.getString(Notification.EXTRA_TITLE));
        waitFor(() -> "查看下载".contentEquals(((TextView) player.findViewById(R.id.tv_download)).getText()));
        player.findViewById(R.id.tv_download).performClick();
        VideoCacheManagerActivity downloads = next(player);
        waitFor(() -> findText(downloads, "下载失败，请重新下载") != null);
        server.site().lose("summer-1.m3u8", false);
        CountDownLatch held = server.site().hold();
        press(downloads, "重试");
        press(downloads, "暂停");
        press(downloads, "继续");
        held.countDown();
        waitFor(() -> findText(downloads, "下载已完成") != null);
        // Delete all, from the menu: every download paused, then all removed 1.5 s later.
        RoboMenu menu = new RoboMenu(downloads);
        downloads.onCreateOptionsMenu(menu);
        downloads.onOptionsItemSelected(menu.getItem(0));
        runService();
        runService();
        RecyclerView list = downloads.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 0
                && !VideoDownloadManager.getInstance().isDownloaded(server.site().baseUrl() + "/media/summer-1.m3u8"));
    }

    /** Home -> Recommend -> the video; the user made a VIP by the test (the server never makes one) queues its episode. */
    private VideoPlayerActivity2 queuedByAVip() throws Exception {
        VideoPlayerActivity2 player = fromRecommend("视频", "海边的夏天");
        UserInfo user = AppPrefs.getUserInfo() == null ? new UserInfo() : AppPrefs.getUserInfo();
        user.setVip(true);
        AppPrefs.setUserInfo(user);
        waitFor(() -> player.findViewById(R.id.tv_download).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.tv_download).performClick();
        runService();
        return player;
    }

    /** Waits until the first download's control shows the label, presses it and hands its command to the service. */
    private void press(Activity downloads, String label) throws Exception {
        RecyclerView list = downloads.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() > 0
                && label.contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_download_control)).getText()));
        list.getChildAt(0).findViewById(R.id.tv_download_control).performClick();
        runService();
    }

    private ServiceController<ExoDownloadService> service;

    /** The download service's helper (static in ExoPlayer) takes one service at a time. */
    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    /** Hands the download commands the app sent so far to the download service (created on the first). */
    private void runService() throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (!ExoDownloadService.class.getName().equals(i.getComponent().getClassName())) continue;
            service = service == null ? Robolectric.buildService(ExoDownloadService.class, i).create() : service.withIntent(i);
            service.startCommand(0, 1);
        }
    }

    private static Notification notification(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)))) return n;
        }
        return null;
    }
}
