/*
 * Robolectric tests of the account flows a user reaches from the home screen's Mine tab:
 * registering by form, from the sign-in screen or with one click, signing out and in, profile and
 * contact edits, the gesture lock, and the forbidden screen. A local AppServer is started for each
 * test, and server.fail makes one named request answer with a given code. Tests follow each
 * started intent through next() and poll with waitFor for answers that show up asynchronously in
 * views or toasts. The user, the network session and the base URL are static, so teardown clears
 * all three and each test starts signed out.
 */
package com.quaranix.valvivel.common.signIn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.common.editProfile.XEditContactActivity;
import com.quaranix.valvivel.common.editProfile.XEditProfileActivity;
import com.quaranix.valvivel.common.forbidden.XForbiddenActivity;
import com.quaranix.valvivel.common.register.XRegisterActivity;
import com.quaranix.valvivel.common.securityGesture.CreateGestureActivity;
import com.quaranix.valvivel.common.securityGesture.GestureLoginActivity;
import com.quaranix.valvivel.common.settings.XSettingsActivity;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.quaranix.valvivel.common.welcome.WelcomeActivity;
import com.quaranix.valvivel.home.XHomeActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.utils.PrefsUtils;
import com.quaranix.valvivel.widget.lockpattern.widget.LockPatternView;
import com.valvivel.encryptnet.net.data.NetConfig;
import com.zhihu.matisse.ui.MatisseActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts as a user meets them from the Mine tab: register, sign in and out, profile and contact
 * edits, the gesture lock, and the forbidden screen, against the app-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Answers the app's requests during one test; fail() on it makes a named call answer with an
     * error code.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // Starts every test without a signed-in user, whatever the last one left.
        AppPrefs.userInfo = null;
        server = new AppServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
        // The session kept after a sign-in outlives the activities, so it is cleared with the base
        // URL and user.
        NetConfig.clearSession();
        NetConfig.setBaseUrl(null);
        AppPrefs.userInfo = null;
    }

    /**
     * Polls for up to 10 s, advancing the main looper by 100 ms and sleeping 20 ms each round, so
     * background answers can reach the UI.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Only the latest toast is compared, so a toast with the same text left over from an earlier
     * step satisfies the wait at once.
     */
    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Forgets the screens started so far (Robolectric keeps one list for the whole app). */
    private static void forgetStarted(Activity a) {
        // Each call consumes one started intent; the loop ends when none is left.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }

    /**
     * Consumes the oldest started intent, asserts that it targets `type` and builds that activity;
     * if nothing was started, the intent is null and this throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The view must be an EditText, or the cast throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Home, its Mine tab, and the name shown there. */
    private static XHomeActivity mineTab() {
        // The looper is not idled here; callers wait with waitFor for what the tab loads.
        XHomeActivity home = Robolectric.buildActivity(XHomeActivity.class).setup().get();
        ((TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
        return home;
    }

    /**
     * Returns false rather than throwing when the view is missing, so it can be polled before the
     * layout exists.
     */
    private static boolean shows(Activity a, int id, String text) {
        TextView view = a.findViewById(id);
        return view != null && text.equals(String.valueOf(view.getText()));
    }

    /** Registers through the register screen opened from the Mine tab. */
    private XHomeActivity registerFromMine(String username, String password) throws Exception {
        XHomeActivity home = mineTab();
        // Waits for the label shown to a user who is not signed in, so the tap below finds the
        // visitor state.
        waitFor(() -> shows(home, R.id.tv_to_login, "游客"));
        // Drops the intents home started during setup, so next() gets the one from this tap.
        forgetStarted(home);
        // While not signed in, tapping the name row opens the register screen.
        home.findViewById(R.id.tv_to_login).performClick();
        XRegisterActivity register = next(home, XRegisterActivity.class);
        type(register, R.id.tv_nickname, username);
        type(register, R.id.tv_password, password);
        type(register, R.id.tv_confirm_password, password);
        register.findViewById(R.id.tv_register).performClick();
        // Home is not rebuilt: its label has to follow the sign-in on its own.
        waitFor(() -> shows(home, R.id.tv_to_login, username));
        return home;
    }

    private static void confirmInput(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void registerFromMineShowsTheNewUser() throws Exception {
        registerFromMine("reader01", "secret1");
        assertTrue(AppPrefs.isLoggedIn());
        assertEquals("reader01", AppPrefs.getUserInfo().getUsername());
    }

    @Test
    public void registerFromTheSignInScreenShowsTheNewUser() throws Exception {
        XHomeActivity home = mineTab();
        // Same visitor check as in registerFromMine before the name row is tapped.
        waitFor(() -> shows(home, R.id.tv_to_login, "游客"));
        forgetStarted(home);
        home.findViewById(R.id.tv_to_login).performClick();
        XRegisterActivity fromMine = next(home, XRegisterActivity.class);
        // The register screen links to sign-in, and sign-in links on to a new register screen.
        fromMine.findViewById(R.id.tv_sign_in).performClick();
        XSignInActivity signIn = next(fromMine, XSignInActivity.class);
        signIn.findViewById(R.id.tv_register).performClick();
        XRegisterActivity register = next(signIn, XRegisterActivity.class);
        type(register, R.id.tv_nickname, "reader06");
        type(register, R.id.tv_password, "secret6");
        type(register, R.id.tv_confirm_password, "secret6");
        register.findViewById(R.id.tv_register).performClick();
        // A registration on the third screen still updates the first home.
        waitFor(() -> shows(home, R.id.tv_to_login, "reader06"));
    }

    @Test
    public void registerRefusesBadNamesMismatchesAndTakenNames() throws Exception {
        // Registered through the API directly so the name is already taken when the form tries it.
        com.quaranix.valvivel.data.net.ApiRequests.register("taken001", "pw").blockingFirst();
        XRegisterActivity register = Robolectric.buildActivity(XRegisterActivity.class).setup().get();
        // Each case: name, password, confirmation and expected toast; an underscore in the name is
        // refused, then a confirmation that differs.
        String[][] cases = {
                {"reader_1", "pw1", "pw1", "用户名格式不合法"},
                {"reader02", "pw1", "pw2", "两次输入密码不同"},
        };
        for (String[] c : cases) {
            Thread.sleep(3000); // the screen ignores taps within 3 s of the last one
            type(register, R.id.tv_nickname, c[0]);
            type(register, R.id.tv_password, c[1]);
            type(register, R.id.tv_confirm_password, c[2]);
            register.findViewById(R.id.tv_register).performClick();
            // The toast is awaited because the check may answer after the tap.
            waitForToast(c[3]);
        }
        Thread.sleep(3000);
        // The password field still holds the value from the last case, so only the name and
        // confirmation are set.
        type(register, R.id.tv_nickname, "taken001");
        type(register, R.id.tv_confirm_password, "pw1");
        register.findViewById(R.id.tv_register).performClick();
        waitForToast("用户名已存在");
        // None of the refused attempts signed the user in.
        assertFalse(AppPrefs.isLoggedIn());
    }

    @Test
    public void oneClickRegisterNamesTheAccountAfterTheVisitorAndSavesItsCredentials() throws Exception {
        XHomeActivity home = mineTab();
        // The visitor account has a username once the start-up request has answered.
        waitFor(() -> AppPrefs.getUserInfo().getUsername() != null);
        String visitor = AppPrefs.getUserInfo().getUsername();
        forgetStarted(home);
        home.findViewById(R.id.tv_to_login).performClick();
        XRegisterActivity register = next(home, XRegisterActivity.class);
        // Write permission and mounted storage are needed for the credentials file checked at the
        // end of the test.
        shadowOf(register.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        register.findViewById(R.id.tv_one_click_register).performClick();
        // The account name is the last 7 characters of the visitor name, for example a visitor
        // name ending in 4567890 gives 4567890; a name shorter than 7 characters throws here.
        String name = visitor.substring(visitor.length() - 7);
        waitFor(() -> shows(home, R.id.tv_to_login, name));
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "bookreader");
        // Exactly one file is written to that folder; if the folder is missing, listFiles returns
        // null and this throws.
        assertEquals(1, saved.listFiles().length);
    }

    @Test
    public void signOutThenSignInWithAWrongAndTheRightPassword() throws Exception {
        XHomeActivity home = registerFromMine("reader03", "secret3");
        // Mine -> the name -> profile -> sign out.
        home.findViewById(R.id.tv_to_login).performClick();
        // When signed in, the name row opens the profile instead of the register screen.
        XEditProfileActivity profile = next(home, XEditProfileActivity.class);
        profile.findViewById(R.id.tv_sign_out).performClick();
        // Sign-out finishes the profile screen after the request answers, not on the tap.
        waitFor(profile::isFinishing);
        assertFalse(AppPrefs.isLoggedIn());
        waitFor(() -> shows(home, R.id.tv_to_login, "游客"));

        // Mine -> register -> sign in.
        home.findViewById(R.id.tv_to_login).performClick();
        XRegisterActivity register = next(home, XRegisterActivity.class);
        register.findViewById(R.id.tv_sign_in).performClick();
        XSignInActivity signIn = next(register, XSignInActivity.class);
        type(signIn, R.id.tv_nickname, "reader03");
        type(signIn, R.id.tv_password, "wrong");
        signIn.findViewById(R.id.tv_sign_in).performClick();
        // A wrong password leaves the user signed out and keeps the screen open.
        waitForToast("用户名或密码错误");
        assertFalse(AppPrefs.isLoggedIn());

        // The sign-in screen also ignores taps within 3 s of the last one.
        Thread.sleep(3000);
        type(signIn, R.id.tv_password, "secret3");
        signIn.findViewById(R.id.tv_sign_in).performClick();
        waitFor(() -> shows(home, R.id.tv_to_login, "reader03"));
        // A successful sign-in also starts home, besides updating the open one.
        assertEquals(XHomeActivity.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileNicknameEmailAndAvatar() throws Exception {
        XHomeActivity home = registerFromMine("reader04", "secret4");
        home.findViewById(R.id.tv_to_login).performClick();
        XEditProfileActivity profile = next(home, XEditProfileActivity.class);

        // The nickname row opens an input dialog that confirmInput fills and confirms.
        profile.findViewById(R.id.rl_nickname_container).performClick();
        confirmInput("小读者");
        // The new nickname replaces the name on the Mine tab.
        waitFor(() -> shows(home, R.id.tv_to_login, "小读者"));

        profile.findViewById(R.id.rl_email_container).performClick();
        confirmInput("not-an-email");
        // An invalid address is refused with a toast before any request is made.
        waitForToast("邮箱格式不合法");
        profile.findViewById(R.id.rl_email_container).performClick();
        confirmInput("reader@example.com");
        waitFor(() -> shows(profile, R.id.tv_email, "reader@example.com"));

        // The avatar: the picker answers with an image file, which is compressed and uploaded.
        File image = new File(profile.getCacheDir(), "avatar.jpg");
        // A 400 by 400 image of one solid colour, saved as a JPEG in the cache directory, plays
        // the part of the picked photo.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Read permission has to be granted before the photo row opens the picker.
        shadowOf(profile.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.rl_photo_container).performClick();
        // The picker is started for a result; its intent is what receiveResult matches the answer
        // against.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getAbsolutePath());
        // Answers as the picker does, with the selected paths under its result key.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, paths));
        // After the upload the avatar holds the path the server returned, which starts with
        // "images/".
        waitFor(() -> AppPrefs.getUserInfo().getAvatar().startsWith("images/"));
        // The server serves the upload: it shows (a bitmap, not the placeholder) on the profile and the Mine tab.
        waitFor(() -> ((ImageView) profile.findViewById(R.id.iv_cover)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) home.findViewById(R.id.iv_cover)).getDrawable() instanceof BitmapDrawable);
        // The nickname and email set earlier are still held after the avatar change.
        assertEquals("小读者", AppPrefs.getUserInfo().getNickname());
        assertEquals("reader@example.com", AppPrefs.getUserInfo().getEmail());

        // An upload that fails leaves sign-out open.
        server.fail("attachment::image:submit", 500);
        // The same file is picked again, but now the upload answers 500.
        profile.findViewById(R.id.rl_photo_container).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, paths));
        // Sign-out is tapped on every round until the screen finishes, since the failed upload
        // answers asynchronously.
        waitFor(() -> {
            profile.findViewById(R.id.tv_sign_out).performClick();
            return profile.isFinishing();
        });
    }

    @Test
    public void editContactEmailWhileThePhoneRowStaysForVips() throws Exception {
        XHomeActivity home = registerFromMine("reader05", "secret5");
        // The email tip on the Mine tab opens the contact screen.
        home.findViewById(R.id.tv_email_tip).performClick();
        XEditContactActivity contact = next(home, XEditContactActivity.class);
        // For a user who is not VIP, the phone row is disabled and shows the upgrade hint.
        assertFalse(contact.findViewById(R.id.rl_phone).isEnabled());
        assertTrue(shows(contact, R.id.tv_phone, "升级为VIP，便可绑定手机号"));
        contact.findViewById(R.id.rl_email).performClick();
        confirmInput("reader5@example.com");
        waitFor(() -> shows(contact, R.id.tv_email, "reader5@example.com"));
        // The new address is stored in the user info as well as shown.
        assertEquals("reader5@example.com", AppPrefs.getUserInfo().getEmail());
    }

    /** Draws a pattern through the cells (row, column pairs) with touch events. */
    private static void draw(LockPatternView view, int... cells) {
        // Each cell's centre is at one third of the view's size per step plus half a step; for a
        // 300 by 300 view, cell (1, 2) is at x 250, y 150. The view must already be laid out, or
        // every point is at 0.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i += 2) {
            float x = cells[i + 1] * w + w / 2, y = cells[i] * h + h / 2;
            // The first cell presses down and the others move; event times step with i so each
            // event is later than the last.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            // The finger is lifted on the last cell, which ends the pattern.
            if (i == cells.length - 2) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void gestureLockSetInSettingsIsAskedForAtTheNextStartAndCanBeTurnedOff() throws Exception {
        FragmentActivity settings = Robolectric.buildActivity(XSettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.container);
        // This preference opens the pattern-creating screen for a result.
        fragment.findPreference(settings.getString(R.string.pk_guest_login)).performClick();
        Intent create = shadowOf(settings).getNextStartedActivityForResult().intent;
        CreateGestureActivity creating = Robolectric.buildActivity(CreateGestureActivity.class, create).setup().get();
        LockPatternView pad = creating.findViewById(R.id.lockPatternView);
        // The same four-cell pattern is drawn twice: once to enter it and once to confirm it.
        draw(pad, 0, 0, 0, 1, 0, 2, 1, 2);
        draw(pad, 0, 0, 0, 1, 0, 2, 1, 2);
        // A matching confirmation saves the pattern and finishes the screen.
        assertTrue(creating.isFinishing());
        forgetStarted(creating);

        // The next start: the splash asks for the pattern.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash starts its next screen after a delay, so the wait runs until something is
        // started.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        GestureLoginActivity login = next(welcome, GestureLoginActivity.class);
        LockPatternView lock = login.findViewById(R.id.lockPatternView);
        // A different pattern shows the wrong-pattern message and keeps the lock screen open.
        draw(lock, 0, 0, 1, 0, 2, 0, 2, 1);
        assertTrue(shows(login, R.id.messageTv, login.getString(R.string.gesture_login_wrong)));
        assertFalse(login.isFinishing());
        // The saved pattern unlocks, finishes the lock screen and starts home.
        draw(lock, 0, 0, 0, 1, 0, 2, 1, 2);
        assertTrue(login.isFinishing());
        assertEquals(XHomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Off again in settings: the next start goes straight home.
        FragmentActivity again = Robolectric.buildActivity(XSettingsActivity.class).setup().get();
        androidx.preference.SwitchPreference lockSwitch = ((PreferenceFragmentCompat) again.getSupportFragmentManager()
                .findFragmentById(R.id.container)).findPreference(again.getString(R.string.pk_guest_login));
        // A new settings screen shows the switch on because a pattern is saved.
        assertTrue(lockSwitch.isChecked());
        // Turning the switch off removes the pattern and reports it with a toast.
        lockSwitch.performClick();
        assertEquals("手势密码已关闭", ShadowToast.getTextOfLatestToast());
        // Drops what was started so far, so only the next splash's start is checked.
        forgetStarted(again);
        Activity start = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(XHomeActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /** A forgotten pattern goes with the sign-in: the pattern is removed, the account signed out, and the sign-in opens, not home. */
    @Test
    public void aForgottenPatternSignsOutAndOpensTheSignIn() {
        // Signs in through the API directly, with no screens involved.
        AppPrefs.login(ApiRequests.register("reader06", "secret6").blockingFirst());
        // Storing a value under the pattern key is enough for the lock screen to have a pattern to
        // forget.
        PrefsUtils.get(AppContext.context).putString(CreateGestureActivity.GESTURE_PASSWORD, "pattern");
        GestureLoginActivity login = Robolectric.buildActivity(GestureLoginActivity.class).setup().get();
        login.findViewById(R.id.forgetGestureBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife take clicks again
        assertFalse(AppPrefs.isLoggedIn());
        assertNull(PrefsUtils.get(AppContext.context).getString(CreateGestureActivity.GESTURE_PASSWORD));
        assertEquals(XSignInActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Only the sign-in is started; home is not started after it.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aNotPermittedAnswerShowsTheServersReasonAndItsExitGoesHome() throws Exception {
        // The profile request answers with the not-permitted code.
        server.fail("user::profile", NetConfig.ERROR_CODE.NOT_PERMISSION.code);
        org.robolectric.android.controller.ActivityController<XHomeActivity> controller =
                Robolectric.buildActivity(XHomeActivity.class).setup();
        XHomeActivity home = controller.get();
        ((TabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
        // Home reacts to the refused profile request by starting itself again.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(XHomeActivity.class.getName(), again.getComponent().getClassName());
        // Handing that intent back to the same home (onNewIntent) is what opens the forbidden
        // screen.
        controller.newIntent(again);
        XForbiddenActivity forbidden = next(home, XForbiddenActivity.class);
        // The status text shows the reason from the server's answer.
        assertEquals("error 403", String.valueOf(((TextView) forbidden.findViewById(R.id.tv_status)).getText()));
        forbidden.findViewById(R.id.bt_submit).performClick();
        // The exit button finishes the forbidden screen and starts home.
        assertTrue(forbidden.isFinishing());
        assertEquals(XHomeActivity.class.getName(),
                shadowOf(forbidden).getNextStartedActivity().getComponent().getClassName());
    }
}
