/*
 * Checks the try-an-app task page for a logged-in user, against a fresh AppServer started before
 * each test and stopped after it. The test fetches the partner app by running ApkDownloadService2
 * by hand, compares its bytes with the server's copy and waits for the install view. It then
 * checks that a submit without a screenshot is refused on the device. Last, it feeds a picked
 * screenshot back as an activity result, waits for the upload, and submits again so the task
 * reaches the reviewed list; the first submit must come before the upload for that refusal to
 * show.
 */
package com.quaranix.valvivel.common.dlApk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.utils.AppPrefs;
import com.telrazo.bookshelf.service.ApkDownloadService2;
import com.valvivel.encryptnet.net.data.NetConfig;
import com.zhihu.matisse.ui.MatisseActivity;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.quaranix.valvivel.common.vip.PayTest.openFromMine;
import static com.quaranix.valvivel.common.vip.PayTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The try-an-app task page from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class DlApkTest {
    /**
     * A new server for each test, stopped in stopServer.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
        // NetConfig is class-level state, so this run's session and server address are reset
        // before the next test.
        NetConfig.clearSession();
        NetConfig.setBaseUrl(null);
    }

    @Test
    public void theTasksAppDownloadsAndItsScreenshotIsUploadedAndSubmittedForReview() throws Exception {
        // The account is registered and logged in before the page opens, so it loads as that user;
        // blockingFirst waits for the reply.
        AppPrefs.login(ApiRequests.register("tester01", "secret1").blockingFirst());
        XDlApkActivity page = openFromMine(R.id.rl_dl_container, XDlApkActivity.class);
        TextView days = page.findViewById(R.id.tv_vip_days);
        waitFor(() -> "1天".equals(String.valueOf(days.getText())));
        assertEquals("试玩应用", String.valueOf(((TextView) page.findViewById(R.id.tv_app_name)).getText()));

        // The partner app: downloaded by the service, checked against the task's MD5, then installed.
        TextView dl = page.findViewById(R.id.tv_dl);
        dl.performClick();
        // The button stays disabled while the download runs; waitFor(dl::isEnabled) below marks
        // its end.
        assertFalse(dl.isEnabled());
        Intent service;
        // Other services started earlier are skipped until the download service's intent comes up.
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ApkDownloadService2.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric does not run a started service itself, so it is built from the captured
        // intent and given one start command (flags 0, start id 1).
        Robolectric.buildService(ApkDownloadService2.class, service).create().startCommand(0, 1);
        waitFor(dl::isEnabled);
        File apk = new File(ApkDownloadService2.getApkPath(server.baseUrl() + "res/partner.apk"));
        // The saved file must match the served APK byte for byte.
        assertArrayEquals(AppServer.apk("partner.apk"), Files.readAllBytes(apk.toPath()));
        // The install shows as an ACTION_VIEW activity; each poll takes the next started activity.
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });

        EditText feedback = page.findViewById(R.id.et_step3_input);
        feedback.setText("好玩");
        page.findViewById(R.id.tv_step3_submit).performClick();
        // With no screenshot uploaded, the submit stops on the device and the server never gets
        // install::submit.
        assertEquals("请上传完所需的截图", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("install::submit"));

        // A screenshot: picked, compressed, uploaded, then the task goes for review.
        File shot = new File(page.getCacheDir(), "shot.jpg");
        // A real 300×500 JPEG at quality 90 gives the picker result a readable image file.
        Bitmap bitmap = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With the read permission granted, the upload button goes to the picker.
        shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView pics = page.findViewById(R.id.rv_step2_pic);
        // Robolectric does no layout pass here, so the list is measured and laid out by hand to
        // create the row that getChildAt(0) returns.
        pics.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pics.layout(0, 0, 1080, 600);
        TextView upload = pics.getChildAt(0).findViewById(R.id.btn);
        upload.performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(shot.getAbsolutePath());
        // The picker's result is delivered by hand, with the screenshot's path as the selection.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, paths));
        waitFor(() -> {
            // The list is laid out again on each poll so the row shows its rebound button text.
            pics.layout(0, 0, 1080, 600);
            return "已上传".equals(String.valueOf(((TextView) pics.getChildAt(0).findViewById(R.id.btn)).getText()));
        });
        feedback.setText("好玩");
        page.findViewById(R.id.tv_step3_submit).performClick();
        TextView listTitle = page.findViewById(R.id.tv_list_layout);
        waitFor(() -> "已试玩列表".equals(String.valueOf(listTitle.getText())));
        TextView state = page.findViewById(R.id.ll_app_list).findViewById(R.id.tv_app_state_txt);
        assertEquals("等待审核", String.valueOf(state.getText()));
    }
}
