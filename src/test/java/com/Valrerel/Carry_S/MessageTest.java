/*
 * Drives the app's push receiver with broadcasts shaped like JPush's. It checks what is stored for
 * the message centre and which screen an opened notification starts. push feeds received
 * notifications, and the first test reads them back from MessageDao and through MessageActivity's
 * two tabs. opened sends an opened notification and returns the activity it started, which the
 * second test checks type by type. The login in the first test must come before its pushes.
 */
package com.Valrerel.Carry_S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.Valrerel.Carry_S.Activity.AutonymActivity;
import com.Valrerel.Carry_S.Activity.BankActivity;
import com.Valrerel.Carry_S.Activity.BrowserActivity;
import com.Valrerel.Carry_S.Activity.CInfoActivity;
import com.Valrerel.Carry_S.Activity.LaunchActivity;
import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Activity.MessageActivity;
import com.Valrerel.Carry_S.dao.MessageDao;
import com.Valrerel.Carry_S.model.Notification;
import com.Valrerel.Carry_S.model.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** U14 message centre and U15 the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** JPush delivers a notification broadcast to the app's declared receiver. */
    static void push(String action, String title, String alert, String extra) {
        // Setting both the package and the category to the app's own package keeps the broadcast
        // inside the app.
        Intent i = new Intent(action).setPackage(Host.app().getPackageName()).addCategory(Host.app().getPackageName());
        i.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        i.putExtra(JPushInterface.EXTRA_ALERT, alert);
        i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        Host.app().sendBroadcast(i);
        Host.follow();
    }

    /** The list row holding the visible text. */
    static View row(String text) {
        // Climbs from the matched text view to the direct child of the RecyclerView, which is the
        // whole row whose click opens the message. The text must be on screen, since there is no
        // view to climb from otherwise.
        View v = Host.findText(text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void receivedPushesAreStoredByTabAndTappingOneOpensItsScreen() {
        // logged in first: a 101 push refreshes the user from the server
        Host.login(Host.newPhone());
        long before = System.currentTimeMillis();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "认证结果", "您的实名认证已通过", "{\"type\":101}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "新活动", "邀请好友送积分", "{\"type\":102,\"data\":\"http://www.cargo-app.example/a.html\"}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "运单已被抢", "车主已抢单", "{\"type\":201,\"data\":{\"id\":42}}");
        // Of the three pushes only the 201 one comes back for the kind 200, so it is the single
        // entry at index 0.
        List<Notification> pushed = MessageDao.getInstance().queryMessages(200, 0, 10);
        Notification n = pushed.get(0);
        assertEquals("运单已被抢", n.getTitle());
        assertEquals("车主已抢单", n.getInfo());
        assertEquals("{\"type\":201,\"data\":{\"id\":42}}", n.getData());
        // The time is stamped when the push is received, so it can be no earlier than the moment
        // noted before the pushes.
        assertTrue(n.getTime().getTime() >= before);

        Host.start(MainActivity.class);
        Host.click(R.id.activity_main_centre);
        Host.click(R.id.fragment_main_centre_message);
        MessageActivity a = (MessageActivity) Host.top();
        assertTrue(Host.findText("运单已被抢") != null);
        // The first tab lists only the 2xx message, so the 102 push is not shown there.
        assertNull(Host.findText("新活动"));
        // Robolectric's TabHost keeps the tab views itself: choose the tab as its click would
        ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Host.follow();
        // Tab 1 holds the 101 and 102 pushes and not the 201 one.
        assertNull(Host.findText("运单已被抢"));
        assertTrue(Host.findText("认证结果") != null);
        row("新活动").performClick();
        Host.follow();
        assertTrue(Host.top() instanceof BrowserActivity);
        // A 102 row opens the browser on the URL the push carried as its data string.
        assertEquals("http://www.cargo-app.example/a.html", Host.top().getIntent().getStringExtra("url"));
    }

    /** The screen an opened push of the payload asks for, or null. */
    static Intent opened(String extra) {
        Intent i = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(Host.app().getPackageName())
                .addCategory(Host.app().getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra);
        Host.app().sendBroadcast(i);
        // Idling the main looper lets the receiver handle the broadcast. getNextStartedActivity
        // then consumes the started intent, so each call sees only its own, or null when nothing
        // was started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void anOpenedPushOpensTheScreenOfItsType() {
        assertEquals(AutonymActivity.class.getName(), opened("{\"type\":101}").getComponent().getClassName());
        Intent browser = opened("{\"type\":102,\"data\":\"http://www.cargo-app.example/b.html\"}");
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://www.cargo-app.example/b.html", browser.getStringExtra("url"));
        assertEquals(BankActivity.class.getName(), opened("{\"type\":103}").getComponent().getClassName());
        String order = "{\"id\":9,\"state\":4,\"blat\":39.9,\"blon\":116.4,\"elat\":31.2,\"elon\":121.5,\"ccount\":2}";
        // Each pair is a push type and the int "type" extra CInfoActivity must get: 201 gives 1,
        // 203 gives 5, 204 gives 10, 206 gives 6, and both 202 and 205 give 2.
        int[][] modes = {{201, 1}, {202, 2}, {203, 5}, {204, 10}, {205, 2}, {206, 6}};
        for (int[] m : modes) {
            // The order JSON is the push's data object. The receiver turns it into the serialized
            // Order "entity" extra, checked here by its id 9.
            Intent info = opened("{\"type\":" + m[0] + ",\"data\":" + order + "}");
            assertEquals(CInfoActivity.class.getName(), info.getComponent().getClassName());
            assertEquals(9, ((Order) info.getSerializableExtra("entity")).getId());
            assertEquals(m[1], info.getIntExtra("type", 0));
        }
        // With the default process list, a 300 push starts nothing.
        assertNull(opened("{\"type\":300}"));
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(
                Host.app().getPackageName(), 1, null);
        // Once the app's only process is reported as cached, the same 300 push starts
        // LaunchActivity instead.
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(away));
        assertEquals(LaunchActivity.class.getName(), opened("{\"type\":300}").getComponent().getClassName());
    }
}
