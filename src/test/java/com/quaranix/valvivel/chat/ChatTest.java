/*
 * Each test runs against a fresh AppServer, with the chat repository's cached conversation
 * cleared. Most tests reach the chat as a user would, through the home screen, the Mine tab and
 * then the feedback entry, building each started activity from the intent that was recorded.
 * waitFor pumps the main looper until a condition holds, because replies come from background
 * work. bound and row bind a row on demand, so any adapter position can be read without scrolling
 * to it. Server state is set up through ApiRequests calls, and server.calls() shows which
 * endpoints the app reached.
 */
package com.quaranix.valvivel.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.chat.conversion.XConversionActivity;
import com.quaranix.valvivel.common.imageviewer.XImageViewerActivity;
import com.quaranix.valvivel.contract.ChatContract;
import com.quaranix.valvivel.data.bean.chat.Conversion;
import com.quaranix.valvivel.data.bean.chat.Message;
import com.quaranix.valvivel.data.bean.chat.SenderMessage;
import com.quaranix.valvivel.data.bean.chat.TextMessage;
import com.quaranix.valvivel.data.chat.ChatRepository;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.support.Screens;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.widget.tab.SimpleMenuItem;
import com.valvivel.encryptnet.net.data.NetConfig;
import com.zhihu.matisse.ui.MatisseActivity;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer-service chat, opened from the Mine tab: sending text, links and images, time tips,
 * opening a link or an image, the older messages, the unread badge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Screens.RealTabHost.class, Screens.RealTabSpec.class})
