package com.quaranix.valvivel.chat;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.data.bean.chat.Conversion;
import com.quaranix.valvivel.data.bean.chat.SenderMessage;
import com.quaranix.valvivel.data.bean.chat.TextMessage;
import com.quaranix.valvivel.data.chat.ChatRepository;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.widget.tab.SimpleMenuItem;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service chat, opened from the Mine tab: sending, the older messages, the unread badge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ChatTest.RealTabHost.class, ChatTest.RealTabSpec.class})
public class ChatTest {
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer().start();
        ChatRepository.getInstance().clearConversionCache();
    }

    @After
    public void stopServer() {
        server.stop();
        NetConfig.setBaseUrl(null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Mine tab -> customer service: the chat screen with its first page loaded. */
    private static XChatActivity openCustomerService() throws InterruptedException {
        return openCustomerService(mineTab());
    }

    private static XHomeActivity mineTab() throws InterruptedException {
        XHomeActivity home = Robolectric.buildActivity(XHomeActivity.class).setup().get();
        ((TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
        waitFor(() -> home.findViewById(R.id.tv_feedback) != null);
        return home;
    }

    private static XChatActivity openCustomerService(XHomeActivity home) throws InterruptedException {
        while (shadowOf(home).getNextStartedActivityForResult() != null) ; // screens started before
        home.findViewById(R.id.tv_feedback).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(XChatActivity.class.getName(), next.getComponent().getClassName());
        XChatActivity chat = Robolectric.buildActivity(XChatActivity.class, next).setup().get();
        RecyclerView list = chat.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return chat;
    }

    /** The text of the row at the position, bound as the list binds it. */
    private static String row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        TextView mine = holder.itemView.findViewById(R.id.tvRightChat);
        TextView theirs = holder.itemView.findViewById(R.id.tvLeftChat);
        return String.valueOf(mine.getVisibility() == TextView.VISIBLE ? mine.getText() : theirs.getText());
    }

    @Test
    public void aSentTextAppearsAndOlderMessagesLoadOnScrollingUp() throws Exception {
        // Eleven earlier texts (each answered by customer service): more than one page.
        Conversion service = ApiRequests.getUserService().blockingFirst();
        ApiRequests.startConversation(service.getId()).blockingFirst();
        for (int i = 1; i <= 11; i++) {
            ApiRequests.submitMessage(new SenderMessage("text", new TextMessage("旧消息" + i))).blockingFirst();
        }

        XChatActivity chat = openCustomerService();
        RecyclerView list = chat.findViewById(R.id.rv_list);
        assertEquals(1 + 20, list.getAdapter().getItemCount());
        EditText input = chat.findViewById(R.id.etv_input);
        input.setText("你好");
        chat.findViewById(R.id.bt_send).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("你好", row(list, 21));
        assertEquals("", String.valueOf(input.getText()));

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollBy(0, -10);
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        assertEquals("旧消息1", row(list, 1));
    }

    @Test
    public void aBlankMessageIsNotSent() throws Exception {
        XChatActivity chat = openCustomerService();
        ((EditText) chat.findViewById(R.id.etv_input)).setText("   ");
        chat.findViewById(R.id.bt_send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertFalse(server.calls().contains("conversation::message:submit"));
    }

    /**
     * Robolectric's shadows of TabHost and its TabSpec keep the tab indicators out of the tab strip
     * (TabWidget) that Home puts the unread badge on; with these TabHost's own code runs.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The count on the icon's read point, null when it shows none. */
    private static Object badge(SimpleMenuItem icon) {
        Object point = ReflectionHelpers.getField(icon, "readPoint");
        return (boolean) ReflectionHelpers.getField(point, "show") ? ReflectionHelpers.getField(point, "text") : null;
    }

    @Test
    public void customerServicesAnswerShowsOnTheMineTabUntilRead() throws Exception {
        // A signed-in user writes to customer service, which answers: one unread message
        AppPrefs.login(ApiRequests.register("badge1", "secret1").blockingFirst());
        ApiRequests.startConversation(ApiRequests.getUserService().blockingFirst().getId()).blockingFirst();
        ApiRequests.submitMessage(new SenderMessage("text", new TextMessage("在吗"))).blockingFirst();

        // Back in the app: the chat status is asked at once
        ActivityController<XHomeActivity> controller = Robolectric.buildActivity(XHomeActivity.class).setup();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        controller.resume();
        XHomeActivity home = controller.get();
        TabHost tabs = home.findViewById(R.id.tabhost);
        SimpleMenuItem mine = tabs.getTabWidget().getChildTabViewAt(3).findViewById(R.id.ivTabIcon);
        waitFor(() -> "1".equals(badge(mine)));

        tabs.setCurrentTab(3);
        waitFor(() -> home.findViewById(R.id.tv_feedback) != null);
        openCustomerService(home);
        waitFor(() -> badge(mine) == null);
    }
}
