/*
 * Tests the app's client classes directly against the StubServer, without screens. Client calls
 * report through an Android Handler. answer passes a main-looper Handler into the call, then idles
 * the looper until handleMessage has copied a message, failing after ten seconds. what and list
 * unpack that copy. Assertions compare the Message's what, arg1, arg2 and obj, and the model
 * objects the clients update in place, with the server's JSON records. Tests also edit those
 * records directly to set up states. setUp fetches the server and UserController before each test,
 * so Host.server() is running before Host.login or Host.owner is called.
 */
package com.Valrerel.Carry_S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Client.AdClient;
import com.Valrerel.Carry_S.Client.BaseClient;
import com.Valrerel.Carry_S.Client.PayClient;
import com.Valrerel.Carry_S.Client.TalkingClient;
import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Client.WaybillClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Tools.HttpUtils;
import com.Valrerel.Carry_S.controller.UserController;
import com.Valrerel.Carry_S.model.DateLabel;
import com.Valrerel.Carry_S.model.Driver;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.Position;
import com.Valrerel.Carry_S.model.Transaction;
import com.Valrerel.Carry_S.model.User;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import stubserver.StubServer;

/** The client layer against the stand-in server: each call's model objects and handler results. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    /**
     * Set before each test by setUp.
     */
    private StubServer server;
    private UserController app;

    @Before
    public void setUp() {
        server = Host.server();
        app = ApplicationEx.getAppManager();
    }

    /** Runs a call that answers through a Handler and returns a copy of its answer. */
    private static Message answer(Consumer<Handler> call) {
        // A one-element array lets the anonymous handler store a result the enclosing method can
        // read.
        final Message[] answer = new Message[1];
        call.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original after
                // handleMessage returns.
                answer[0] = Message.obtain(msg);
            }
        });
        // Ten seconds of wall time.
        long deadline = System.currentTimeMillis() + 10000;
        while (answer[0] == null) {
            // idle runs main-looper messages posted from worker threads. The sleep gives those
            // threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // If one idle pass handles several messages, the last copy is returned. Messages arriving
        // after the loop ends are never seen.
        return answer[0];
    }

    private static int what(Consumer<Handler> call) {
        return answer(call).what;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Consumer<Handler> call) {
        Message m = answer(call);
        // Success code 0 is checked before the unchecked cast. The element type itself is not
        // checked.
        assertEquals(0, m.what);
        return (List<T>) m.obj;
    }

    private static User byId(List<? extends User> users, int id) {
        // Returns null when the id is absent, which tests assert for entries that must be gone.
        for (User u : users) if (u.getId() == id) return u;
        return null;
    }

    private static Order waybill(List<Order> orders, int id) {
        for (Order o : orders) if (o.getId() == id) return o;
        return null;
    }

    /** A field without a getter: a VehicleSchedule's plan, the entity a UserClient fills. */
    private static Object get(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself. Inherited ones
        // throw NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static File file(String name, String content) {
        // The file lives in the app cache and is overwritten with UTF-8 content on each call.
        File f = new File(Host.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    /** The shipper logged in through UserController publishes a waybill from Beijing to Shanghai. */
    private Order release(String shipper, String bname) {
        // Logs the shipper in first, so the release runs under their session.
        Host.login(shipper);
        Calendar day = Calendar.getInstance();
        // The waybill is dated tomorrow.
        day.add(Calendar.DATE, 1);
        Order order = new Order()
                .setDate(new DateLabel().setDate(day.getTime()))
                .setBegin(new Position().setCode(110101).setName("北京市").setLon(116.404).setLat(39.915).setAddr(bname))
                .setEnd(new Position().setCode(310101).setName("上海市").setLon(121.47).setLat(31.23).setAddr("外滩"))
                .setCtype(2).setCmode(1).setCount(3).setVtype(4).setVlength(5).setMoney(1800.5)
                .setRemark("易碎").setContact("张先生");
        Message m = answer(h -> new WaybillClient().release(order, h));
        assertEquals(0, m.what);
        // The release answers with the same Order instance and sets its id, which keys
        // server.waybills.
        assertTrue(m.obj == order && server.waybills.containsKey(order.getId()));
        return order;
    }

    @Test
    public void smsLoginProfileLogoutAndTheSignedOutPath() {
        String phone = Host.newPhone();
        // The test starts signed out.
        app.clearSession();
        assertEquals(0, what(h -> app.sendSms(phone, h)));
        String code = server.getSmsCode(phone);
        // Picks a code that is guaranteed to differ from the real one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(UserClient.STATE_LOGIN_NOCODE, what(h -> app.login(phone, wrong, h)));
        assertFalse(app.isLoggedIn());

        assertEquals(0, what(h -> app.login(phone, code, h)));
        User me = app.getUserInfo();
        assertEquals(server.userByPhone(phone).getIntValue("id"), me.getId());
        assertEquals(phone, me.getPhone());
        assertEquals(0, me.getType());
        // The session map links each ticket to a user id.
        assertEquals(Integer.valueOf(me.getId()), server.sessions.get(me.getTicket()));

        server.review(phone, true, "");
        assertEquals(0, what(app::loadSelfInfo));
        // An approved review gives verify state 3. The profile test sees 1 after submission and 2
        // after rejection.
        assertEquals(3, me.getVerifyState());
        String ticket = me.getTicket();
        assertEquals(0, what(app::autoLogin));
        // autoLogin issues a fresh ticket.
        assertFalse(ticket.equals(me.getTicket()));
        // A phone the server does not know gives STATE_AUTOLOGIN_NOPHONE.
        assertEquals(UserClient.STATE_AUTOLOGIN_NOPHONE, what(h -> app.getClient().autoLogin(0, Host.newPhone(), h)));

        String last = me.getTicket();
        app.logout();
        Host.waitFor(() -> !server.sessions.containsKey(last));
        // without a live session the reply is handled globally: Main opens signed out
        assertEquals(BaseClient.STATE_GLOBAL_FAILURE, what(h -> app.getClient().myselfInfo(h)));
        Intent main = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Main is restarted with the "what" extra set to 2.
        assertEquals(2, main.getIntExtra("what", 0));
        assertFalse(app.isLoggedIn());
    }

    @Test
    public void profileCallsStoreAndReturnTheServersData() throws Exception {
        String phone = Host.newPhone(), friend = Host.newPhone();
        Host.login(phone);
        User me = app.getUserInfo();
        UserClient client = app.getClient();

        assertEquals(0, what(h -> app.changeHeadPic(file("head.png", "avatar bytes"), h)));
        // The URL ends with the server's stored picture name, and the stored bytes equal the file
        // content.
        assertEquals("http://pic.freight.example/" + server.userByPhone(phone).getString("headpic"), me.getHeadPicUrl());
        assertEquals("avatar bytes", new String(server.pictures.get(server.userByPhone(phone).getString("headpic")), "UTF-8"));

        assertEquals(0, what(h -> app.submitVerify("李四", "110101199001011234", file("id.jpg", "id"), h)));
        assertEquals(1, me.getVerifyState());
        server.review(phone, false, "照片不清楚");
        // Rejection moves the state to 2, and the remark comes back in obj.
        Message verify = answer(app::queryVerify);
        assertEquals(2, me.getVerifyState());
        assertEquals("李四", me.getVerifyName());
        assertEquals("照片不清楚", ((JSONObject) verify.obj).getString("remark"));

        Message shipper = answer(h -> client.queryShipper(me.getId(), h));
        assertEquals(phone, ((Driver) shipper.obj).getPhone());
        assertEquals("李四", ((Driver) shipper.obj).getVerifyName());

        // Registering friend with phone as the third argument puts them in this user's friend
        // list.
        server.register(friend, 1, phone);
        Message friends = answer(h -> client.friend(0, 0, 1, 0, 10, h));
        // With a single friend, both args are 1.
        assertEquals(1, friends.arg1);
        assertEquals(1, friends.arg2);
        assertEquals(1, ((List<?>) friends.obj).size());
        assertEquals(friend, ((User) ((List<?>) friends.obj).get(0)).getPhone());

        client.submitDevice();
        Host.waitFor(() -> server.userByPhone(phone).containsKey("device"));
        // The device type reaches the server as the string "0".
        assertEquals("0", server.userByPhone(phone).getJSONObject("device").getString("type"));
    }

    @Test
    public void ownerReleasesQueriesAndCancelsTheRouteAndThePlan() throws Exception {
        String phone = Host.newPhone();
        UserClient owner = Host.owner(phone);
        // Reads the UserClient's private entity, which the client updates in place.
        VehicleSchedule me = (VehicleSchedule) get(owner, "mUserEntity");
        int id = server.userByPhone(phone).getIntValue("id");

        assertEquals(0, what(h -> owner.releasNow(440100, "广州市", 113.264, 23.129, "广州南站", 450100, "南宁市", h)));
        assertEquals(1, me.getReleaseState());
        assertEquals("广州南站", me.getReleaseBegin().getAddr());
        assertEquals(450100, me.getReleaseEnd().getCode());
        // A fresh entity on a new UserClient shows the server's state rather than local edits.
        VehicleSchedule fresh = new VehicleSchedule();
        assertEquals(0, what(h -> new UserClient(fresh).queryNow(h)));
        assertEquals(1, fresh.getReleaseState());
        assertEquals(113.264, fresh.getReleaseBegin().getLon(), 1e-4);
        assertEquals("南宁市", fresh.getReleaseEnd().getName());

        // the shipper side finds the owner by route and by place; an empty page still ends
        List<User> found = list(h -> owner.conditionFind(440000, 450000, 0, 0, 50, 0, h));
        assertEquals("广州南站", ((VehicleSchedule) byId(found, id)).getReleaseBegin().getAddr());
        assertTrue(byId(list(h -> owner.locationFind(113.3, 23.1, 50, 0, h)), id) != null);
        // A route with no owners gives an empty list, with arg1 still 1.
        Message none = answer(h -> owner.conditionFind(440000, 820000, 0, 0, 50, 0, h));
        assertTrue(((List<?>) none.obj).isEmpty());
        assertEquals(1, none.arg1);

        assertEquals(0, what(owner::cancelNow));
        assertEquals(0, me.getReleaseState());
        // A cancelled route is no longer found by location.
        assertEquals(null, byId(list(h -> owner.locationFind(113.3, 23.1, 50, 0, h)), id));

        // A date that cannot be parsed is rejected with STATE_RELEASNOW_NODATE.
        assertEquals(UserClient.STATE_RELEASNOW_NODATE,
                what(h -> owner.releasPlan("someday", 440100, "广州市", 113.264, 23.129, "广州南站", 430100, "长沙市", h)));
        assertEquals(0, what(h -> owner.releasPlan("2030-05-01", 440100, "广州市", 113.264, 23.129, "广州南站", 430100, "长沙市", h)));
        assertEquals(1, me.getPlanState());
        Calendar date = Calendar.getInstance();
        date.setTime(((DateLabel) get(me, "planDate")).getDate());
        assertEquals(2030, date.get(Calendar.YEAR));
        // Calendar months are zero-based, so 4 is May.
        assertEquals(4, date.get(Calendar.MONTH));
        VehicleSchedule planned = new VehicleSchedule();
        assertEquals(0, what(h -> new UserClient(planned).queryPlan(h)));
        assertEquals(430100, ((Position) get(planned, "planEnd")).getCode());
        assertTrue(byId(list(h -> owner.conditionFind(440000, 430000, 0, 0, 50, 0, h)), id) != null);
        // the profile carries the plan nested, with its date
        VehicleSchedule self = new VehicleSchedule();
        assertEquals(0, what(h -> new UserClient(self).myselfInfo(h)));
        assertEquals(1, self.getType());
        assertEquals(1, self.getPlanState());
        assertEquals("广州南站", ((Position) get(self, "planBegin")).getAddr());
        assertEquals(date.getTime(), ((DateLabel) get(self, "planDate")).getDate());

        assertEquals(0, what(owner::cancelPlan));
        assertEquals(0, me.getPlanState());
        // The cancel also resets the plan state on the server record.
        assertEquals(0, server.userByPhone(phone).getJSONObject("plan").getIntValue("state"));
    }

    @Test
    public void ownerGrabsAnOpenWaybillFoundByConditionAndLocation() {
        String ownerPhone = Host.newPhone();
        UserClient owner = Host.owner(ownerPhone);
        int ownerId = server.userByPhone(ownerPhone).getIntValue("id");
        Order order = release(Host.newPhone(), "王府井");
        // autoLogin with type 1 switches the session to the owner, so the grab is made by the
        // owner.
        assertEquals(0, what(h -> owner.autoLogin(1, ownerPhone, h)));

        WaybillClient client = new WaybillClient();
        // Vehicle type 4 and length 5 match the released waybill. Type 3 with length 0 does not.
        Order found = waybill(list(h -> client.conditionFind(110000, 310000, 4, 5, 50, 0, h)), order.getId());
        assertEquals("王府井", found.getBegin().getAddr());
        assertEquals(3, found.getCount(), 0);
        assertEquals(server.waybills.get(order.getId()).getString("code"), found.getCode());
        assertEquals(null, waybill(list(h -> client.conditionFind(110000, 310000, 3, 0, 50, 0, h)), order.getId()));
        assertTrue(waybill(list(h -> client.locationFind(116.41, 39.92, 50, 0, h)), order.getId()) != null);
        // A distant location gives an empty list, with arg1 still 1.
        Message far = answer(h -> client.locationFind(87.6, 43.8, 50, 0, h));
        assertTrue(((List<?>) far.obj).isEmpty());
        assertEquals(1, far.arg1);

        assertEquals(0, what(h -> client.grab(order, h)));
        assertTrue(server.waybills.get(order.getId()).getJSONArray("grabbers").contains(ownerId));
        // A second grab by the same owner is rejected.
        assertEquals(WaybillClient.STATE_GRAB_GRABED, what(h -> client.grab(order, h)));
    }

    @Test
    public void shipperChoosesTheGrabberFinishesRatesAndCancels() throws Exception {
        String ownerPhone = Host.newPhone(), shipperPhone = Host.newPhone();
        UserClient owner = Host.owner(ownerPhone);
        int ownerId = server.userByPhone(ownerPhone).getIntValue("id");
        // The owner's vehicle details from this verification come back later in the grabber list.
        assertEquals(0, what(h -> owner.submitVerify("王五", "110101198001011234", file("id.jpg", "id"),
                "京A12345", 4, 5, 12.5, file("d.jpg", "d"), file("v.jpg", "v"), h)));
        Order order = release(shipperPhone, "西单");
        Order other = release(shipperPhone, "东单");
        assertEquals(0, what(h -> owner.autoLogin(1, ownerPhone, h)));
        WaybillClient client = new WaybillClient();
        assertEquals(0, what(h -> client.grab(order, h)));
        // Switches the session back to the shipper before the shipper-side calls.
        assertEquals(0, what(app::autoLogin));
        UserClient users = app.getClient();

        List<User> grabbers = list(h -> users.getVehicle(1, order.getId(), 10, 0, h));
        assertEquals(1, grabbers.size());
        assertEquals(ownerId, grabbers.get(0).getId());
        assertEquals("京A12345", ((VehicleSchedule) grabbers.get(0)).getVehicle().getLicence());
        assertEquals(12.5, ((VehicleSchedule) grabbers.get(0)).getVehicle().getWeight(), 0);
        // Pushing to the shipper's own id fails with NODRIVER. Pushing to the owner succeeds and
        // lists them under kind 0.
        assertEquals(UserClient.STATE_PUSHWAYBILL_NODRIVER, what(h -> users.pushWaybill(app.getUserInfo().getId(), other.getId(), h)));
        assertEquals(0, what(h -> users.pushWaybill(ownerId, other.getId(), h)));
        assertEquals(ownerId, byId(list(h -> users.getVehicle(0, other.getId(), 10, 0, h)), ownerId).getId());

        VehicleSchedule grabber = (VehicleSchedule) answer(h -> users.queryOwner(ownerId, h)).obj;
        assertEquals(1, grabber.getSubmitCount());
        assertEquals(4, grabber.getVehicle().getType());
        // Selecting a driver moves the order to state 4. A second selection returns
        // STATE_SELECTDRIVER_ERROR.
        assertEquals(0, what(h -> client.selectDriver(order, ownerId, h)));
        assertEquals(4, order.getState());
        assertEquals(WaybillClient.STATE_SELECTDRIVER_ERROR, what(h -> client.selectDriver(order, ownerId, h)));
        // The under-way list carries the owner's profile details.
        Order underWay = waybill(list(h -> client.getWaybill(2, 10, 0, h)), order.getId());
        assertEquals(ownerPhone, underWay.getOwner().getPhone());
        assertEquals("王五", underWay.getOwner().getVerifyName());
        assertEquals(1800.5, underWay.getMoney(), 0);

        Message finish = answer(h -> client.finish(order, h));
        assertEquals(0, finish.what);
        assertEquals(7, order.getState());
        assertEquals(10, finish.arg1);
        // A waybill with no selected driver cannot be rated, and a second rating returns
        // COMMENTED.
        assertEquals(WaybillClient.STATE_EVALUATE_NODRIVER, what(h -> client.evaluate(other, 90, h)));
        assertEquals(0, what(h -> client.evaluate(order, 92, h)));
        assertEquals(WaybillClient.STATE_EVALUATE_COMMENTED, what(h -> client.evaluate(order, 92, h)));
        Order queried = (Order) answer(h -> client.queryWaybill(order.getId(), h)).obj;
        assertEquals(7, queried.getState());
        assertEquals("王五", queried.getOwner().getVerifyName());
        assertEquals(1, queried.getComments().size());
        // The shipper's rating is stored with score 0.
        assertEquals(0, queried.getComments().get(0).getScore());
        assertEquals(92, queried.getComments().get(0).getTotal());

        // Cancelling moves the order to state 8. A second cancel returns STATE_FINISH_ERROR.
        assertEquals(0, what(h -> client.cancel(other, h)));
        assertEquals(8, other.getState());
        assertEquals(WaybillClient.STATE_FINISH_ERROR, what(h -> client.cancel(other, h)));
        // The history list holds both the finished and the cancelled waybill.
        List<Order> history = list(h -> client.getWaybill(3, 10, 0, h));
        assertEquals(2, history.size());
        assertTrue(waybill(history, order.getId()) != null && waybill(history, other.getId()) != null);
    }

    @Test
    public void walletWithdrawsTheBalanceAndListsPayments() {
        String phone = Host.newPhone();
        Host.login(phone);
        User me = app.getUserInfo();
        UserClient client = app.getClient();
        // The balance is written straight into the server record.
        server.userByPhone(phone).put("balance", 120.5);

        assertEquals(0, what(client::fundAccount));
        assertEquals(120.5, me.getBalance(), 0);
        assertEquals(server.userByPhone(phone).getIntValue("integral"), me.getIntegral());
        // A withdrawal moves the whole balance to frozen, both locally and on the server.
        // Withdrawing again with zero balance returns NOMONEY.
        assertEquals(0, what(client::withdraw));
        assertEquals(0, me.getBalance(), 0);
        assertEquals(120.5, me.getFrozen(), 0);
        assertEquals(120.5, server.userByPhone(phone).getDoubleValue("frozen"), 0);
        assertEquals(UserClient.STATE_WITHDRAW_NOMONEY, what(client::withdraw));
        Message withdraws = answer(h -> client.withdrawList(0, 10, h));
        assertEquals(1, withdraws.arg1);
        assertEquals(120.5, ((Transaction) ((List<?>) withdraws.obj).get(0)).getAmount(), 0);

        // The Ali payment answers with an order string and the WX payment with a PayReq. Both echo
        // their type in arg1.
        Message ali = answer(h -> new PayClient().toPayMent(PayClient.TYPE_PAY_ALI, h));
        assertEquals(PayClient.TYPE_PAY_ALI, ali.arg1);
        assertTrue(((String) ali.obj).contains("total_amount=200.00"));
        Message wx = answer(h -> new PayClient().toPayMent(PayClient.TYPE_PAY_WX, h));
        assertEquals(PayClient.TYPE_PAY_WX, wx.arg1);
        PayReq req = (PayReq) wx.obj;
        List<Transaction> recharges = list(h -> client.rechargeList(0, 10, h));
        // Each payment request created one recharge. The WX one comes first in the list and the
        // Ali one second.
        assertEquals(2, recharges.size());
        assertEquals("wx" + recharges.get(0).getIndent().getCode(), req.prepayId);
        assertTrue(((String) ali.obj).contains(recharges.get(1).getIndent().getCode()));
    }

    @Test
    public void adCallsFetchTheDataFileAndItsPictures() {
        JSONObject ad = server.ad;
        Message launch = answer(h -> new AdClient().launch(0, h));
        assertEquals(0, launch.what);
        String path = ((JSONObject) launch.obj).getString("path");
        assertEquals(ad.getJSONObject("launch").getString("path"), path);
        // launch also downloads the picture into the app's pictures files folder.
        assertTrue(HttpUtils.Downloader.getFilesFile(Host.app(), Environment.DIRECTORY_PICTURES, path, false).length() > 0);
        long update = ad.getJSONObject("launch").getLongValue("update");
        // Passing the current update stamp yields STATE_LAUNCH_NEWED.
        assertEquals(AdClient.STATE_LAUNCH_NEWED, what(h -> new AdClient().launch(update, h)));

        Message banner = answer(h -> new AdClient().banner(0, h));
        assertEquals(2, ((JSONObject) banner.obj).getJSONArray("banner").size());
        assertTrue(HttpUtils.Downloader.getFilesFile(Host.app(), Environment.DIRECTORY_PICTURES, "pic/banner2.png", false).length() > 0);
        Message notice = answer(h -> new AdClient().notice(0, h));
        assertEquals(ad.getJSONObject("notice").getString("content"), ((JSONObject) notice.obj).getString("content"));

        String version = ad.getJSONObject("appinfo").getString("version");
        // finally restores the server's app info for later tests.
        try {
            server.setAppInfo("1.2.0", 1);
            Message info = answer(h -> new AdClient().appInfo(h));
            assertEquals("1.2.0", ((JSONObject) info.obj).getString("upid"));
            assertEquals(1, ((JSONObject) info.obj).getIntValue("isForce"));
            server.setAppInfo("1.0.0", 0);
            // A server version equal to the app's own, the 1.0.0 also sent as the device version,
            // yields NEWED.
            assertEquals(AdClient.STATE_APPINFO_NEWED, what(h -> new AdClient().appInfo(h)));
        } finally {
            server.setAppInfo(version, 0);
        }
    }

    @Test
    public void feedbackEarnsPointsAndComplaintsNameTheWaybill() {
        // release logs in a new shipper, so me is that shipper.
        Order order = release(Host.newPhone(), "崇文门");
        User me = app.getUserInfo();
        int points = server.userByPhone(me.getPhone()).getIntValue("integral");
        assertEquals(0, what(h -> new TalkingClient().submit("希望增加夜间配送", h)));
        JSONObject said = server.feedback.get(server.feedback.size() - 1);
        assertEquals("希望增加夜间配送", said.getString("content"));
        assertEquals(me.getId(), said.getIntValue("uid"));
        // Feedback earns 5 points.
        assertEquals(points + 5, server.userByPhone(me.getPhone()).getIntValue("integral"));

        assertEquals(0, what(h -> new TalkingClient().complain(me, order, "司机迟到", h)));
        JSONObject complaint = server.complaints.get(server.complaints.size() - 1);
        // The complaint records the waybill's id.
        assertEquals(order.getId(), complaint.getIntValue("wid"));
        assertEquals("司机迟到", complaint.getString("content"));
    }
}