public class ChatTest {
    // Started anew for each test. Tests read its calls() to check which requests the app made.
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer().start();
        // ChatRepository is a single shared instance, so a conversation cached during an earlier
        // test, against its server, is dropped.
        ChatRepository.getInstance().clearConversionCache();
    }

    @After
    public void stopServer() {
        server.stop();
        // setBaseUrl is a static call on NetConfig, so the base URL is set back to null once the
        // server has stopped.
        NetConfig.setBaseUrl(null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Between checks the main looper advances 100 ms and the thread sleeps 20 ms of real time,
        // so background requests can finish and post back. After 10 s of real time the assertion
        // fails with "timed out".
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
        // peek waits without consuming the intent. The get on the next line takes it off the
        // queue.
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(XChatActivity.class.getName(), next.getComponent().getClassName());
        // The chat is built from the exact intent the Mine tab sent, so any extras it carries
        // reach XChatActivity.
        XChatActivity chat = Robolectric.buildActivity(XChatActivity.class, next).setup().get();
        RecyclerView list = chat.findViewById(R.id.rv_list);
        // Returns only once the adapter is set and holds at least one row, that is, once the first
        // page has arrived.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return chat;
    }

    /** The row at the position, bound as the list binds it. */
    private static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each call makes and binds a new holder, separate from the rows the list has laid out, so
        // any position can be read. The returned view is not attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text of the row at the position. */
    private static String row(RecyclerView list, int position) {
        View row = bound(list, position);
        TextView mine = row.findViewById(R.id.tvRightChat);
        TextView theirs = row.findViewById(R.id.tvLeftChat);
        // Returns the right-hand text when it is visible, otherwise the left-hand one, even if
        // that is hidden too.
        return String.valueOf(mine.getVisibility() == TextView.VISIBLE ? mine.getText() : theirs.getText());
    }

    /** The time tip of the row at the position, null when it shows none. */
    private static String tip(RecyclerView list, int position) {
        TextView tip = bound(list, position).findViewById(R.id.tvTips);
        return tip.getVisibility() == View.VISIBLE ? String.valueOf(tip.getText()) : null;
    }

    @Test
    public void aSentTextAppearsAndOlderMessagesLoadOnScrollingUp() throws Exception {
        // Eleven earlier texts (each answered by customer service): more than one page.
        Conversion service = ApiRequests.getUserService().blockingFirst();
        // The conversation is started first, and each submitMessage below goes into it.
        ApiRequests.startConversation(service.getId()).blockingFirst();
        for (int i = 1; i <= 11; i++) {
            ApiRequests.submitMessage(new SenderMessage("text", new TextMessage("旧消息" + i))).blockingFirst();
        }

        XChatActivity chat = openCustomerService();
        RecyclerView list = chat.findViewById(R.id.rv_list);
        // Eleven texts, each answered, make 22 earlier messages. The first page holds 20 of them,
        // plus one more row at position 0.
        assertEquals(1 + 20, list.getAdapter().getItemCount());
        EditText input = chat.findViewById(R.id.etv_input);
        input.setText("你好");
        chat.findViewById(R.id.bt_send).performClick();
        // The sent text becomes position 21, the last of 22 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("你好", row(list, 21));
        // A successful send empties the input.
        assertEquals("", String.valueOf(input.getText()));

        // A link is sent as a link and opens on a tap
        input.setText("http://example.com/a?b=1");
        chat.findViewById(R.id.bt_send).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 23);
        assertEquals("http://example.com/a?b=1", row(list, 22));
        bound(list, 22).findViewById(R.id.layRight).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://example.com/a?b=1", String.valueOf(open.getData()));

        // Time tips: the first row always, later ones only after more than ten minutes
        List<Message> items = ((ChatContract.ChatPresenter<Message>) ReflectionHelpers.getField(chat, "presenter")).getItems();
        // The presenter's items line up with adapter positions, so item 1 is the first message.
        // Its tip is its updateAt in the default locale format.
        assertEquals(items.get(1).getUpdateAt().toLocaleString(), tip(list, 1));
        // The link went out right after the text at row 21, well inside ten minutes, so its row
        // shows no tip.
        assertNull(tip(list, 22));
        Message link = items.get(22);
        // Moving the link 11 minutes (660000 ms) after row 21 passes the ten-minute limit (600000
        // ms), so binding the row again now shows a tip.
        link.setUpdateAt(new Date(items.get(21).getUpdateAt().getTime() + 11 * 60 * 1000));
        assertEquals(link.getUpdateAt().toLocaleString(), tip(list, 22));

        // Jump to the top and let layout settle. A small upward scroll then makes the chat load
        // older messages.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollBy(0, -10);
        // The two messages left off the first page (22 minus 20) are added, taking 23 rows to 25,
        // and the oldest text now sits at position 1.
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("旧消息1", row(list, 1));
    }

    @Test
    public void aPickedImageIsUploadedSentAndOpensTheViewer() throws Exception {
        // This test signs in a newly registered user before opening the chat.
        AppPrefs.login(ApiRequests.register("picture1", "secret1").blockingFirst());
        XChatActivity chat = openCustomerService();
        RecyclerView list = chat.findViewById(R.id.rv_list);
        int before = list.getAdapter().getItemCount();

        // A real 40x40 JPEG in the cache directory is the file that gets picked.
        File image = new File(chat.getCacheDir(), "chat.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Storage read permission is granted first. The lines below expect the tap on bt_img to
        // start MatisseActivity for a result.
        shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.bt_img).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getAbsolutePath());
        // The picker's answer returns RESULT_OK with the file's path in Matisse's selection-path
        // extra.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, paths));
        // Exactly one new row, at index before, holds the sent image on the sender's side.
        waitFor(() -> list.getAdapter().getItemCount() == before + 1);
        assertTrue(server.calls().contains("attachment::image:submit"));
        View row = bound(list, before);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivRightChat).getVisibility());
        // The server serves the upload: it shows (a bitmap, not the placeholder) in the row and in the viewer.
        waitFor(() -> ((ImageView) row.findViewById(R.id.ivRightChat)).getDrawable() instanceof BitmapDrawable);

        row.findViewById(R.id.layRight).performClick();
        // Tapping the image row starts XImageViewerActivity, with the image list in the "images"
        // extra.
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(XImageViewerActivity.class.getName(), view.getComponent().getClassName());
        String url = view.getStringArrayListExtra("images").get(0);
        // The viewer receives a relative path beginning with images/, not a full URL.
        assertTrue(url.startsWith("images/"));
        XImageViewerActivity viewer = Robolectric.buildActivity(XImageViewerActivity.class, view).setup().get();
        // A single image gives the index text 1/1.
        assertEquals("1/1", String.valueOf(((TextView) viewer.findViewById(R.id.tv_index)).getText()));
        ViewGroup pager = viewer.findViewById(R.id.vp_images);
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aBlankMessageIsNotSent() throws Exception {
        XChatActivity chat = openCustomerService();
        ((EditText) chat.findViewById(R.id.etv_input)).setText("   ");
        chat.findViewById(R.id.bt_send).performClick();
        // Spaces only. After half a second of looper time, the server has seen no message submit.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertFalse(server.calls().contains("conversation::message:submit"));
    }

    /** The count on the icon's read point, null when it shows none. */
    private static Object badge(SimpleMenuItem icon) {
        // readPoint and its show and text fields are private, so reflection reads them. The text
        // is returned only while show is true.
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
        // Pausing, idling 600 ms and resuming makes the resume count as a return from the
        // background, which is what triggers the status request.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        controller.resume();
        XHomeActivity home = controller.get();
        TabHost tabs = home.findViewById(R.id.tabhost);
        // The badge sits on the icon of the tab at index 3, the Mine tab.
        SimpleMenuItem mine = tabs.getTabWidget().getChildTabViewAt(3).findViewById(R.id.ivTabIcon);
        waitFor(() -> "1".equals(badge(mine)));

        // ... and on its row in the conversation list, which opens it
        tabs.setCurrentTab(3);
        waitFor(() -> home.findViewById(R.id.tv_message) != null);
        while (shadowOf(home).getNextStartedActivity() != null) ; // screens started before
        home.findViewById(R.id.tv_message).performClick();
        XConversionActivity conversions = Robolectric.buildActivity(XConversionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = conversions.findViewById(R.id.rv_list);
        // Exactly one conversation, the one started above, carrying one unread answer.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = bound(list, 0);
        assertEquals("1", String.valueOf(((TextView) row.findViewById(R.id.tv_unread)).getText()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_unread).getVisibility());
        row.performClick();
        // Opening the chat from the row's intent marks the answer read, and the wait below holds
        // until the tab badge is gone.
        Robolectric.buildActivity(XChatActivity.class, shadowOf(conversions).getNextStartedActivityForResult().intent).setup();
        waitFor(() -> badge(mine) == null);
    }
}
