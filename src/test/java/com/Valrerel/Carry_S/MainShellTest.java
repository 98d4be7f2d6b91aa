/*
 * Checks the main screen's shell against the stub server. The centre and release tabs gate on
 * login and then on real-name data, and two back presses exit. A "what" extra raises the
 * forced-logout or the invalid-real-name dialog, and an update check offers newer versions. A
 * network failure, and a session taken over by another device, get app-wide replies. Dialogs are
 * read through ShadowDialog's latest dialog, and their buttons are found by visible text with find
 * and tapDialog rather than by id. Tests that point the app at another server or change the stub's
 * app info undo it in finally, so later tests see the normal stub.
 */
package com.Valrerel.Carry_S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.Valrerel.Carry_S.Activity.AboutActivity;
import com.Valrerel.Carry_S.Activity.AutonymActivity;
import com.Valrerel.Carry_S.Activity.BrowserActivity;
import com.Valrerel.Carry_S.Activity.LoginActivity;
import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Activity.ReleaseActivity;
import com.Valrerel.Carry_S.Expand.ApplicationEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** S3 main shell, S4 update check, S10 global replies. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @Test
    public void centreAndReleaseAskForLoginThenRealNameAndBackTwiceExits() {
        StubServer server = Host.server();
        ApplicationEx.getAppManager().clearSession();
        MainActivity main = Host.start(MainActivity.class);
        main.findViewById(R.id.activity_main_centre).performClick();
        Host.follow();
        // With no session, the centre tab only prompts, and the confirm button leads to Login.
        assertEquals("为了给您提供更优质的服务,您必须先登录才能使用软件的全部功能.", dialogText(R.id.general_dialog_message));
        tapDialog("确定");
        assertTrue(Host.top() instanceof LoginActivity);

        String phone = Host.newPhone();
        // A fresh account that has sent no real-name papers yet, which the release tab checks
        // below.
        Host.login(phone);
        main = Host.start(MainActivity.class);
        main.findViewById(R.id.activity_main_centre).performClick();
        Host.follow();
        // On the centre tab the main toolbar is hidden and the centre page's about entry is shown.
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_toolbar).getVisibility());
        assertTrue(main.findViewById(R.id.fragment_main_centre_about).isShown());
        // rebuilt, as after a rotation: the restored tab pages are used, none added beside them
        assertEquals(2, Robolectric.buildActivity(MainActivity.class).setup().recreate().get()
                .getSupportFragmentManager().getFragments().size());
        // Release without real-name data asks for it and offers to open the real-name screen.
        main.findViewById(R.id.activity_main_release).performClick();
        Host.follow();
        assertEquals("您还没有提交认证资料,请先进行实名认证.", dialogText(R.id.general_dialog_message));
        tapDialog("实名认证");
        assertTrue(Host.top() instanceof AutonymActivity);

        // The review is approved on the server and a fresh login follows before release is tried
        // again, which then opens directly.
        server.review(phone, true, "");
        Host.login(phone);
        main = Host.start(MainActivity.class);
        main.findViewById(R.id.activity_main_release).performClick();
        Host.follow();
        assertTrue(Host.top() instanceof ReleaseActivity);

        main = Host.start(MainActivity.class);
        // The first back press only warns; a second one, with no clock advance in between,
        // finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void signedInElsewhereAndRealNameInvalidDialogsLeadToLoginAndAutonym() {
        Host.server();
        // An extra "what" of 2 makes Main open with the forced-offline dialog; 3, used below,
        // raises the invalid real-name dialog.
        Host.start(MainActivity.class, new Intent().putExtra("what", 2));
        assertEquals("您的账号在另一台设备登录,您已被迫下线!", dialogText(R.id.general_dialog_message));
        // This dialog cannot be cancelled, so the user must choose to log in again.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        tapDialog("重新登录");
        assertTrue(Host.top() instanceof LoginActivity);
        // Login opened from this dialog carries mode 1; getIntExtra's default of 0 would show the
        // extra was missing.
        assertEquals(1, Host.top().getIntent().getIntExtra("mode", 0));

        Host.login(Host.newPhone());
        Host.start(MainActivity.class, new Intent().putExtra("what", 3));
        assertEquals("您的认证信息失效了,请您重新上传您的实名信息!", dialogText(R.id.general_dialog_message));
        tapDialog("现在认证");
        assertTrue(Host.top() instanceof AutonymActivity);
    }

    @Test
    public void aNewerVersionIsOfferedOnMainForcedOrNot() {
        StubServer server = Host.server();
        try {
            // Offers 1.0.1 with a flag of 0, an optional update; finally sets 1.0.0 back so that
            // other tests see no update.
            server.setAppInfo("1.0.1", 0);
            Host.start(MainActivity.class);
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("发现新版本", dialogText(R.id.general_dialog_title));
            String notes = dialogText(R.id.general_dialog_message);
            // The notes must hold the version, the change text and a fixed instant formatted
            // year-month-day in the JVM's default zone, so the check holds in any zone.
            assertTrue(notes, notes.contains("1.0.1") && notes.contains("修复已知问题")
                    && notes.contains(String.format("%1$tY-%1$tm-%1$td", new Date(1735689600000L))));
            assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
            // An optional update can be cancelled and shows the "暂不升级" button.
            assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "暂不升级").isShown());
            tapDialog("立即升级");
            assertTrue(Host.top() instanceof BrowserActivity);
            WebView page = Host.top().findViewById(R.id.activity_browser_webview);
            assertEquals("http://www.cargo-app.example/m/app.html", shadowOf(page).getLastLoadedUrl());

            server.setAppInfo("1.0.1", 1);
            // The reset makes waitFor wait for the second start's dialog instead of finding the
            // one left from the first.
            ShadowDialog.reset();
            Host.start(MainActivity.class);
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
            // With a flag of 1, find gives null, because that button is absent or not visible.
            assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "暂不升级"));
        } finally {
            server.setAppInfo("1.0.0", 0);
        }
    }

    @Test
    public void theNewestVersionShowsNothingOnMainAndAToastInAbout() {
        Host.server();
        Host.login(Host.newPhone());
        MainActivity main = Host.start(MainActivity.class);
        main.findViewById(R.id.activity_main_centre).performClick();
        Host.follow();
        main.findViewById(R.id.fragment_main_centre_about).performClick();
        Host.follow();
        AboutActivity about = (AboutActivity) Host.top();
        about.findViewById(R.id.activity_about_update).performClick();
        Host.waitFor(() -> "已经是最新版本!感谢您的支持!".equals(ShadowToast.getTextOfLatestToast()));
        // At the newest version neither Main's check nor the about check raised any dialog; only
        // the toast appears.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNetworkErrorToastsAndASessionEndedElsewhereReturnsToMainSignedOut() throws Exception {
        StubServer server = Host.server();
        int closed;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so connecting to it fails with a network error.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("carry.server", "http://127.0.0.1:" + closed);
        try {
            Host.start(MainActivity.class);
            Host.waitFor(() -> "网络错误了,请检查您的网络连接后重试.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Host.server() is called again, after the dead address, before the session part uses
            // the stub.
            Host.server();
        }

        String phone = Host.newPhone();
        Host.login(phone);
        MainActivity main = Host.start(MainActivity.class);
        // Waits until the app's session has a device recorded on the server before another device
        // takes it over.
        Host.waitFor(() -> server.userByPhone(phone).containsKey("device"));
        // the same phone logs in on another device
        post(server, "user/sendsms", "type=0&phone=" + phone);
        // Logging the same phone in with the code the server just sent takes the session away from
        // the app.
        post(server, "user/login", "type=0&phone=" + phone + "&authcode=" + server.getSmsCode(phone));
        // The centre tab's request gets the session-ended reply: the forced-offline dialog shows,
        // Main stays on top and the local session is dropped.
        main.findViewById(R.id.activity_main_centre).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("您的账号在另一台设备登录,您已被迫下线!", dialogText(R.id.general_dialog_message));
        assertTrue(Host.top() instanceof MainActivity);
        assertFalse(ApplicationEx.getAppManager().isLoggedIn());
    }

    /**
     * Posts a form straight to the stub API as a second device would; reading and closing the
     * response completes the call, and an error status throws from getInputStream.
     */
    private static void post(StubServer server, String api, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/api/" + api).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }

    /** The text of a view of the latest dialog. */
    static String dialogText(int id) {
        // Fails with an exception if no dialog was shown or the view is not in it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Taps the button of the latest dialog that carries the text. */
    static void tapDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((View) find(dialog.getWindow().getDecorView(), text).getParent()).performClick();
        Host.follow();
    }

    /**
     * Depth-first search for the first visible TextView whose text matches exactly. A view that is
     * not VISIBLE hides its whole subtree, so a hidden button counts as missing. Returns null when
     * nothing matches.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
