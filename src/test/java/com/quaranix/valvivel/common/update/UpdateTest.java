package com.quaranix.valvivel.common.update;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.feijinetwork.xiaoshuo.R;
import com.google.gson.Gson;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.sun.net.httpserver.HttpServer;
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

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Updates: a forced update from the start info through its screen and download to install, and the
 * release check. The APK and the release JSON come from a loopback file server of the test.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final byte[] APK = new byte[4096];
    private AppServer server;
    private HttpServer files;
    private String release = "{}";

    @Before
    public void start() throws Exception {
        server = new AppServer().start();
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? APK
                    : release.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
    }

    @After
    public void stop() {
        files.stop(0);
        server.stop();
        NetConfig.setBaseUrl(null);
        AppPrefs.setStartInfo(null);
    }

    private String filesUrl() {
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/";
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private Start startWithUpdate(String md5) {
        return new Gson().fromJson("{\"update\":{\"id\":1,\"isForced\":true,\"size\":" + APK.length
                + ",\"uri\":\"" + filesUrl() + "app-2.0.apk\",\"md5\":\"" + md5
                + "\",\"version\":{\"id\":2,\"memo\":\"修复问题\",\"versionCode\":2,\"versionName\":\"2.0\"}}}", Start.class);
    }

    @Test
    public void aForcedUpdateShowsItsDialogThenDownloadsChecksAndInstalls() throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK)));
        AppPrefs.setStartInfo(startWithUpdate(md5));
        XHomeActivity home = Robolectric.buildActivity(XHomeActivity.class).setup().get();
        Dialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof UpdateDialog) dialog = d;
        assertNotNull(dialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
        dialog.findViewById(R.id.bt_submit).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !XForceUpdateActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);

        XForceUpdateActivity screen = Robolectric.buildActivity(XForceUpdateActivity.class, next).setup().get();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ApkDownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(ApkDownloadService.class, download).create().startCommand(0, 1);
        // The checked file goes to install through Home
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getStringExtra("key_update_download_file") != null;
        });
    }

    @Test
    public void aWrongMd5FailsTheDownloadAndATapRetriesIt() throws Exception {
        AppPrefs.setStartInfo(startWithUpdate("00000000000000000000000000000000"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XForceUpdateActivity.class)
                .putExtra("update", AppPrefs.getStartInfo().getUpdate());
        XForceUpdateActivity screen = Robolectric.buildActivity(XForceUpdateActivity.class, intent).setup().get();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ApkDownloadService.class, download).create().startCommand(0, 1);
        android.widget.TextView progress = screen.findViewById(R.id.tv_progress);
        waitFor(() -> "下载失败点击屏幕重试".equals(String.valueOf(progress.getText())));
        screen.findViewById(R.id.states_root).performClick();
        assertEquals("正在下载中", String.valueOf(progress.getText()));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theUpdateScreenFindsANewerReleaseAndDownloadsItButNotAnEqualOne() throws Exception {
        NetConfig.setBaseUrl(filesUrl());
        release = "{\"tag_name\":\"2.1\",\"body\":\"新版本\",\"assets\":[{\"browser_download_url\":\"res/app-2.1.apk\"}]}";
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        View download = screen.findViewById(R.id.bt_download);
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        assertEquals("# 2.1\n新版本", String.valueOf(((TextView) screen.findViewById(R.id.tv_detail)).getText()));
        download.performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        File apk = new File(UpdateChecker.getApkPath(UpdateChecker.getApkFileName(filesUrl() + "res/app-2.1.apk")));
        // Downloaded, it goes to install
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return apk.length() == APK.length && i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });

        release = "{\"tag_name\":\"1.0\",\"body\":\"\",\"assets\":[{\"browser_download_url\":\"res/app-1.0.apk\"}]}";
        UpdateActivity again = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        TextView detail = again.findViewById(R.id.tv_detail);
        waitFor(() -> again.getString(R.string.update_latest).equals(String.valueOf(detail.getText())));
        assertEquals(View.GONE, again.findViewById(R.id.bt_download).getVisibility());
        // A pre-release is no update either
        release = "{\"prerelease\":true,\"tag_name\":\"3.0\",\"body\":\"\",\"assets\":[]}";
        UpdateActivity third = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        TextView thirdDetail = third.findViewById(R.id.tv_detail);
        waitFor(() -> third.getString(R.string.update_latest).equals(String.valueOf(thirdDetail.getText())));
    }
}
