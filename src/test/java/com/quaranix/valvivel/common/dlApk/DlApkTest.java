package com.quaranix.valvivel.common.dlApk;

import android.widget.EditText;
import android.widget.TextView;

import com.feijinetwork.xiaoshuo.R;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.quaranix.valvivel.common.vip.PayTest.openFromMine;
import static com.quaranix.valvivel.common.vip.PayTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The try-an-app task page from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class DlApkTest {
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

    @Test
    public void theServersTaskShowsAndIsNotSubmittedBeforeItsScreenshots() throws Exception {
        XDlApkActivity page = openFromMine(R.id.rl_dl_container, XDlApkActivity.class);
        TextView days = page.findViewById(R.id.tv_vip_days);
        waitFor(() -> "1天".equals(String.valueOf(days.getText())));
        assertEquals("试玩应用", String.valueOf(((TextView) page.findViewById(R.id.tv_app_name)).getText()));

        ((EditText) page.findViewById(R.id.et_step3_input)).setText("好玩");
        page.findViewById(R.id.tv_step3_submit).performClick();
        assertEquals("请上传完所需的截图", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("install::submit"));
    }
}
