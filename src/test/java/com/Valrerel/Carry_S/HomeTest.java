/*
 * Drives the home screen and the network screen end to end, with Host standing in for the device.
 * Each test brings up the in-process server, starts an activity and clicks its views, then calls
 * Host.follow so whatever the app asked to start is built before the foreground activity is
 * checked. The home test logs in a fresh phone and waits for the notice to arrive over the
 * network. It follows the notice and the banner into the browser, reading the URL its WebView last
 * loaded, and checks that each tile opens its own screen. The network test removes every
 * connection before launch so the launch screen forwards to the network screen, then reports a
 * mobile connection through a broadcast.
 */
package com.Valrerel.Carry_S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrerel.Carry_S.Activity.BrowserActivity;
import com.Valrerel.Carry_S.Activity.EquityActivity;
import com.Valrerel.Carry_S.Activity.LaunchActivity;
import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Activity.NetworkActivity;
import com.Valrerel.Carry_S.Activity.VehicleActivity;
import com.Valrerel.Carry_S.Activity.WaybillActivity;
import com.Valrerel.Carry_S.controller.LaunchController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** S5 home tab, S6 browser, S7 network screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Test
    public void homeShowsTheNoticeAndTheServersBannersAndItsTilesOpenTheirScreens() {
        Host.server();
        Host.login(Host.newPhone());
        MainActivity main = Host.start(MainActivity.class);
        TextView notice = main.findViewById(R.id.fragment_main_index_notice_text);
        // The notice arrives from the server on another thread, so waitFor keeps idling the main
        // looper until the text view shows it.
        Host.waitFor(() -> "新用户完成实名认证即可发布货源".contentEquals(notice.getText()));
        main.findViewById(R.id.fragment_main_index_notice).performClick();
        // The click only records a launch request, and follow turns it into the browser on top.
        Host.follow();
        assertEquals("http://www.cargo-app.example/notice/1.html", browserUrl());
        Host.back();

        // The home screen is started again once the banner data is stored in that preferences
        // file, so the pager and its dots are built with the data present.
        Host.waitFor(() -> Host.app().getSharedPreferences("AdPagerController", 0).contains("banner"));
        main = Host.start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.fragment_main_index_viewpager);
        ViewGroup dots = main.findViewById(R.id.fragment_main_index_pointer);
        assertEquals(2, dots.getChildCount());
        int shown = pager.getCurrentItem();
        // The pager can hold several page views at once; only the child whose left edge equals the
        // scroll offset is on screen, so only that one is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        }
        Host.follow();
        // Pages map to banners by index modulo 2; for example, shown 3 gives 3 % 2 + 1 = 2, the
        // second banner's page.
        assertEquals("http://www.cargo-app.example/activity/" + (shown % 2 + 1) + ".html", browserUrl());
        Host.back();
        // After moving one page on, the dot at (shown + 1) % 2 must carry the highlight colour;
        // for example, shown 1 checks dot 0.
        pager.setCurrentItem(shown + 1);
        assertEquals(Color.argb(180, 255, 255, 255),
                ((ColorDrawable) dots.getChildAt((shown + 1) % 2).getBackground()).getColor());

        // Each tap returns to the home screen with back, so every tile is clicked from the home
        // screen.
        tap(R.id.fragment_main_index_vehicle, VehicleActivity.class);
        tap(R.id.fragment_main_index_equity, EquityActivity.class);
        tap(R.id.fragment_main_index_waybill, WaybillActivity.class);
    }

    @Test
    public void withoutANetworkTheNetworkScreenOpensAndShowsWifiAndMobileState() {
        Host.server();
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        // With no active network and wifi off, the launch screen finds no connection of either
        // kind.
        shadowOf(cm).setActiveNetworkInfo(null);
        wifi.setWifiEnabled(false);
        new LaunchController().markGuideShown();
        Host.start(LaunchActivity.class);
        // Lets 2500 ms of looper time pass so delayed work posted by the launch screen runs, then
        // follows the activity it started.
        Host.idleFor(2500);
        Activity net = Host.top();
        assertTrue(net instanceof NetworkActivity);
        // icon yields the resource id the ImageView's drawable was created from, so these lines
        // check which image each row shows.
        assertEquals(R.drawable.activity_network_wifi_off, icon(net, R.id.activity_network_wifi_icon));
        assertEquals(R.drawable.activity_network_net_off, icon(net, R.id.activity_network_net_icon));

        net.findViewById(R.id.activity_network_wifi).performClick();
        assertEquals("WiFi连接已经开启~", ShadowToast.getTextOfLatestToast());
        // A connected mobile network is made active and the connectivity broadcast sent, so the
        // network screen reads the state again before the icons are checked.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.follow();
        assertEquals(R.drawable.activity_network_wifi_on, icon(net, R.id.activity_network_wifi_icon));
        assertEquals(R.drawable.activity_network_net_on, icon(net, R.id.activity_network_net_icon));
    }

    /**
     * Clicks a view on the foreground screen and follows the launch. It then checks that the new
     * top is of the expected class, dumping the view tree on failure, and presses back.
     */
    private static void tap(int id, Class<? extends Activity> opens) {
        Host.top().findViewById(id).performClick();
        Host.follow();
        assertTrue(Host.describe(Host.top()), opens.isInstance(Host.top()));
        Host.back();
    }

    /**
     * Robolectric's WebView shadow records loads instead of fetching pages, so the last loaded URL
     * shows what the browser was asked to open.
     */
    private static String browserUrl() {
        assertTrue(Host.top() instanceof BrowserActivity);
        return shadowOf((WebView) Host.top().findViewById(R.id.activity_browser_webview)).getLastLoadedUrl();
    }

    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
