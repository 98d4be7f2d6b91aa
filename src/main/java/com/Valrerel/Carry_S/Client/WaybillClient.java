/*
 * Sends waybill actions (publish, cancel, choose a driver, finish, rate, grab) and waybill lookups
 * to a remote service as form posts, and reports every outcome to the caller through an Android
 * Handler. Each public method builds a String-to-String parameter map and passes it to the
 * inherited mHttpClient's post, with an OnReturnListener wrapped by checkData. The outcome arrives
 * later in that listener's onSucceed or onFailure. Success always becomes a message whose what is
 * STATE_GLOBAL_SUCCEED, carrying either the caller's own Order updated in place or freshly parsed
 * Order objects. Failures go to checkState first, and a message with the error code and text is
 * sent only when it returns false. Two boolean flags mark list requests in flight so callers can
 * poll them.
 */
package com.Valrerel.Carry_S.Client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Valrerel.Carry_S.model.DateLabel;
import com.Valrerel.Carry_S.model.Driver;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.Position;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no per-request state of its own beyond the two busy flags; the HTTP client, checkData,
 * checkState, checkIntegral and the STATE_GLOBAL codes used below all come from BaseClient.
 */
public class WaybillClient extends BaseClient {
    public static final int STATE_SELECTDRIVER_ERROR = 61456;
    public static final int STATE_GRAB_ERROR = 61455;
    public static final int STATE_FINISH_ERROR = 0xF011;
    public static final int STATE_EVALUATE_COMMENTED = 61450;
    public static final int STATE_EVALUATE_NOCOMMENT = 61449;
    public static final int STATE_GRAB_GRABED = 61448;
    public static final int STATE_EVALUATE_NODRIVER = 61447;
    public static final int STATE_EVALUATE_NOCARGO = 61446;

    /**
     * Built from the runtime class, so an instance of a subclass logs under the subclass's name.
     * Every callback logs the raw response or error text through it.
     */
    private String TAG = getClass().getName();

