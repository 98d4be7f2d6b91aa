/*
 * Drives the shipper's waybill screens under Robolectric. Each test seeds waybills through
 * WaybillClient, opens MainActivity and taps the waybill tile, then checks list rows, dialogs,
 * toasts and the records held by the server reached through Host.server(). The static helpers are
 * shared by all three tests: release builds and publishes an order, stored and id read the
 * server's records back, and pull, scrollToEnd and confirm imitate a finger on the list or on a
 * dialog. Rows are told apart on screen only by their remark, so each test uses unique remarks.
 */
package com.Valrerel.Carry_S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.Valrerel.Carry_S.Activity.EvaluateActivity;
import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Activity.OSelectActivity;
import com.Valrerel.Carry_S.Client.WaybillClient;
import com.Valrerel.Carry_S.model.DateLabel;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.Position;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** W2 my waybills and W5 history, from Main's waybill tile. */
@RunWith(RobolectricTestRunner.class)
public class WaybillListTest {

    /** A waybill from Beijing to Hangzhou, published by the logged-in shipper through the app's client. */
    static Order release(String remark) {
        Order o = order(remark);
        // stored(o) later finds the server record by o.getId(), so callers keep and pass this same
        // Order; any answer but 0 stops the test here.
        assertEquals(0, Host.await(h -> new WaybillClient().release(o, h)));
        return o;
    }

    /**
     * Builds an unpublished order dated with today's label, with fixed start and end points, count
     * 5 and money 300. Only the remark varies, and the tests find rows by it.
     */
    static Order order(String remark) {
        return new Order().setDate(new DateLabel().setDate(new Date()).formatLabel())
                .setBegin(new Position().setCode(110000).setName("北京市").setLat(39.9055).setLon(116.3976).setAddr("天安门广场"))
                .setEnd(new Position().setCode(330100).setName("杭州市").setLat(30.2741).setLon(120.1551).setAddr("武林广场"))
                .setCtype(1).setCount(5).setVtype(1).setVlength(1).setMoney(300).setContact("13800001111").setRemark(remark);
    }

    static int id(String phone) {
        // The phone must already be registered, through Host.owner or ReleaseTest.shipper, before
        // its id can be read.
        return Host.server().userByPhone(phone).getIntValue("id");
    }

    static JSONObject stored(Order o) {
        return Host.server().waybills.get(o.getId());
    }

    static RecyclerView list(int id) {
        // Casts without a check, so the id must name a RecyclerView in the activity now on top.
        return (RecyclerView) Host.top().findViewById(id);
    }

