/*
 * Fills ReleaseActivity's form the way a user would, through the picker screens for date, places
 * and types. It then checks what the server stores and what the form keeps. shipper prepares an
 * approved, logged-in account whose server id later locates the stored waybill. pickBegin and
 * pickEnd must run while ReleaseActivity is on top, since they start by tapping its begin and end
 * fields. The first test publishes and watches the form reset; the second checks the order of
 * validation messages and what survives leaving a half-filled form.
 */
package com.Valrerel.Carry_S;

import static com.Valrerel.Carry_S.Host.click;
import static com.Valrerel.Carry_S.Host.tap;
import static com.Valrerel.Carry_S.Host.text;
import static com.Valrerel.Carry_S.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Activity.ReleaseActivity;
import com.Valrerel.Carry_S.Activity.VehicleActivity;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** W1: publishing a waybill, from Main's release button. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

    /** A shipper who passed the real-name review, logged in. */
    static JSONObject shipper(String phone) {
        // Registered with 0 and no inviter, then marked as passed on the server before logging in,
        // so the account is already approved when the release screens open.
        Host.server().register(phone, 0, null);
        Host.server().review(phone, true, null);
        Host.login(phone);
        return Host.server().userByPhone(phone);
    }

    /** Begin: Beijing (a municipality: no city step), found by address search. */
    static void pickBegin() {
        click(R.id.activity_release_begin);
        tap("北京市");
        type(R.id.fragment_position_addr_text, "天安门");
        tap("天安门广场");
    }

    /** End: Zhejiang, then Hangzhou, then the map pin. */
    static void pickEnd() {
        click(R.id.activity_release_end);
        tap("浙江省");
        tap("杭州市");
        // The first press shows the map pin for the chosen city, whose address must contain 杭州.
        // The second press accepts it.
        click(R.id.activity_position_button);
        assertTrue(text(R.id.fragment_position_map_addr_text).contains("杭州"));
        click(R.id.activity_position_button);
    }

    @Test
    public void publishStoresTheWaybillResetsTheFormAndOpensVehicleSearch() {
        JSONObject me = shipper(Host.newPhone());
        Host.start(MainActivity.class);
        click(R.id.activity_main_release);
        click(R.id.activity_release_loadtime);
        ((DatePicker) Host.top().findViewById(R.id.activity_date_picker)).updateDate(2030, 4, 6);
        click(R.id.activity_date_ok);
        // Months are zero-based in DatePicker and Calendar, so the 4 passed here is shown as 5 月.
        assertEquals("5 月 6 日", text(R.id.activity_release_loadtime_text));
        pickBegin();
        assertEquals("北京市东城区东长安街", text(R.id.activity_release_begin_text));
        pickEnd();
        click(R.id.activity_release_ctype);
        tap("建材");
        click(R.id.activity_release_vtype);
        tap("冷藏车");
        click(R.id.activity_release_vlength);
        tap("9.6米");
        assertEquals("冷藏车", text(R.id.activity_release_vtype_text));
        assertEquals("9.6米", text(R.id.activity_release_vlength_text));
        click(R.id.activity_release_cmode_v);
        // Typed as 12.37 but stored as 12.3 below: the count keeps one decimal and drops the rest
        // rather than rounding.
        type(R.id.activity_release_ccount_text, "12.37");
        type(R.id.activity_release_money_text, "800");
        type(R.id.activity_release_contact_text, "13800001111");
        type(R.id.activity_release_remark_text, "轻放");
        click(R.id.activity_release_submit);
        // A successful publish moves on to VehicleActivity, and the wait ends only once it is on
        // top.
        Host.waitFor(() -> Host.top() instanceof VehicleActivity);

        JSONObject w = null;
        // The waybill is found by its sid matching the shipper's id. A fresh phone per test keeps
        // this to one match.
        for (JSONObject o : Host.server().waybills.values())
            if (o.getIntValue("sid") == me.getIntValue("id")) w = o;
        Calendar day = Calendar.getInstance();
        // clear() zeroes the time fields, so loadtime is expected at local midnight of the picked
        // day.
        day.clear();
        day.set(2030, 4, 6);
        assertEquals(day.getTimeInMillis(), w.getLongValue("loadtime"));
        assertEquals(110000, w.getIntValue("bcode"));
        assertEquals("北京市东城区东长安街", w.getString("bname"));
        assertEquals("杭州市", w.getString("ecity"));
        assertEquals(30.287459, w.getDoubleValue("elat"), 1e-4); // the centre the map step showed
        assertEquals(120.153576, w.getDoubleValue("elon"), 1e-4);
        assertEquals(12.3, w.getDoubleValue("ccount"), 1e-9);
        // Choosing activity_release_cmode_v stores cmode 1.
        assertEquals(1, w.getIntValue("cmode"));
        assertEquals(800, w.getDoubleValue("money"), 1e-9);
        assertEquals("13800001111", w.getString("contacts"));
        assertEquals("轻放", w.getString("remark"));
        // A newly published waybill is stored with state 0.
        assertEquals(0, w.getIntValue("state"));
        assertTrue(w.getIntValue("ctype") > 0 && w.getIntValue("vtype") > 0 && w.getIntValue("vlength") > 0);

        Host.back();
        assertTrue(Host.top() instanceof ReleaseActivity);
        // Back from VehicleActivity, the form shows its placeholders again and an empty count.
        assertEquals("请选择终点位置", text(R.id.activity_release_end_text));
        assertEquals("", text(R.id.activity_release_ccount_text));
    }

    @Test
    public void eachMissingFieldIsNamedAndAHalfFilledFormSurvivesLeaving() {
        // Opened without a login; every submit in the first half stops at a validation toast.
        Host.start(ReleaseActivity.class);
        // Checks run in form order and stop at the first gap: begin, then end, then cargo type,
        // then count.
        click(R.id.activity_release_submit);
        assertEquals("您还没有选择起点位置.", ShadowToast.getTextOfLatestToast());
        pickBegin();
        click(R.id.activity_release_submit);
        assertEquals("您还没有选择终点位置.", ShadowToast.getTextOfLatestToast());
        pickEnd();
        click(R.id.activity_release_submit);
        assertEquals("您还没有选择货物类型.", ShadowToast.getTextOfLatestToast());
        click(R.id.activity_release_ctype);
        tap("鲜活");
        type(R.id.activity_release_ccount_text, ".");
        click(R.id.activity_release_submit);
        assertEquals("您还没有输入货物数量.", ShadowToast.getTextOfLatestToast());
        // 0.04 also counts as no quantity, in line with the one-decimal count seen when
        // publishing, which would make it 0.0.
        type(R.id.activity_release_ccount_text, "0.04");
        click(R.id.activity_release_submit);
        assertEquals("您还没有输入货物数量.", ShadowToast.getTextOfLatestToast());
        // 1000 passes the quantity check but is out of range, so it gets its own message.
        type(R.id.activity_release_ccount_text, "1000");
        click(R.id.activity_release_submit);
        assertEquals("您输入的货物数量不合理..", ShadowToast.getTextOfLatestToast());

        type(R.id.activity_release_ccount_text, "30");
        click(R.id.activity_release_vtype);
        tap("平板车");
        // Picking a vehicle type twice keeps only the last one, 厢式车.
        click(R.id.activity_release_vtype);
        tap("厢式车");
        type(R.id.activity_release_remark_text, "早到");
        type(R.id.activity_release_money_text, ".");
        // After leaving by the back button and starting ReleaseActivity again, end, cargo type,
        // count, vehicle type and remark show as entered, while the begin field is back to its
        // placeholder.
        click(R.id.activity_release_back);
        Host.start(ReleaseActivity.class);
        assertEquals("杭州市", text(R.id.activity_release_end_text));
        assertEquals("鲜活", text(R.id.activity_release_ctype_text));
        assertEquals("30", text(R.id.activity_release_ccount_text));
        assertEquals("厢式车", text(R.id.activity_release_vtype_text));
        assertEquals("早到", text(R.id.activity_release_remark_text));
        assertEquals("请选择出发位置", text(R.id.activity_release_begin_text));
    }
}