    /**
     * 发布货源
     *
     * @param entity  货源
     * @param handler handler
     */
    public void release(final Order entity, final Handler handler) {
        // Every value is sent as text. Numbers pass through String.valueOf, so an int code of
        // 310000 becomes "310000" and a double longitude of 121.5 becomes "121.5".
        Map<String, String> map = new HashMap<>();
        // The load time goes out as epoch milliseconds taken from the Date inside the DateLabel,
        // so a Date at 1500 ms is sent as "1500". A null date label, begin or end position throws
        // right here, before anything is posted.
        map.put("loadtime", String.valueOf(entity.getDate().getDate().getTime()));
        map.put("bcode", String.valueOf(entity.getBegin().getCode()));
        // Names, addresses, remark and contact are put in as they are, so a null field becomes a
        // null map value, which HashMap accepts.
        map.put("bcity", entity.getBegin().getName());
        map.put("blon", String.valueOf(entity.getBegin().getLon()));
        map.put("blat", String.valueOf(entity.getBegin().getLat()));
        map.put("bname", entity.getBegin().getAddr());
        map.put("ecode", String.valueOf(entity.getEnd().getCode()));
        map.put("ecity", entity.getEnd().getName());
        map.put("elon", String.valueOf(entity.getEnd().getLon()));
        map.put("elat", String.valueOf(entity.getEnd().getLat()));
        map.put("ename", entity.getEnd().getAddr());
        map.put("type", String.valueOf(entity.getCtype()));
        map.put("mode", String.valueOf(entity.getCmode()));
        map.put("count", String.valueOf(entity.getCount()));
        map.put("vtype", String.valueOf(entity.getVtype()));
        map.put("vlength", String.valueOf(entity.getVlength()));
        map.put("money", String.valueOf(entity.getMoney()));
        map.put("remark", entity.getRemark());
        map.put("contacts", entity.getContact());
        // The outcome reaches the handler only through the listener built here. The caller learns
        // nothing from the return value of release.
        mHttpClient.post("https://api.freight.example/api/waybill/release", map, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int errcode, String msg, String detail) {
                Log.d(TAG, "onFailure: " + msg);
                // The error code goes to checkState first. When it returns true, this listener
                // sends nothing, so the handler gets no message for that failure.
                if (!checkState(errcode, handler)) {
                    Message message = Message.obtain();
                    message.what = errcode;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(JSONObject jo) {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try {
                    // The server-assigned id and state are written into the caller's own Order.
                    // fastjson's getIntValue yields 0 for a missing key, so an absent id or state
                    // is stored as 0 rather than raising.
                    entity.setId(jo.getIntValue("id"));
                    entity.setState(jo.getIntValue("state"));

                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    // The message carries the very Order instance passed to release, so the
                    // handler and the caller share one object.
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // Any exception while reading the response is turned into a failure with code
                    // STATE_GLOBAL_DATA and the exception text. It then follows the same
                    // checkState route as a server error.
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }), null);
    }

    /**
     * 取消运单
     *
     * @param entity  取消的运单
     * @param handler handler
     */
    public void cancel(final Order entity, final Handler handler) {
        // Only the waybill id is sent; every other field of the Order is ignored by this call.
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(entity.getId()));
        mHttpClient.post("https://api.freight.example/api/waybill/cancel", map, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int errcode, String msg, String detail) {
                Log.d(TAG, "onFailure: " + errcode + ", msg: " + msg);
                if (!checkState(errcode, handler)) {
                    Message message = Message.obtain();
                    message.what = errcode;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(JSONObject jo) {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                // The returned state replaces the Order's state, and the success message carries
                // no object. The handler must read the new state from its own reference to the
                // Order. No try block surrounds this, so a problem here is not reported as
                // STATE_GLOBAL_DATA.
                entity.setState(jo.getIntValue("state"));
                handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
            }
        }), null);
    }

    /**
     * 选择司机
     *
     * @param entity   运单
     * @param oid      车主id
     * @param handler  handler
     */
    public void selectDriver(final Order entity, final int oid, final Handler handler) {
        // The waybill id is sent under the key wid, unlike the id key used by the other actions,
        // together with the caller's oid.
        Map<String, String> map = new HashMap<>();
        map.put("wid", String.valueOf(entity.getId()));
        map.put("oid", String.valueOf(oid));
        mHttpClient.post("https://api.freight.example/api/waybill/selectdriver", map, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int errcode, String msg, String detail) {
                Log.d(TAG, "onFailure: " + errcode + ", msg: " + msg);
                if (!checkState(errcode, handler)) {
                    Message message = Message.obtain();
                    message.what = errcode;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(JSONObject jo) {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try {
                    // Only the state is taken from the reply. The Order with that state is then
                    // sent back as obj, as in release.
                    entity.setState(jo.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }), null);
    }

    /**
     * Posts only the waybill id. On success the Order's state is replaced by the returned one, and
     * the Order is sent to the handler.
     */
    public void finish(final Order entity, final Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(entity.getId()));
        mHttpClient.post("https://api.freight.example/api/waybill/finish", map, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int errcode, String msg, String detail) {
                Log.d(TAG, "onFailure: " + errcode + ", msg: " + msg);
                if (!checkState(errcode, handler)) {
                    Message message = Message.obtain();
                    message.what = errcode;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(JSONObject jo) {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try {
                    entity.setState(jo.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.obj = entity;
                    // arg1 carries the integral value from the reply. Because getIntValue returns
                    // 0 for a missing key, a handler cannot tell a zero value from an absent one.
                    message.arg1 = jo.getIntValue("integral");
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }), null);
    }

    /**
     * The grade is sent exactly as given, with no range check on this side.
     */
    public void evaluate(final Order entity, int grade, final Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(entity.getId()));
        map.put("grade", String.valueOf(grade));
        mHttpClient.post("https://api.freight.example/api/waybill/evaluate", map, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int errcode, String msg, String detail) {
                Log.d(TAG, "onFailure: " + errcode + ", msg: " + msg);
                if (!checkState(errcode, handler)) {
                    Message message = Message.obtain();
                    message.what = errcode;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(JSONObject jo) {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try {
                    entity.setState(jo.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.obj = entity;
                    // The success message is queued before checkIntegral runs. If checkIntegral
                    // throws, the catch sends a STATE_GLOBAL_DATA failure as well, so the handler
                    // receives both messages in that order.
                    handler.sendMessage(message);
                    checkIntegral(jo);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }), null);
    }

    /**
     * Posts only the waybill id. On success the returned state is stored on the Order, and that
     * Order is sent back.
     */
    public void grab(final Order entity, final Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(entity.getId()));
        mHttpClient.post("https://api.freight.example/api/waybill/grab", map, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int errcode, String msg, String detail) {
                Log.d(TAG, "onFailure: " + errcode + ", msg: " + msg);
                if (!checkState(errcode, handler)) {
                    Message message = Message.obtain();
                    message.what = errcode;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(JSONObject jo) {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try {
                    entity.setState(jo.getIntValue("state"));
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.obj = entity;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }), null);
    }

    /**
     * Set at the start of conditionFind and cleared on every completion path. conditionFind never
     * reads it, so a second call still posts; avoiding overlapping searches is up to callers
     * through isConditionFinding.
     */
    private boolean mConditionFinding = false;

    /**
     * All six arguments are sent unchanged as text under the keys bcode, ecode, type, length,
     * count and page.
     */
    public void conditionFind(int bcode, int ecode, int type, int length, int count, int page, final Handler handler) {
        mConditionFinding = true;
        Map<String, String> map = new HashMap<>();
        map.put("bcode", String.valueOf(bcode));
        map.put("ecode", String.valueOf(ecode));
        map.put("type", String.valueOf(type));
        map.put("length", String.valueOf(length));
        map.put("count", String.valueOf(count));
        map.put("page", String.valueOf(page));
        mHttpClient.post("https://api.freight.example/api/waybill/conditionfind", map, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int errcode, String msg, String detail) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(errcode, handler)) {
                    Message message = Message.obtain();
                    message.what = errcode;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
                // Also cleared on the failure path, including when checkState absorbs the error,
                // so a failed search never leaves the flag true.
                mConditionFinding = false;
            }

            @Override
            public void onSucceed(JSONObject jo) {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try {
                    // If the reply has no waybills key, getJSONArray gives null and the size call
                    // throws; the catch then reports STATE_GLOBAL_DATA. An empty array yields an
                    // empty list inside a normal success message.
                    JSONArray jsonArray = jo.getJSONArray("waybills");
                    List<Order> orders = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject e = jsonArray.getJSONObject(i);
                        // The shipper's details sit flat on each waybill element under sid, phone,
                        // headpic, verifyname and guaranteeStatus, and are gathered into a Driver.
                        Driver shipper = new Driver();
                        shipper.setId(e.getIntValue("sid"));
                        shipper.setPhone(e.getString("phone"));
                        shipper.setHeadPic(e.getString("headpic"));
                        shipper.setVerifyName(e.getString("verifyname"));
                        shipper.setProtectState(e.getIntValue("guaranteeStatus"));
                        // loadtime is converted by fastjson's getDate, which accepts an epoch
                        // number or a date string. formatLabel is then called on the new
                        // DateLabel, and its chained result is the value kept.
                        DateLabel date = new DateLabel()
                                .setDate(e.getDate("loadtime")).formatLabel();
                        // Begin fields use a b prefix and end fields an e prefix, e.g. blon and
                        // elon. getDouble returns a boxed Double, which is null when the key is
                        // absent.
                        Position begin = new Position()
                                .setCode(e.getIntValue("bcode"))
                                .setName(e.getString("bcity"))
                                .setLon(e.getDouble("blon"))
                                .setLat(e.getDouble("blat"))
                                .setAddr(e.getString("bname"));
                        Position end = new Position()
                                .setCode(e.getIntValue("ecode"))
                                .setName(e.getString("ecity"))
                                .setLon(e.getDouble("elon"))
                                .setLat(e.getDouble("elat"))
                                .setAddr(e.getString("ename"));

                        // The quantity comes back under ccount, while the request used count. The
                        // owner_ids value is kept as the raw string through setOwners.
                        Order order = new Order()
                                .setId(e.getIntValue("id"))
                                .setCode(e.getString("code"))
                                .setShipper(shipper)
                                .setDate(date)
                                .setBegin(begin)
                                .setEnd(end)
                                .setCtype(e.getIntValue("ctype"))
                                .setCmode(e.getIntValue("cmode"))
                                .setCount(e.getIntValue("ccount"))
                                .setVtype(e.getIntValue("vtype"))
                                .setVlength(e.getIntValue("vlength"))
                                .setMoney(e.getIntValue("money"))
                                .setRemark(e.getString("remark"))
                                .setContact(e.getString("contacts"))
                                .setOwners(e.getString("owner_ids"))
                                .setState(e.getIntValue("state"));
                        // Orders are appended in the array's order, so the list keeps the server's
                        // ordering.
                        orders.add(order);
                    }
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    // arg1 flags the last page: "end": true gives 1 and false gives 0. A missing
                    // end gives a null Boolean, whose unboxing throws and is reported as
                    // STATE_GLOBAL_DATA.
                    message.arg1 = jo.getBoolean("end") ? 1 : 0;
                    message.obj = orders;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // This is the listener's own onFailure, which already clears
                    // mConditionFinding. The assignment after the catch clears it again, so the
                    // flag ends false either way.
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
                // Reached after both the normal path and the caught-exception path of onSucceed.
                mConditionFinding = false;
            }
        }), null);
    }

    /**
     * True from the moment conditionFind is called until its listener has finished either
     * callback.
     */
    public boolean isConditionFinding() {
        return mConditionFinding;
    }

    /**
     * Sends a longitude, latitude, count and page instead of route codes. It sets no busy flag, so
     * nothing reports whether this request is still running.
     */
    public void locationFind(double lon, double lat, int count, int page, final Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("lon", String.valueOf(lon));
        map.put("lat", String.valueOf(lat));
        map.put("count", String.valueOf(count));
        map.put("page", String.valueOf(page));
        mHttpClient.post("https://api.freight.example/api/waybill/locationfind", map, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int errcode, String msg, String detail) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(errcode, handler)) {
                    Message message = Message.obtain();
                    message.what = errcode;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(JSONObject jo) {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try {
                    // The per-element parsing matches conditionFind key for key. A change to the
                    // waybill layout must be made in both places, and in getWaybill and
                    // queryWaybill too.
                    JSONArray jsonArray = jo.getJSONArray("waybills");
                    List<Order> orders = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject e = jsonArray.getJSONObject(i);
                        Driver shipper = new Driver();
                        shipper.setId(e.getIntValue("sid"));
                        shipper.setPhone(e.getString("phone"));
                        shipper.setHeadPic(e.getString("headpic"));
                        shipper.setVerifyName(e.getString("verifyname"));
                        shipper.setProtectState(e.getIntValue("guaranteeStatus"));
                        DateLabel date = new DateLabel()
                                .setDate(e.getDate("loadtime")).formatLabel();
                        Position begin = new Position()
                                .setCode(e.getIntValue("bcode"))
                                .setName(e.getString("bcity"))
                                .setLon(e.getDouble("blon"))
                                .setLat(e.getDouble("blat"))
                                .setAddr(e.getString("bname"));
                        Position end = new Position()
                                .setCode(e.getIntValue("ecode"))
                                .setName(e.getString("ecity"))
                                .setLon(e.getDouble("elon"))
                                .setLat(e.getDouble("elat"))
                                .setAddr(e.getString("ename"));
                        Order order = new Order()
                                .setId(e.getIntValue("id"))
                                .setCode(e.getString("code"))
                                .setShipper(shipper)
                                .setDate(date)
                                .setBegin(begin)
                                .setEnd(end)
                                .setCtype(e.getIntValue("ctype"))
                                .setCmode(e.getIntValue("cmode"))
                                .setCount(e.getIntValue("ccount"))
                                .setVtype(e.getIntValue("vtype"))
                                .setVlength(e.getIntValue("vlength"))
                                .setMoney(e.getIntValue("money"))
                                .setRemark(e.getString("remark"))
                                .setContact(e.getString("contacts"))
                                .setOwners(e.getString("owner_ids"))
                                .setState(e.getIntValue("state"));
                        orders.add(order);
                    }
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    // Same paging signal as in conditionFind: 1 means the server marked this page
                    // as the end.
                    message.arg1 = jo.getBoolean("end") ? 1 : 0;
                    message.obj = orders;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }), null);
    }

    /**
     * Shared by getWaybill and queryWaybill. Either call sets it, and whichever listener completes
     * clears it. With both calls in flight, it reads false as soon as the first one finishes.
     */
    private boolean mGetWaybilling = false;

    /**
     * Sends type, count and page unchanged. The reply is parsed into a list like the search
     * results, but each Order also carries the assigned owner.
     */
    public void getWaybill(int type, int count, int page, final Handler handler) {
        mGetWaybilling = true;
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        map.put("count", String.valueOf(count));
        map.put("page", String.valueOf(page));
        mHttpClient.post("https://api.freight.example/api/waybill/getwaybill", map, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int errcode, String msg, String detail) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(errcode, handler)) {
                    Message message = Message.obtain();
                    message.what = errcode;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
                // Cleared after the failure is handled, whether or not checkState took it.
                mGetWaybilling = false;
            }

            @Override
            public void onSucceed(JSONObject jo) {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try {
                    // A missing waybills array is handled as in conditionFind: the size call
                    // throws and the handler gets STATE_GLOBAL_DATA.
                    JSONArray jsonArray = jo.getJSONArray("waybills");
                    List<Order> orders = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject e = jsonArray.getJSONObject(i);
                        Driver shipper = new Driver();
                        shipper.setId(e.getIntValue("sid"));
                        shipper.setPhone(e.getString("phone"));
                        shipper.setHeadPic(e.getString("headpic"));
                        shipper.setVerifyName(e.getString("verifyname"));
                        shipper.setProtectState(e.getIntValue("guaranteeStatus"));
                        DateLabel date = new DateLabel()
                                .setDate(e.getDate("loadtime")).formatLabel();
                        Position begin = new Position()
                                .setCode(e.getIntValue("bcode"))
                                .setName(e.getString("bcity"))
                                .setLon(e.getDouble("blon"))
                                .setLat(e.getDouble("blat"))
                                .setAddr(e.getString("bname"));
                        Position end = new Position()
                                .setCode(e.getIntValue("ecode"))
                                .setName(e.getString("ecity"))
                                .setLon(e.getDouble("elon"))
                                .setLat(e.getDouble("elat"))
                                .setAddr(e.getString("ename"));
                        // Each element here also carries the owner under owner_id, owner_phone,
                        // owner_name and owner_headpic. These go into a VehicleSchedule attached
                        // with setOwner, in place of the owner_ids string the searches keep.
                        VehicleSchedule vehicleSchedule = new VehicleSchedule();
                        vehicleSchedule.setId(e.getIntValue("owner_id"));
                        vehicleSchedule.setPhone(e.getString("owner_phone"));
                        vehicleSchedule.setVerifyName(e.getString("owner_name"));
                        vehicleSchedule.setHeadPic(e.getString("owner_headpic"));
                        // Unlike the searches, ccount is read with getDouble, which is null when
                        // absent, and money with getDoubleValue, which gives 0.0 when absent. The
                        // searches read both fields as ints.
                        Order order = new Order()
                                .setId(e.getIntValue("id"))
                                .setCode(e.getString("code"))
                                .setShipper(shipper)
                                .setDate(date)
                                .setBegin(begin)
                                .setEnd(end)
                                .setCtype(e.getIntValue("ctype"))
                                .setCmode(e.getIntValue("cmode"))
                                .setCount(e.getDouble("ccount"))
                                .setVtype(e.getIntValue("vtype"))
                                .setVlength(e.getIntValue("vlength"))
                                .setMoney(e.getDoubleValue("money"))
                                .setRemark(e.getString("remark"))
                                .setContact(e.getString("contacts"))
                                .setOwner(vehicleSchedule)
                                .setState(e.getIntValue("state"));
                        orders.add(order);
                    }
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    // arg1 is 1 for the final page and 0 otherwise. A missing end flag is reported
                    // as STATE_GLOBAL_DATA through the catch.
                    message.arg1 = jo.getBoolean("end") ? 1 : 0;
                    message.obj = orders;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
                // Runs after both the normal path and the caught-exception path, so the shared
                // flag always ends false here.
                mGetWaybilling = false;
            }
        }), null);
    }

    /**
     * Returns the flag shared with queryWaybill, so it is true while either kind of request has
     * last set it and not yet completed.
     */
    public boolean isGetWaybilling() {
        return mGetWaybilling;
    }

    /**
     * Fetches one waybill by id and reuses mGetWaybilling, so isGetWaybilling also reflects this
     * call.
     */
    public void queryWaybill(int wid, final Handler handler) {
        mGetWaybilling = true;
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(wid));
        mHttpClient.post("https://api.freight.example/api/waybill/querywaybill", map, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int errcode, String msg, String detail) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(errcode, handler)) {
                    Message message = Message.obtain();
                    message.what = errcode;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
                // Clears the shared flag, which also affects what callers see for a concurrent
                // getWaybill.
                mGetWaybilling = false;
            }

            @Override
            public void onSucceed(JSONObject jo) {
                Log.d(TAG, "onSucceed: " + jo.toJSONString());
                try {
                    // The reply is a single waybill, so every field is read from jo itself rather
                    // than from a waybills array.
                    Driver shipper = new Driver();
                    shipper.setId(jo.getIntValue("sid"));
                    shipper.setPhone(jo.getString("phone"));
                    shipper.setHeadPic(jo.getString("headpic"));
                    shipper.setVerifyName(jo.getString("verifyname"));
                    shipper.setProtectState(jo.getIntValue("guaranteeStatus"));
                    DateLabel date = new DateLabel()
                            .setDate(jo.getDate("loadtime")).formatLabel();
                    Position begin = new Position()
                            .setCode(jo.getIntValue("bcode"))
                            .setName(jo.getString("bcity"))
                            .setLon(jo.getDouble("blon"))
                            .setLat(jo.getDouble("blat"))
                            .setAddr(jo.getString("bname"));
                    Position end = new Position()
                            .setCode(jo.getIntValue("ecode"))
                            .setName(jo.getString("ecity"))
                            .setLon(jo.getDouble("elon"))
                            .setLat(jo.getDouble("elat"))
                            .setAddr(jo.getString("ename"));
                    // The owner is built from the same prefixed keys as in getWaybill, except for
                    // the name key read below.
                    VehicleSchedule vehicleSchedule = new VehicleSchedule();
                    vehicleSchedule.setId(jo.getIntValue("owner_id"));
                    vehicleSchedule.setPhone(jo.getString("owner_phone"));
                    // The owner's name is read from owner_verifyname here, while getWaybill reads
                    // owner_name. A rename on either endpoint needs its own key changed.
                    vehicleSchedule.setVerifyName(jo.getString("owner_verifyname"));
                    vehicleSchedule.setHeadPic(jo.getString("owner_headpic"));
                    // Rating has no setters: its private fields are filled directly
                    List<Order.Rating> ratings = JSON.parseObject(jo.getString("comments"),
                            new TypeReference<List<Order.Rating>>() {}, Feature.SupportNonPublicField);
                    // The ratings above come from getString on comments, which turns a nested
                    // array back into JSON text. The TypeReference keeps Order.Rating as the
                    // element type instead of plain JSONObject entries.
                    Order order = new Order()
                            .setId(jo.getIntValue("id"))
                            .setCode(jo.getString("code"))
                            .setShipper(shipper)
                            .setDate(date)
                            .setBegin(begin)
                            .setEnd(end)
                            .setCtype(jo.getIntValue("ctype"))
                            .setCmode(jo.getIntValue("cmode"))
                            .setCount(jo.getIntValue("ccount"))
                            .setVtype(jo.getIntValue("vtype"))
                            .setVlength(jo.getIntValue("vlength"))
                            .setMoney(jo.getIntValue("money"))
                            .setRemark(jo.getString("remark"))
                            .setContact(jo.getString("contacts"))
                            .setOwners(jo.getString("owner_ids"))
                            .setOwner(vehicleSchedule)
                            .setComments(ratings)
                            .setState(jo.getIntValue("state"));
                    // A single Order is sent rather than a list, and arg1 is left unset because
                    // this reply has no paging.
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.obj = order;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
                // The shared flag is cleared after either outcome of onSucceed, matching the
                // failure path above.
                mGetWaybilling = false;
            }
        }), null);
    }
}