    /** A downward drag from the top of the list, as a finger pulls to refresh. */
    static void pull(View list) {
        Host.follow();
        long t = SystemClock.uptimeMillis();
        // Goes down at y 10, moves 390 pixels lower and lifts, all within 100 ms and sharing down
        // time t. The drag begins at the list's top, which is why the caller scrolls to position 0
        // first.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** Scrolls to the last row and lets the list come to rest. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.follow();
        // scrollToPosition jumps without a scroll gesture, so no state change arrives on its own.
        // Delivering IDLE by hand gives the list its end-of-scroll event, after which the test
        // sees the next page load.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Checks the latest dialog asks this and presses its positive button. */
    static void confirm(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(R.id.general_dialog_message)).getText().toString());
        d.findViewById(R.id.general_dialog_positive).performClick();
        Host.follow();
    }

    @Test
    public void publishedTabListsPagesCancelsAndOpensVehicleChoice() {
        ReleaseTest.shipper(Host.newPhone());
        // Eleven waybills against a first page of 10, so the second page holds exactly one row.
        for (int i = 0; i < 11; i++) release("w" + i);
        Host.start(MainActivity.class);
        Host.click(R.id.fragment_main_index_waybill);
        RecyclerView rv = list(R.id.fragment_waybill_step1_xrecyclerview);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        scrollToEnd(rv);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 11);
        // Published after both pages have loaded, so only a refresh can show it.
        Order later = release("later");
        rv.scrollToPosition(0);
        pull(rv);
        Host.waitFor(() -> Host.findText("later") != null);
        // The refresh reloads only the first page: 12 waybills now exist, yet 10 rows are shown
        // and the loaded second page is dropped.
        assertEquals(10, rv.getAdapter().getItemCount());
        Host.wide(MessageTest.row("later"), R.id.fragment_waybill_recyclerview_item_begin_text, R.id.fragment_waybill_recyclerview_item_end_text,
                R.id.fragment_waybill_recyclerview_item_call, R.id.fragment_waybill_recyclerview_item_operation);

        Host.tap("取消运单");
        confirm("确认取消吗?");
        Host.waitFor(() -> Host.findText("later") == null);
        assertEquals("运单已成功关闭.", ShadowToast.getTextOfLatestToast());
        // A cancel from the list leaves the server record in state 8; the finish in
        // underWayTabFinishesWithPoints leaves 7.
        assertEquals(8, stored(later).getIntValue("state"));

        Host.tap("选择车辆");
        assertTrue(Host.top() instanceof OSelectActivity);
    }

    @Test
    public void underWayTabFinishesWithPoints() {
        String owner = Host.newPhone(), phone = Host.newPhone();
        // The owner is registered before the shipper so that id(owner) has a user to read when the
        // driver is chosen.
        Host.owner(owner);
        ReleaseTest.shipper(phone);
        Order o = release("going");
        // Once a driver is chosen the waybill is sought on the second tab, index 1, not on the
        // published list.
        assertEquals(0, Host.await(h -> new WaybillClient().selectDriver(o, id(owner), h)));
        Host.start(MainActivity.class);
        Host.click(R.id.fragment_main_index_waybill);
        // Robolectric's TabHost keeps the indicators outside the TabWidget, unclickable: select
        // the tab as its indicator would.
        ((TabHost) Host.top().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Host.waitFor(() -> Host.findText("going") != null);
        Host.tap("完成运单");
        confirm("请确认货物已经送达后,再完成运单.确认结束吗?\n(结束之后将不能查看车辆位置)");
        Host.waitFor(() -> Host.findText("going") == null);
        assertEquals(7, stored(o).getIntValue("state"));
        // The finish shows its points in a popup that must still be open; this flow expects 10.
        PopupWindow points = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(points.isShowing());
        assertEquals("10", ((TextView) points.getContentView().findViewById(R.id.general_popupwindow_obtainintegral_integral)).getText().toString());
    }

    @Test
    public void historyListsFinishedAndCancelledWaybills() {
        String owner = Host.newPhone(), phone = Host.newPhone();
        Host.owner(owner);
        ReleaseTest.shipper(phone);
        // The three waybills end in three states: done is finished after a driver is chosen, gone
        // is cancelled and open stays published. History therefore shows 2 rows and leaves open
        // out.
        Order done = release("done"), gone = release("gone");
        release("open");
        assertEquals(0, Host.await(h -> new WaybillClient().selectDriver(done, id(owner), h)));
        assertEquals(0, Host.await(h -> new WaybillClient().finish(done, h)));
        assertEquals(0, Host.await(h -> new WaybillClient().cancel(gone, h)));
        Host.start(MainActivity.class);
        Host.click(R.id.fragment_main_index_waybill);
        Host.click(R.id.activity_waybill_record);
        RecyclerView rv = list(R.id.activity_record_xrecyclerview);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // The cancelled row's label only answers with a toast, while the finished row's label
        // leads to EvaluateActivity.
        Host.tap("已被取消");
        assertEquals("该运单已取消,禁止操作.", ShadowToast.getTextOfLatestToast());
        Host.tap("互相评价");
        assertTrue(Host.top() instanceof EvaluateActivity);
    }
}
