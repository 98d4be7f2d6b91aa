/*
 * Covers the find-vehicles list and the vehicle details screen as a shipper sees them. Owners and
 * their routes are created on the server through the same clients the app uses. owner() builds an
 * owner with a verified vehicle and an open route. drag() feeds touch gestures to the list to
 * trigger load-more and pull-to-refresh. list(), rows() and text() read the views of whichever
 * activity is on top. The tests filter by start, type, destination and length, page in tens, and
 * follow each row's call, details and choose actions to their screens.
 */
package com.Valrerel.Carry_S;

import static com.Valrerel.Carry_S.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Activity.VInfoActivity;
import com.Valrerel.Carry_S.Activity.VehicleActivity;
import com.Valrerel.Carry_S.Activity.WSelectActivity;
import com.Valrerel.Carry_S.Activity.ComplainActivity;
import com.Valrerel.Carry_S.Activity.OSelectActivity;
import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Client.WaybillClient;
import com.Valrerel.Carry_S.model.DateLabel;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.Position;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** V1 find vehicles, V3 vehicle details. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    /** An owner with a vehicle and a released route, set up through the driver-side client. */
    static void owner(String licence, int type, int length, int bcode, String bcity,
                      double lat, double lon, int ecode, String ecity) {
        // A fresh phone number each time, so every call creates a distinct owner.
        owner(Host.newPhone(), licence, type, length, bcode, bcity, lat, lon, ecode, ecity);
    }

    static void owner(String phone, String licence, int type, int length, int bcode, String bcity,
                      double lat, double lon, int ecode, String ecity) {
        // Host.owner(phone) yields a driver-side UserClient. Verification is submitted first, then
        // the route is released, and both must answer 0. The verification sets the name "车主" plus
        // the licence and a fixed 10.5 capacity.
        UserClient c = Host.owner(phone);
        assertEquals(0, Host.await(h -> c.submitVerify("车主" + licence, "110101199001011234", null,
                licence, type, length, 10.5, null, null, h)));
        // releasNow takes longitude before latitude, the reverse of this method's parameters. The
        // begin address is the city plus "站", for example "苏州市站".
        assertEquals(0, Host.await(h -> c.releasNow(bcode, bcity, lon, lat, bcity + "站", ecode, ecity, h)));
    }

    static void drag(View v, float fromY, float toY) {
        // Sends a down, five moves 20 ms apart and an up at 120 ms, all at the view's horizontal
        // centre. For example, 600→100 passes through 500, 400, 300 and 200 before reaching 100.
        // Host.follow() then runs before the caller checks anything.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
        Host.follow();
    }

    /**
     * Only valid while VehicleActivity is the top activity.
     */
    static RecyclerView list() {
        return (RecyclerView) Host.top().findViewById(R.id.activity_vehicle_xrecyclerview);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Counts the adapter's items, not the rows laid out on screen.
     */
    static int rows() {
        return list().getAdapter().getItemCount();
    }

    @Test
    public void findVehiclesFiltersPagesAndOpensAnOwner() {
        // Eleven Hangzhou→Chongqing owners of type 1, plus a Wenzhou→Suzhou and a Ningbo→Chongqing
        // owner, both type 3. That makes thirteen, more than one page of ten.
        for (int i = 0; i < 11; i++) owner("浙A" + (10000 + i), 1, 1, 330100, "杭州市", 30.27, 120.15, 500000, "重庆市");
        String x = Host.newPhone();
        owner(x, "浙C00001", 3, 3, 330300, "温州市", 27.99, 120.70, 320500, "苏州市");
        owner("浙B00001", 3, 5, 330200, "宁波市", 29.87, 121.55, 500000, "重庆市");
        // The viewer is a new user who is none of the owners.
        Host.login(Host.newPhone());

        Host.start(MainActivity.class).findViewById(R.id.fragment_main_index_vehicle).performClick();
        Host.follow();
        assertTrue(Host.top() instanceof VehicleActivity);
        Host.waitFor(() -> rows() == 10);

        // Nationwide → Zhejiang → all of Zhejiang still matches all thirteen owners, so the list
        // again shows ten and the begin label reads the chosen entry.
        tap("全国");
        tap("浙江省");
        tap("全浙江省");
        Host.waitFor(() -> rows() == 10);
        assertEquals("全浙江省", ((TextView) Host.top().findViewById(R.id.activity_vehicle_begin_text)).getText().toString());
        // The drags first load the remaining three (10 + 3 = 13). Next comes a long drag back to
        // the top, then a short pull that refreshes to one page of ten. Loading more must then
        // give 13 again, which proves the refresh reset the paging.
        drag(list(), 600, 100);     // load more
        Host.waitFor(() -> rows() == 13);
        drag(list(), 100, 1500);    // back to the top
        drag(list(), 100, 400);     // pull to refresh
        Host.waitFor(() -> rows() == 10);
        drag(list(), 600, 100);     // load more again: both ended
        Host.waitFor(() -> rows() == 13);

        tap("车型");
        tap("高栏车");
        // The type filter 高栏车 keeps only the two type-3 owners.
        Host.waitFor(() -> rows() == 2);
        tap("目的地");
        // The city list is dragged up so Chongqing is on screen before it is tapped.
        drag(Host.top().findViewById(R.id.fragment_position_city_recyclerview), 300, 0);
        tap("重庆市");
        // Destination Chongqing leaves only the Ningbo owner.
        Host.waitFor(() -> rows() == 1);
        assertEquals("浙B00001", text(list().getChildAt(0), R.id.fragment_owner_recyclerview_item_licence_text));
        tap("车长");
        tap("6.8米");
        // Adding the 6.8 m length matches no one, and the empty-list tip is shown.
        Host.waitFor(() -> rows() == 0);
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.general_tip_root).getVisibility());
        // The destination label now reads 重庆市; choosing nationwide through it drops that filter.
        // Type 3 and 6.8 m remain, which match only the Wenzhou owner, whose length code is 3.
        tap("重庆市");
        tap("全国");
        Host.waitFor(() -> rows() == 1);
        View row = list().getChildAt(0);
        assertEquals("温州市", text(row, R.id.fragment_owner_recyclerview_item_begin_text));
        // Length code 3 shows as 6.8米, type 3 as 高栏车, and the capacity is the 10.5 given in
        // owner().
        assertEquals("6.8米 高栏车 10.5 吨", text(row, R.id.fragment_owner_recyclerview_item_vehicle_text));

        // The call button starts a dial intent for the Wenzhou owner's phone x.
        row.findViewById(R.id.fragment_owner_recyclerview_item_call).performClick();
        Intent dial = shadowOf(Host.app()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + x, dial.getDataString());
        Host.follow();
        // Tapping the row opens the details, and the row's operation button opens the waybill
        // picker.
        row.performClick();
        Host.follow();
        assertTrue(Host.top() instanceof VInfoActivity);
        Host.back();
        list().getChildAt(0).findViewById(R.id.fragment_owner_recyclerview_item_operation).performClick();
        Host.follow();
        assertTrue(Host.top() instanceof WSelectActivity);
    }

    @Test
    public void vehicleDetailsMarkReadPushComplainCallAndChooseTheVehicle() {
        // o is the owner and s the shipper; s is registered and approved directly on the server.
        String o = Host.newPhone(), s = Host.newPhone();
        owner(o, "苏E00001", 2, 4, 320500, "苏州市", 31.30, 120.58, 440300, "深圳市");
        Host.server().register(s, 0, null);
        Host.server().review(s, true, "");
        Host.login(s);
        // s releases a Suzhou→Shenzhen waybill that matches the owner's route, and o grabs it.
        // Host.login(s) then switches back to the shipper.
        Order order = new Order().setDate(new DateLabel().setDate(new Date())).setCount(2).setMoney(500)
                .setBegin(new Position().setCode(320500).setName("苏州市").setAddr("苏州站"))
                .setEnd(new Position().setCode(440300).setName("深圳市").setAddr("深圳站")).setRemark("").setContact(s);
        assertEquals(0, Host.await(h -> new WaybillClient().release(order, h)));
        Host.owner(o);
        assertEquals(0, Host.await(h -> new WaybillClient().grab(order, h)));
        Host.login(s);

        Host.start(VehicleActivity.class);
        tap("全国");
        tap("江苏省");
        tap("苏州市");
        Host.waitFor(() -> rows() == 1);
        // The owner has grabbed one of this shipper's waybills that the shipper has not yet looked
        // at, so the row shows its unread mark.
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.fragment_owner_recyclerview_item_noread).getVisibility());
        Host.wide(list().getChildAt(0), R.id.fragment_owner_recyclerview_item_begin_text, R.id.fragment_owner_recyclerview_item_end_text,
                R.id.fragment_owner_recyclerview_item_call, R.id.fragment_owner_recyclerview_item_operation);
        Host.finger(list().getChildAt(0).findViewById(R.id.fragment_owner_recyclerview_item_operation));
        RecyclerView mine = (RecyclerView) Host.top().findViewById(R.id.activity_wselect_xrecyclerview);
        // The picker opened from the row lists the shipper's one waybill.
        Host.waitFor(() -> mine.getChildCount() == 1);
        Host.wide(mine.getChildAt(0), R.id.fragment_waybill_recyclerview_item_begin_text, R.id.fragment_waybill_recyclerview_item_end_text,
                R.id.fragment_waybill_recyclerview_item_operation);
        Host.back();
        list().getChildAt(0).performClick();
        Host.follow();
        View info = Host.top().getWindow().getDecorView();
        // The joined details are: begin city, begin address (city plus 站), end city, the verified
        // name, licence, type 2 as 平板车, length code 4 as 7.6米, the 10.5 t capacity, and the
        // no-remark text.
        assertEquals("苏州市 苏州市站 深圳市 车主苏E00001 苏E00001 平板车 7.6米 10.5吨 无备注信息", String.join(" ",
                text(info, R.id.activity_vinfo_begin), text(info, R.id.activity_vinfo_begin_addr), text(info, R.id.activity_vinfo_end),
                text(info, R.id.activity_vinfo_name), text(info, R.id.activity_vinfo_licence), text(info, R.id.activity_vinfo_type),
                text(info, R.id.activity_vinfo_length), text(info, R.id.activity_vinfo_weight), text(info, R.id.activity_vinfo_remark)));
        info.findViewById(R.id.activity_vinfo_call).performClick();
        assertEquals("tel:" + o, shadowOf(Host.app()).peekNextStartedActivity().getDataString());
        Host.follow();
        info.findViewById(R.id.activity_vinfo_complain).performClick();
        Host.follow();
        assertTrue(Host.top() instanceof ComplainActivity);
        Host.back();
        info.findViewById(R.id.activity_vinfo_operation).performClick();
        Host.follow();
        assertTrue(Host.top() instanceof WSelectActivity);
        Host.back();
        Host.back();
        // Having opened the details clears the row's unread mark.
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.fragment_owner_recyclerview_item_noread).getVisibility());

        // The grabbers list for the order shows the one owner who grabbed it. Opened from there,
        // the details hide the location row and the operation chooses this owner.
        Host.start(OSelectActivity.class, new Intent().putExtra("entity", order));
        RecyclerView grabbers = (RecyclerView) Host.top().findViewById(R.id.activity_oselect_xrecyclerview);
        Host.waitFor(() -> grabbers.getChildCount() == 1);
        grabbers.getChildAt(0).performClick();
        Host.follow();
        assertEquals(View.GONE, Host.top().findViewById(R.id.activity_vinfo_where).getVisibility());
        Host.top().findViewById(R.id.activity_vinfo_operation).performClick();
        // Choosing closes the screen, and the server then holds the waybill in state 4 under this
        // owner's id.
        Host.waitFor(() -> Host.top() == null);
        JSONObject w = Host.server().waybills.get(order.getId());
        assertEquals(4, w.getIntValue("state"));
        assertEquals(Host.server().userByPhone(o).getIntValue("id"), w.getIntValue("owner_id"));
    }
}
