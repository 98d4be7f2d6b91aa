/*
 * Robolectric tests of the background location and device reports and of the points popup after
 * login. Location comes from the carry.location system property: a comma-separated string whose
 * first two fields are latitude and longitude and whose last field is the address. Each test
 * clears the property in finally, so later tests run without a forced location. Server replies
 * arrive asynchronously, so the tests wait on the server's user record rather than on screens.
 */
package com.Valrerel.Carry_S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Valrerel.Carry_S.Activity.BankActivity;
import com.Valrerel.Carry_S.Activity.LaunchActivity;
import com.Valrerel.Carry_S.Activity.LoginActivity;
import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Service.BackgroundService;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** S8 background service (location, device), S9 points popup. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void fixesOfALoggedInUserReachTheServerAndTheDeviceIsSentAfterLogin() {
        StubServer server = Host.server();
        // Set before anything starts, so the first location broadcast already uses it.
        System.setProperty("carry.location", "39.9087,116.3975,131,北京市东城区");
        try {
            Host.start(LaunchActivity.class);
            String phone = Host.newPhone();
            Host.login(phone);
            Host.start(MainActivity.class);
            JSONObject user = server.userByPhone(phone);
            // Waits for both the location and the device report that follows login.
            Host.waitFor(() -> user.getJSONObject("now").getDoubleValue("lat") == 39.9087 && user.containsKey("device"));
            JSONObject now = user.getJSONObject("now");
            assertEquals(116.3975, now.getDoubleValue("lon"), 0);
            assertEquals("北京市东城区", now.getString("addr"));
            // The stored position carries the city code 110000 for this location.
            assertEquals(110000, now.getIntValue("geocode"));
            assertEquals("1.0.0", user.getJSONObject("device").getString("version"));

            // the device moves; the next location broadcast of the app sends the new fix
            System.setProperty("carry.location", "31.2304,121.4737,289,上海市黄浦区");
            // Starting Main again triggers the next location report, which picks up the changed
            // property.
            Host.start(MainActivity.class);
            Host.waitFor(() -> user.getJSONObject("now").getDoubleValue("lat") == 31.2304);
            assertEquals(310000, user.getJSONObject("now").getIntValue("geocode"));

            // the system ends the service, which asks to be started again: push is on again
            Robolectric.buildService(BackgroundService.class).create().destroy();
            assertEquals(BackgroundService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
            Robolectric.buildService(BackgroundService.class).create();
            // The preference defaults to true here, so false shows the new service wrote the
            // stopped flag back off.
            assertFalse(Host.app().getSharedPreferences("jpush", 0).getBoolean("stopped", true));
        } finally {
            System.clearProperty("carry.location");
        }
    }

    @Test
    public void fixesAcrossChinaGoWithTheirCitysCodeAndItsProvinceIsPicked() {
        StubServer server = Host.server();
        String phone = Host.newPhone();
        ReleaseTest.shipper(phone);
        JSONObject user = server.userByPhone(phone);
        // Pairs of a location string and its expected city code. The last one is still current
        // when the release screen opens.
        String[][] fixes = {{"43.8256,87.6168,92,新疆乌鲁木齐市天山区", "650100"},
                {"29.6525,91.1721,100,西藏拉萨市城关区", "540100"}, {"30.6598,104.0657,75,四川省成都市锦江区", "510100"}};
        try {
            for (String[] fix : fixes) {
                System.setProperty("carry.location", fix[0]);
                Host.start(MainActivity.class);
                // Each location must reach the server before the next is set, or an earlier code
                // could be overwritten unseen.
                Host.waitFor(() -> user.getJSONObject("now").getIntValue("geocode") == Integer.parseInt(fix[1]));
            }
            Host.click(R.id.activity_main_release);
            // The release start defaults to the last reported address.
            assertEquals("四川省成都市锦江区", Host.text(R.id.activity_release_begin_text));
            Host.click(R.id.activity_release_end);
            // Drags the city list so the province entry can be tapped.
            VehicleTest.drag(Host.top().findViewById(R.id.fragment_position_city_recyclerview), 300, 0);
            Host.tap("四川省");
            assertTrue(Host.findText("成都市") != null);
        } finally {
            System.clearProperty("carry.location");
        }
    }

    @Test
    public void pointsOfALoginReplyPopUpOnMainAndDetailsOpenTheWallet() {
        StubServer server = Host.server();
        // The session is cleared so the centre tab asks for a login.
        ApplicationEx.getAppManager().clearSession();
        MainActivity main = Host.start(MainActivity.class);
        main.findViewById(R.id.activity_main_centre).performClick();
        Host.follow();
        // Confirming the dialog leads to the login screen.
        MainShellTest.tapDialog("确定");
        LoginActivity login = (LoginActivity) Host.top();
        String phone = Host.newPhone();
        ((EditText) login.findViewById(R.id.activity_login_phone)).setText(phone);
        login.findViewById(R.id.activity_login_sendauth).performClick();
        Host.waitFor(() -> server.getSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.activity_login_code)).setText(server.getSmsCode(phone));
        // The agreement box must be ticked before submit is accepted.
        login.findViewById(R.id.activity_login_read).performClick();
        login.findViewById(R.id.activity_login_submit).performClick();
        // Waits for Main to return to the top with a popup shown.
        Host.waitFor(() -> Host.top() == main && shadowOf(Host.app()).getLatestPopupWindow() != null);

        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView points = popup.getContentView().findViewById(R.id.general_popupwindow_obtainintegral_integral);
        // The login reply for this new user grants 2 points.
        assertEquals("2", points.getText().toString());
        // A touch on details opens the wallet and dismisses the popup.
        Host.finger(popup.getContentView().findViewById(R.id.general_popupwindow_obtainintegral_details));
        assertTrue(Host.top() instanceof BankActivity);
        assertFalse(popup.isShowing());
    }
}
