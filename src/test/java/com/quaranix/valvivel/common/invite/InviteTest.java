/*
 * Opens the invite page against a fresh AppServer for each test. The first test uses the API
 * directly: it reads the visitor's code with no session, registers a friend who submits that code,
 * and records the friend's own code. It then clears the session so the page opens as the visitor.
 * The page must show the visitor's code and the results, refuse an unknown code with the server's
 * message, and accept the friend's code. The second test checks that a blank code is never sent.
 */
package com.quaranix.valvivel.common.invite;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.data.bean.LoginToken;
import com.quaranix.valvivel.data.net.ApiRequests;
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

/** The invite page from the Mine tab: the user's code, a friend's code, the results. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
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
    public void theCodeAndResultsShowAndAFriendsCodeIsAcceptedButAnUnknownOneRefused() throws Exception {
        // A friend (another account) enters this visitor's code and has a code too.
        String mine = ApiRequests.getInviteCode().blockingFirst().getCode();
        LoginToken friend = ApiRequests.register("friend01", "secret1").blockingFirst();
        // The next two requests run as the friend, so the friend is the one who submits the
        // visitor's code.
        NetConfig.setSession(friend.getUserId(), friend.getSessionId());
        ApiRequests.submitInviteCode(mine).blockingFirst();
        String friends = ApiRequests.getInviteCode().blockingFirst().getCode();
        // Clearing the session makes the page and later requests run as the visitor again.
        NetConfig.clearSession();

        XInviteActivity page = openFromMine(R.id.rl_invite_count_container, XInviteActivity.class);
        TextView code = page.findViewById(R.id.tv_invite_code);
        RecyclerView results = page.findViewById(R.id.rv_invite_result);
        // The code and the results come from separate requests, so both are awaited.
        waitFor(() -> code.getText().length() > 0 && results.getAdapter().getItemCount() == 2); // the header row and the friend
        assertEquals(mine, String.valueOf(code.getText()));

        ((EditText) page.findViewById(R.id.et_invite_code)).setText("IZZZZ");
        page.findViewById(R.id.tv_invite_submit).performClick();
        waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page.findViewById(R.id.et_invite_code)).setText(friends);
        page.findViewById(R.id.tv_invite_submit).performClick();
        waitFor(() -> "邀请码提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // On success the input is cleared.
        assertEquals("", String.valueOf(((EditText) page.findViewById(R.id.et_invite_code)).getText()));
    }

    @Test
    public void anEmptyCodeIsNotSent() throws Exception {
        XInviteActivity page = openFromMine(R.id.rl_invite_count_container, XInviteActivity.class);
        ((EditText) page.findViewById(R.id.et_invite_code)).setText("  ");
        page.findViewById(R.id.tv_invite_submit).performClick();
        assertEquals("邀请码不能为空哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("invite::submit"));
    }
}
