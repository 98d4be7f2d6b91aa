/*
 * Follows a waybill after it is released: the details screen for each state, choosing among the
 * owners who grabbed it, the evaluation once it is finished, the journey map tracking the owner's
 * reported position, pushing a waybill to an owner, and the plate picker. Waybills, grabs and
 * assignments are made through the app's own clients while Host switches the session between
 * shipper and owner. ReleaseTest and WaybillListTest create shippers, release waybills by remark
 * and read the server's stored copy. locate() makes the owner's device report a position through a
 * location client given its fix in a system property. car() reads the journey screen's private
 * marker by reflection.
 */
package com.Valrerel.Carry_S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TabHost;

import com.Valrerel.Carry_S.Activity.CInfoActivity;
import com.Valrerel.Carry_S.Activity.ComplainActivity;
import com.Valrerel.Carry_S.Activity.JourneyActivity;
import com.Valrerel.Carry_S.Activity.LicenceActivity;
import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Activity.ReleaseActivity;
import com.Valrerel.Carry_S.Activity.UInfoActivity;
import com.Valrerel.Carry_S.Activity.VInfoActivity;
import com.Valrerel.Carry_S.Activity.WSelectActivity;
import com.Valrerel.Carry_S.Activity.WaybillActivity;
import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Client.WaybillClient;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Marker;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** W3 details, W4 choosing the owner, W6 evaluation, W7 journey, W8 push, W9 plate picker. */
@RunWith(RobolectricTestRunner.class)
public class WaybillDetailTest {

