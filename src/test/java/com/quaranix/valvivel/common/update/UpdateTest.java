/*
 * Drives the app's update flows under Robolectric against a local AppServer started for each test.
 * The flows are an update carried in the start info, either forced or not, an update answer code
 * returned by an ordinary server call, and UpdateActivity's release check. Each test plants state
 * in AppPrefs or on the server, then builds by hand the screens and services whose Intents the
 * shadow application records, because Robolectric records those starts without running them.
 * waitFor spins the main looper until background HTTP or download work shows its effect. stop()
 * resets the static state so one test's update never reaches the next.
 */
package com.quaranix.valvivel.common.update;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.feijinetwork.xiaoshuo.R;
import com.google.gson.Gson;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.data.bean.UpdateBean;
import com.quaranix.valvivel.support.Screens;
import android.widget.TabHost;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.UpdateTaskManager;
import android.widget.TextView;

import com.telrazo.bookshelf.service.UpdateService;
import com.telrazo.bookshelf.view.activity.UpdateActivity;

import java.io.File;
import com.telrazo.bookshelf.help.UpdateChecker;
import com.telrazo.bookshelf.service.ApkDownloadService;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Updates: a forced update from the start info through its screen and download to install, and the
 * release check. The APK and the release JSON come from the app-server stand-in's res/.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Loaded once and shared by every test; its length and MD5 go into the start info, so the
     * app's size and digest checks match the file the server serves under res/.
     */
    private static final byte[] APK = AppServer.apk("app-2.0.apk");
    private AppServer server;

    @Before
    public void start() throws Exception {
        server = new AppServer().start();
    }

    @After
    public void stop() {
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife take clicks again
        server.stop();
        // The base URL and start info are static and outlive the test, so a later test would
        // otherwise start with this server's URL and this update.
        NetConfig.setBaseUrl(null);
        AppPrefs.setStartInfo(null);
        // A forced update left unanswered keeps the app-wide "update in hand" mark (a static of the app)
        UpdateTaskManager.getInstance().removeTask(NetConfig.ERROR_CODE.UPDATE);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second wall-clock deadline; a condition still false after it fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each turn advances the looper clock by 100 ms so delayed posts run, then sleeps 20
            // ms of real time so background threads can reply.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private Start startWithUpdate(String md5, boolean forced) {
        // The start info is built through Gson from JSON so the bean is filled as it is from a
        // server answer: size is the APK length, uri the server's res/ path and md5 the caller's
        // digest.
        return new Gson().fromJson("{\"update\":{\"id\":1,\"isForced\":" + forced + ",\"size\":" + APK.length
                + ",\"uri\":\"" + server.baseUrl() + "res/app-2.0.apk\",\"md5\":\"" + md5
                + "\",\"version\":{\"id\":2,\"memo\":\"修复问题\",\"versionCode\":2,\"versionName\":\"2.0\"}}}", Start.class);
    }

    @Test
    public void aForcedUpdateShowsItsDialogThenDownloadsChecksAndInstalls() throws Exception {
        // Set before Home is built, so Home's setup reads this update.
        AppPrefs.setStartInfo(startWithUpdate(AppServer.md5(APK), true));
        XHomeActivity home = Robolectric.buildActivity(XHomeActivity.class).setup().get();
        Dialog dialog = null;
        // Home may show several dialogs; the loop keeps the last UpdateDialog among them.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof UpdateDialog) dialog = d;
        assertNotNull(dialog);
        // A forced update offers no close button.
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
        dialog.findViewById(R.id.bt_submit).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Started activities are popped in order, skipping Home's other starts; if none is the
        // forced screen, next ends null and the assert below fails.
        while (next != null && !XForceUpdateActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);

        XForceUpdateActivity screen = Robolectric.buildActivity(XForceUpdateActivity.class, next).setup().get();
        // Back must not leave a forced update screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // The forced screen starts the download on create; starts of other services are skipped.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ApkDownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The recorded service is only run once built and sent its command here (flags 0, start id
        // 1).
        Robolectric.buildService(ApkDownloadService.class, download).create().startCommand(0, 1);
        // The checked file goes to install through Home
        waitFor(() -> {
            // Peek leaves the start queued; Home's start carrying the downloaded file's path extra
            // shows that the check passed.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getStringExtra("key_update_download_file") != null;
        });
    }

    @Test
    public void anUpdateAnswerFromTheServerShowsTheForcedUpdate() throws Exception {
        XHomeActivity home = Screens.startHome();
        // The profile call answers with the UPDATE error code and the update as its body, so the
        // update arrives through a normal call rather than the start info.
        server.fail("user::profile", NetConfig.ERROR_CODE.UPDATE.code, new Gson().toJson(startWithUpdate(AppServer.md5(APK), true).getUpdate()));
        ((TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3); // Mine asks for the profile
        // The dialog appears only after the call returns off the main thread.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The version's memo from startWithUpdate becomes the dialog's content.
        assertEquals("修复问题", String.valueOf(((TextView) dialog.findViewById(R.id.tv_content)).getText()));
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
        dialog.findViewById(R.id.bt_submit).performClick();
        Intent next;
        // Pops Home's starts until the forced screen's.
        do next = shadowOf(home).getNextStartedActivity();
        while (!XForceUpdateActivity.class.getName().equals(next.getComponent().getClassName()));
        // The update reaches the screen as a parcelable extra and keeps the server's digest.
        assertEquals(AppServer.md5(APK), next.<UpdateBean>getParcelableExtra("update").getMd5());
    }

    /** Home with an unforced update in its start info, once the APK is downloaded: the dialog offering it. */
    private Dialog unforcedUpdateDownloaded() throws Exception {
        // An unforced update gets no screen; Home starts the download in the background.
        AppPrefs.setStartInfo(startWithUpdate(AppServer.md5(APK), false));
        Robolectric.buildActivity(XHomeActivity.class).setup();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ApkDownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Running the service completes and checks the download, after which Home offers the
        // dialog.
        Robolectric.buildService(ApkDownloadService.class, download).create().startCommand(0, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tips line shown when the file is already on disk.
        assertEquals("无需下载文件，10秒内更新完成。", String.valueOf(((TextView) dialog.findViewById(R.id.tv_tips)).getText()));
        // Drains every start made so far, so callers' asserts see only what the dialog's buttons
        // start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return dialog;
    }

    @Test
    public void anUnforcedUpdateDownloadsInTheBackgroundThenItsDialogCanBeClosedWithoutInstalling() throws Exception {
        Dialog dialog = unforcedUpdateDownloaded();
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        // Closing starts no install.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theUnforcedUpdatesInstallButtonInstallsTheDownload() throws Exception {
        // FileProvider keeps the roots of the first test's files dir (Robolectric gives each test its own)
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // With the cache emptied, the install Uri is built from this test's files dir.
        unforcedUpdateDownloaded().findViewById(R.id.bt_submit).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install is a VIEW of the APK with the package-archive MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aWrongMd5FailsTheDownloadAndATapRetriesIt() throws Exception {
        AppPrefs.setStartInfo(startWithUpdate("00000000000000000000000000000000", true));
        // The forced screen is started directly with the update as its extra, skipping Home and
        // its dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XForceUpdateActivity.class)
                .putExtra("update", AppPrefs.getStartInfo().getUpdate());
        XForceUpdateActivity screen = Robolectric.buildActivity(XForceUpdateActivity.class, intent).setup().get();
        // The screen's first started service is taken to be the download.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ApkDownloadService.class, download).create().startCommand(0, 1);
        android.widget.TextView progress = screen.findViewById(R.id.tv_progress);
        // A failed digest check leaves the retry prompt in the progress text.
        waitFor(() -> "下载失败点击屏幕重试".equals(String.valueOf(progress.getText())));
        // A tap on the root restarts the download: the text returns to the downloading label and a
        // new service start is recorded.
        screen.findViewById(R.id.states_root).performClick();
        assertEquals("正在下载中", String.valueOf(progress.getText()));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theUpdateScreenFindsANewerReleaseAndDownloadsItButNotAnEqualOne() throws Exception {
        // The screen checks the latest release on create and shows the download button only when
        // that release is an update.
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        View download = screen.findViewById(R.id.bt_download);
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        // The detail shows the release tag as a heading line followed by the release body.
        assertEquals("# 2.1\n新版本", String.valueOf(((TextView) screen.findViewById(R.id.tv_detail)).getText()));
        download.performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // UpdateService is run by hand to fetch the release's asset.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // The path comes from UpdateChecker applied to the asset URL, so the test watches the same
        // file the service writes.
        File apk = new File(UpdateChecker.getApkPath(UpdateChecker.getApkFileName(server.baseUrl() + "res/app-2.1.apk")));
        // Downloaded, it goes to install
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // Both the full length on disk and a VIEW start are needed, since the install may be
            // started before the file is complete.
            return apk.length() == AppServer.apk("app-2.1.apk").length && i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });

        // A release tagged 1.0 must yield the "latest" text and no download button.
        server.publish("latest.json", "{\"tag_name\":\"1.0\",\"body\":\"\",\"assets\":[{\"browser_download_url\":\"res/app-1.0.apk\"}]}");
        UpdateActivity again = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        TextView detail = again.findViewById(R.id.tv_detail);
        // A fresh screen repeats the check against the newly published JSON.
        waitFor(() -> again.getString(R.string.update_latest).equals(String.valueOf(detail.getText())));
        assertEquals(View.GONE, again.findViewById(R.id.bt_download).getVisibility());
        // A pre-release is no update either
        server.publish("latest.json", "{\"prerelease\":true,\"tag_name\":\"3.0\",\"body\":\"\",\"assets\":[]}");
        UpdateActivity third = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        TextView thirdDetail = third.findViewById(R.id.tv_detail);
        // Although its tag is higher, the pre-release still yields the "latest" text.
        waitFor(() -> third.getString(R.string.update_latest).equals(String.valueOf(thirdDetail.getText())));
    }
}
