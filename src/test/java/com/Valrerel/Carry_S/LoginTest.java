/*
 * Drives the login screen against a stub server. It covers opening the screen from the main
 * screen's centre tab, sending and entering an SMS code, the checks on the input, the contact and
 * agreement links, and the automatic login the launch screen makes with a saved phone. Each test
 * takes a fresh phone from Host.newPhone, so the server-side users of different tests never
 * collide. The assertions compare toast and view texts exactly, so any change to a message in the
 * app must be made here too.
 */
package com.Valrerel.Carry_S;

import static com.Valrerel.Carry_S.Host.click;
import static com.Valrerel.Carry_S.Host.text;
import static com.Valrerel.Carry_S.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.Valrerel.Carry_S.Activity.BrowserActivity;
import com.Valrerel.Carry_S.Activity.LaunchActivity;
import com.Valrerel.Carry_S.Activity.LoginActivity;
import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.controller.LaunchController;
import com.Valrerel.Carry_S.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** U1 login, opened from Main's centre tab, and U2 auto login at start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Only the most recent toast is read, so each check must come straight after the action that
     * raised its toast.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The app manager's user info; its ticket is what the stub server's sessions map is keyed by.
     */
    static User user() {
        return ApplicationEx.getAppManager().getUserInfo();
    }

    /** Opens Login as the app does for a logged-out user: the centre tab asks, "确定" goes on. */
    static void openLogin() {
        // Clearing the session is what makes the centre tab ask for login; a logged-in user would
        // go straight to the centre page.
        ApplicationEx.getAppManager().clearSession();
        Host.start(MainActivity.class);
        click(R.id.activity_main_centre);
        ShadowDialog.getLatestDialog().findViewById(R.id.general_dialog_positive).performClick();
        Host.follow();
        assertTrue(Host.top() instanceof LoginActivity);
    }

    @Test
    public void theCodeTheServerSentLogsInAndThePhoneIsRemembered() {
        StubServer server = Host.server();
        String phone = Host.newPhone();
        openLogin();
        type(R.id.activity_login_phone, phone);
        click(R.id.activity_login_sendauth);
        // The send button turns into a countdown label, so waiting for "60s" shows the request
        // came back before the toast and the code are read.
        Host.waitFor(() -> text(R.id.activity_login_sendauth).equals("60s"));
        assertEquals("验证码发送成功,请注意查收短信!", toast());
        String code = server.getSmsCode(phone);
        // Advancing the clock 30 s takes the label from 60s to 30s; another 30 s ends the
        // countdown, restores the label and enables the button again.
        Host.idleFor(30000);
        assertEquals("30s", text(R.id.activity_login_sendauth));
        Host.idleFor(30000);
        assertEquals("获取验证码", text(R.id.activity_login_sendauth));
        assertTrue(Host.top().findViewById(R.id.activity_login_sendauth).isEnabled());

        ((CheckBox) Host.top().findViewById(R.id.activity_login_read)).setChecked(true);
        // Picks a six-digit code sure to differ from the real one: 111111 if the server sent
        // 000000, otherwise 000000.
        type(R.id.activity_login_code, code.equals("000000") ? "111111" : "000000");
        click(R.id.activity_login_submit);
        // The submit button shows "登录" again once the failed request ends, which is the cue to
        // read the error toast.
        Host.waitFor(() -> text(R.id.activity_login_submit).equals("登录"));
        assertEquals("登录失败!验证码错误.\n错误码:0xF001", toast());
        assertTrue(Host.top() instanceof LoginActivity);

        type(R.id.activity_login_code, code);
        click(R.id.activity_login_submit);
        Host.waitFor(() -> Host.top() instanceof MainActivity);
        assertEquals("登录成功!", toast());
        assertTrue(ApplicationEx.getAppManager().isLoggedIn());
        // A new user gets type 0, and the ticket the app stored must map to that user's id in the
        // server's sessions.
        int id = server.userByPhone(phone).getIntValue("id");
        assertEquals(0, server.users.get(id).getIntValue("type"));
        assertEquals(id, (int) server.sessions.get(user().getTicket()));

        // After logging out, a fresh login screen is filled in with the last phone that logged in.
        ApplicationEx.getAppManager().clearSession();
        Host.start(LoginActivity.class);
        assertEquals(phone, text(R.id.activity_login_phone));
    }

    @Test
    public void badPhoneBadCodeAndUntickedAgreementAreRefusedAndTheButtonsWork() {
        String phone = Host.newPhone();
        openLogin();
        // Replacing the first two digits with 12 keeps the length but gives a bad prefix, so the
        // client refuses before any request; the later null SMS code shows nothing was sent.
        type(R.id.activity_login_phone, "12" + phone.substring(2));
        click(R.id.activity_login_sendauth);
        assertEquals("手机号码格式不正确,请核对后重试!", toast());
        // Dropping the first digit leaves a number that is one digit short, which submit refuses
        // as well.
        type(R.id.activity_login_phone, phone.substring(1));
        click(R.id.activity_login_submit);
        assertEquals("手机号码格式不正确,请核对后重试!", toast());
        type(R.id.activity_login_phone, phone);
        // A five-digit code fails the format check; six digits pass it, but the unticked agreement
        // still blocks the submit.
        type(R.id.activity_login_code, "12345");
        click(R.id.activity_login_submit);
        assertEquals("验证码格式不正确,请核对后重试!", toast());
        type(R.id.activity_login_code, "123456");
        click(R.id.activity_login_submit);
        assertEquals("您必须了解并同意《服务协议》!", toast());
        assertNull(Host.server().getSmsCode("12" + phone.substring(2)));
        // No server user exists, so none of the refused submits reached the server.
        assertNull(Host.server().userByPhone(phone));

        click(R.id.activity_login_contact);
        assertEquals("4000-000-000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.general_dialog_message)).getText());
        ShadowDialog.getLatestDialog().findViewById(R.id.general_dialog_positive).performClick();
        // Peeking leaves the dial intent queued rather than taking it off.
        Intent dial = shadowOf(Host.app()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
        Host.follow();
        click(R.id.activity_login_agreement);
        assertTrue(Host.top() instanceof BrowserActivity);
        assertEquals("http://www.app.example/agreement/index.html", Host.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void startLogsInAgainWithTheSavedPhoneAndARefusalOpensLogin() {
        StubServer server = Host.server();
        String phone = Host.newPhone();
        Host.login(phone);
        String ticket = user().getTicket();
        // Marks the guide as shown, so the launch screen does not show it again before its
        // automatic login.
        new LaunchController().markGuideShown();
        Host.start(LaunchActivity.class);
        // Advances the clock 2.5 s, so the launch screen's wait ends before the server is watched.
        Host.idleFor(2500);
        Host.waitFor(() -> server.userByPhone(phone).get("device") != null);
        assertTrue(Host.top() instanceof MainActivity);
        // The automatic login is given a new ticket rather than keeping the saved one.
        assertTrue(!ticket.equals(user().getTicket()));
        assertEquals(server.userByPhone(phone).getIntValue("id"), (int) server.sessions.get(user().getTicket()));

        server.userByPhone(phone).remove("lastlogin"); // the server no longer knows this login
        Host.start(LaunchActivity.class);
        Host.idleFor(2500);
        Host.waitFor(() -> Host.top() instanceof LoginActivity);
        // A refused automatic login shows code 0xF000, unlike the 0xF001 of a wrong SMS code.
        assertEquals("登录验证失败,请手动重新登录!\n错误码:0xF000", toast());
    }
}
