/*
 * Opens the exchange-code page against a fresh AppServer for each test and resets NetConfig's base
 * URL afterwards. One test lets a typed code reach the server and shows its refusal while the page
 * stays open. The other checks that a blank code and an already-used ticket are refused on the
 * device without any coupon::cash:submit call.
 */
package com.quaranix.valvivel.common.exchangeCode;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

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

/** The exchange-code page from the Mine tab: the coupon list, and codes the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeCodeTest {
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
    public void theCouponsShowAndATypedCodeIsRefusedAsTheServerSays() throws Exception {
        XExchangeCodeActivity page = openFromMine(R.id.tv_exchange_code, XExchangeCodeActivity.class);
        RecyclerView tickets = page.findViewById(R.id.rv_ticket);
        // The coupon list loads asynchronously; the server serves one coupon.
        waitFor(() -> tickets.getAdapter().getItemCount() == 1);

        ((EditText) page.findViewById(R.id.et_card_code)).setText("NO-SUCH-CODE");
        page.findViewById(R.id.rtv_to_exchange).performClick();
        waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the page open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void aBlankCodeIsNotSentAndAUsedTicketIsRefusedOnThePhone() throws Exception {
        XExchangeCodeActivity page = openFromMine(R.id.tv_exchange_code, XExchangeCodeActivity.class);
        RecyclerView tickets = page.findViewById(R.id.rv_ticket);
        waitFor(() -> tickets.getAdapter().getItemCount() == 1);
        page.findViewById(R.id.rtv_to_exchange).performClick();
        // With the code field empty, the refusal comes at once, with no wait for the server.
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());

        // Row 0 is created and bound directly instead of through a layout pass, which would be
        // needed for the list to have child views.
        RecyclerView.ViewHolder row = tickets.getAdapter().createViewHolder(tickets, 0);
        tickets.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.rtv_to_exchange).performClick();
        assertEquals("您已兑换过了哦", ShadowToast.getTextOfLatestToast());
        // The used ticket is refused before any request is sent.
        assertFalse(server.calls().contains("coupon::cash:submit"));
    }
}