    /** A new shipper's waybill under way with the owner, opened from the under-way tab. */
    static Order openUnderWay(String owner) {
        // A fresh shipper releases a waybill with the remark "going" and assigns it to the owner.
        // It then appears under the tab at index 1, where tapping its remark opens the details.
        ReleaseTest.shipper(Host.newPhone());
        Order o = WaybillListTest.release("going");
        assertEquals(0, Host.await(h -> new WaybillClient().selectDriver(o, WaybillListTest.id(owner), h)));
        Host.start(MainActivity.class);
        Host.click(R.id.fragment_main_index_waybill);
        ((TabHost) Host.top().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Host.waitFor(() -> Host.findText("going") != null);
        Host.tap("going");
        return o;
    }

    @Test
    public void detailsOfAnUnderWayWaybillOpenTheirScreens() {
        String owner = Host.newPhone();
        Host.owner(owner);
        Order o = openUnderWay(owner);
        assertTrue(Host.top() instanceof CInfoActivity);
        // The code shown matches the one stored on the server, and an under-way waybill offers
        // 完成运单.
        assertEquals(WaybillListTest.stored(o).getString("code"), Host.text(R.id.activity_cinfo_code_text));
        assertEquals("完成运单", Host.text(R.id.activity_cinfo_operation));
        Host.click(R.id.activity_cinfo_uinfo);
        assertTrue(Host.top() instanceof UInfoActivity);
        Host.back();
        Host.click(R.id.activity_cinfo_map);
        assertTrue(Host.top() instanceof JourneyActivity);
        Host.back();
        Host.click(R.id.activity_cinfo_complain);
        assertTrue(Host.top() instanceof ComplainActivity);
        Host.back();
        // The call button dials the owner's phone.
        Host.top().findViewById(R.id.activity_cinfo_call).performClick();
        Intent dial = shadowOf(Host.app()).peekNextStartedActivity();
        assertEquals("tel:" + owner, dial.getDataString());
    }

    /** The action a state gives, with the extras the lists send (no "type" for states 7 and 8). */
    @Test
    public void detailsActionFollowsTheState() {
        Host.login(Host.newPhone());
        // States 0, 6, 7 and 8 map to choose vehicle, finish, evaluate and cancelled. Only the
        // first two get a "type" extra (1 and 2). The owner row is hidden for states 0 and 8.
        String[] labels = {"选择车辆", "完成运单", "互相评价", "已被取消"};
        int[] states = {0, 6, 7, 8};
        for (int i = 0; i < 4; i++) {
            Intent intent = new Intent().putExtra("entity", WaybillListTest.order("x").setState(states[i]));
            if (i < 2) intent.putExtra("type", i + 1);
            Host.start(CInfoActivity.class, intent);
            assertEquals(labels[i], Host.text(R.id.activity_cinfo_operation));
            assertEquals(i == 0 || i == 3, Host.top().findViewById(R.id.activity_cinfo_uinfo).getVisibility() == View.GONE);
        }
        // The last screen opened is the cancelled one, whose action only shows a refusal toast.
        Host.click(R.id.activity_cinfo_operation);
        assertEquals("该运单已取消,禁止操作.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingAnOwnerWhoGrabbedMakesTheWaybillUnderWay() {
        // Both owners exist before the shipper releases a and b. The first owner grabs both and
        // the second grabs only b, so b has two grabbers and a has one.
        String first = Host.newPhone(), second = Host.newPhone(), phone = Host.newPhone();
        Host.owner(first);
        Host.owner(second);
        ReleaseTest.shipper(phone);
        Order a = WaybillListTest.release("a"), b = WaybillListTest.release("b");
        Host.owner(first);
        assertEquals(0, Host.await(h -> new WaybillClient().grab(a, h)));
        assertEquals(0, Host.await(h -> new WaybillClient().grab(b, h)));
        Host.owner(second);
        assertEquals(0, Host.await(h -> new WaybillClient().grab(b, h)));
        Host.login(phone);

        Host.start(MainActivity.class);
        Host.click(R.id.fragment_main_index_waybill);
        Host.waitFor(() -> Host.findText("b") != null);
        // b is listed first: choose through the owner's details (VInfo mode 1)
        Host.tap("选择车辆");
        RecyclerView owners = (RecyclerView) Host.top().findViewById(R.id.activity_oselect_xrecyclerview);
        // The second row of b's two grabbers is opened, and the later checks show that it belongs
        // to the second owner.
        Host.waitFor(() -> owners.getAdapter().getItemCount() == 2);
        owners.getChildAt(1).performClick();
        Host.follow();
        assertTrue(Host.top() instanceof VInfoActivity);
        Host.click(R.id.activity_vinfo_operation);
        // Choosing in the details returns to WaybillActivity with b gone from the open list. The
        // server then holds b in state 4 under the second owner.
        Host.waitFor(() -> Host.top() instanceof WaybillActivity && Host.findText("b") == null);
        assertEquals(4, WaybillListTest.stored(b).getIntValue("state"));
        assertEquals(WaybillListTest.id(second), WaybillListTest.stored(b).getIntValue("owner_id"));

        // a directly from the list of owners
        Host.tap("选择车辆");
        Host.waitFor(() -> Host.findText("选择此车") != null);
        Host.tap("选择此车");
        Host.waitFor(() -> Host.top() instanceof WaybillActivity && Host.findText("a") == null);
        assertEquals(4, WaybillListTest.stored(a).getIntValue("state"));
        assertEquals(WaybillListTest.id(first), WaybillListTest.stored(a).getIntValue("owner_id"));
    }

    @Test
    public void evaluationIsSentOnceAndShownLockedAfterwards() {
        String owner = Host.newPhone();
        Host.owner(owner);
        ReleaseTest.shipper(Host.newPhone());
        // The waybill is assigned and finished through the client, so it appears under the record
        // view with the evaluate action.
        Order o = WaybillListTest.release("done");
        assertEquals(0, Host.await(h -> new WaybillClient().selectDriver(o, WaybillListTest.id(owner), h)));
        assertEquals(0, Host.await(h -> new WaybillClient().finish(o, h)));
        Host.start(MainActivity.class);
        Host.click(R.id.fragment_main_index_waybill);
        Host.click(R.id.activity_waybill_record);
        Host.waitFor(() -> Host.findText("互相评价") != null);
        Host.tap("互相评价");
        Host.waitFor(() -> owner.equals(Host.text(R.id.activity_evaluate_phone)));
        assertEquals("300.0元", Host.text(R.id.activity_evaluate_money));
        RatingBar stars = (RatingBar) Host.top().findViewById(R.id.activity_evaluate_ratingbar);
        stars.setRating(4);
        // Four stars are labelled 很好哦.
        assertEquals("当前的用户评价：很好哦", Host.text(R.id.activity_evaluate_ratingbar_text));
        Host.click(R.id.activity_evaluate_commit);
        Host.waitFor(() -> "评价成功.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject comment = WaybillListTest.stored(o).getJSONArray("comments").getJSONObject(0);
        assertEquals(0, comment.getIntValue("score"));
        assertEquals(92, comment.getIntValue("total"));

        // Share starts a chooser. Reopening the evaluation then shows the stored four stars locked
        // as an indicator, the thanks text, and no commit button.
        Host.top().findViewById(R.id.activity_evaluate_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(Host.app()).peekNextStartedActivity().getAction());
        Host.back();
        Host.tap("互相评价");
        Host.waitFor(() -> "感谢您的宝贵评价!".equals(Host.text(R.id.activity_evaluate_ratingbar_text)));
        stars = (RatingBar) Host.top().findViewById(R.id.activity_evaluate_ratingbar);
        assertEquals(4, stars.getRating(), 0);
        assertTrue(stars.isIndicator());
        assertEquals(View.GONE, Host.top().findViewById(R.id.activity_evaluate_commit).getVisibility());
    }

    @Test
    public void journeyDrawsTheRouteAndFollowsTheOwnersCarWhileUnderWay() throws Exception {
        String owner = Host.newPhone();
        // The owner's device reports 30.26,120.17 before the waybill opens, so the journey can
        // place the car once it loads.
        locate(Host.owner(owner), owner, "30.2600,120.1700,179,杭州市上城区");
        openUnderWay(owner);
        Host.click(R.id.activity_cinfo_map);
        JourneyActivity journey = (JourneyActivity) Host.top();
        Field car = JourneyActivity.class.getDeclaredField("carMarker");
        car.setAccessible(true);
        // The marker appears only after loading finishes, so the test waits for it. The distance
        // text then gives the planned route's length and time.
        Host.waitFor(() -> car(journey, car) != null);
        assertEquals("约 1123.9公里 / 18.7小时", Host.text(R.id.activity_journey_distance_text));
        assertEquals(30.26, car(journey, car).getPosition().latitude, 0.01);

        // After the owner moves to 30.5 and 30 s pass, the marker follows.
        locate(Host.owner(owner), owner, "30.5000,120.1700,179,杭州市");
        Host.idleFor(30000);
        Host.waitFor(() -> Math.abs(car(journey, car).getPosition().latitude - 30.5) < 0.01);
        // After the screen is left, a move to 30.7 must not reach the marker, which stays at 30.5.
        // The sleep and Host.follow() give any leftover work a chance to run first.
        Host.back();
        locate(Host.owner(owner), owner, "30.7000,120.1700,179,杭州市");
        Host.idleFor(30000);
        Thread.sleep(500);
        Host.follow();
        assertEquals(30.5, car(journey, car).getPosition().latitude, 0.01);

        // a route that can't be planned: the pins stand in, and the wait ends
        Order nowhere = WaybillListTest.order("x");
        nowhere.getBegin().setLat(0).setLon(0);
        Host.start(JourneyActivity.class, new Intent().putExtra("entity", nowhere));
        assertEquals("路径规划失败.", Host.text(R.id.activity_journey_distance_text));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushSendsAnOpenWaybillToTheOwner() {
        String owner = Host.newPhone();
        Host.owner(owner);
        ReleaseTest.shipper(Host.newPhone());
        Order a = WaybillListTest.release("a");
        // A VehicleSchedule carrying only the owner's user id is enough for WSelectActivity to
        // list the shipper's open waybills and push one of them.
        VehicleSchedule schedule = new VehicleSchedule();
        schedule.setId(WaybillListTest.id(owner));
        Host.start(WSelectActivity.class, new Intent().putExtra("entity", schedule));
        Host.waitFor(() -> Host.findText("a") != null);
        Host.tap("推送运单");
        Host.waitFor(() -> "推送成功,请等待司机抢单!".equals(ShadowToast.getTextOfLatestToast()));
        // The server's last push record ties the owner's id (uid) to a's id (wid).
        JSONObject push = Host.server().pushes.get(Host.server().pushes.size() - 1);
        assertEquals(WaybillListTest.id(owner), push.getIntValue("uid"));
        assertEquals(a.getId(), push.getIntValue("wid"));

        // each pull refreshes the list again
        RecyclerView rv = (RecyclerView) Host.top().findViewById(R.id.activity_wselect_xrecyclerview);
        // Each new release shows up only after a pull, twice in a row, so refreshing keeps working
        // after the first time.
        for (String remark : new String[]{"b", "c"}) {
            WaybillListTest.release(remark);
            WaybillListTest.pull(rv);
            Host.waitFor(() -> Host.findText(remark) != null);
        }
        Host.click(R.id.activity_wselect_new);
        assertTrue(Host.top() instanceof ReleaseActivity);
    }

    @Test
    public void platePickerReturnsProvinceAndLetter() {
        // Tapping a province and then province plus letter finishes the picker with RESULT_OK and
        // that string under "entity".
        Activity picker = Host.start(LicenceActivity.class);
        Host.tap("京");
        Host.tap("京A");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("京A", shadowOf(picker).getResultIntent().getSerializableExtra("entity"));
    }

    static Marker car(JourneyActivity journey, Field car) {
        try {
            // An access failure becomes an AssertionError, so the lambdas passed to waitFor need
            // no checked-exception handling.
            return (Marker) car.get(journey);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** The owner's phone reports this position (lat,lon,city code,address) through the driver-side client. */
    static void locate(UserClient driver, String phone, String where) {
        // The fix is passed to the location client through the carry.location property, and each
        // result goes to the driver's submitLocation. The property is cleared after one start,
        // follow and stop, so later clients do not see it.
        System.setProperty("carry.location", where);
        LocationClient device = new LocationClient(Host.app());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        device.setLocOption(option);
        device.registerLocationListener(driver::submitLocation);
        device.start();
        Host.follow();
        device.stop();
        System.clearProperty("carry.location");
        // The latitude is the text before the first comma, for example "30.2600" from
        // "30.2600,120.1700,179,杭州市上城区". The wait ends when the server's "now" record holds
        // exactly that latitude.
        String lat = where.substring(0, where.indexOf(','));
        Host.waitFor(() -> Host.server().userByPhone(phone).getJSONObject("now").getDoubleValue("lat") == Double.parseDouble(lat));
    }
}
