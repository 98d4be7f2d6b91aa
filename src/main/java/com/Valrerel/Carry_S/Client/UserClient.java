/*
 * Wraps the user, vehicle-schedule and account endpoints of a freight service behind one client
 * object that holds the signed-in User. Each public method builds a string or object parameter map
 * and sends it through the inherited mHttpClient with post or upload, wrapping an OnReturnListener
 * in checkData. Results go back to the caller's Android Handler as Messages: what is
 * STATE_GLOBAL_SUCCEED or a failure state, obj is a message string or parsed model objects, and
 * arg1 is an end-of-list flag for paged queries. Login, autoLogin, myselfInfo and the release/plan
 * calls write their responses into the shared mUserEntity, casting it to VehicleSchedule when the
 * account type is 1. Five boolean flags record whether sendSMS, login, autoLogin, conditionFind or
 * getVehicle is still in flight, so callers can poll them before starting the same request again.
 */
package com.Valrerel.Carry_S.Client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Tools.AppVersion;
import com.Valrerel.Carry_S.dao.GeocodeDao;
import com.Valrerel.Carry_S.model.BillItem;
import com.Valrerel.Carry_S.model.DateLabel;
import com.Valrerel.Carry_S.model.Driver;
import com.Valrerel.Carry_S.model.Position;
import com.Valrerel.Carry_S.model.Transaction;
import com.Valrerel.Carry_S.model.User;
import com.Valrerel.Carry_S.model.Vehicle;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance holds a single User for its whole life; the constructor accepts null, and most
 * request methods then return without sending anything, while autoLogin, queryShipper, queryOwner,
 * conditionFind, locationFind and logout have no such guard.
 */
public class UserClient extends BaseClient {
    /**
     * Callers compare this against message.what after sendSMS; it has the same value 0xF000 as
     * STATE_LOGIN_NOPHONE and STATE_AUTOLOGIN_NOPHONE, so a handler can only tell them apart by
     * which request it started.
     */
    public static final int STATE_SENDSMS_NOPHONE       = 0xF000;

    /**
     * Compared against message.what by sendSMS callers; the value is distinct from every other
     * state constant declared in this class.
     */
    public static final int STATE_SENDSMS_FAILURE       = 0xFF00;

    /**
     * Shares the value 0xFF06 with STATE_SUBMITVERIFY_BIGDATA, so a handler used for both uploads
     * receives the same what for either one.
     */
    public static final int STATE_CHANGEHEADPIC_BIGDATA = 0xFF06;

    /**
     * Meant for callers of releasNow to compare with message.what; nothing in this class produces
     * it itself, it only arrives as a failure state from the listener.
     */
    public static final int STATE_RELEASNOW_NODATE      = 0xFF02;

    /**
     * getClass().getName() gives the fully qualified name of the runtime class, so a subclass
     * would log under its own name rather than this one.
     */
    private String          TAG                         = getClass().getName();

    /**
     * Passed as the type argument of sendSMS, where it is sent to the server as the string "1".
     */
    public static final int TYPE_SMS_AUTHCODE           = 1;

    /**
     * Shared model that login, autoLogin and myselfInfo overwrite field by field, and that the
     * release, plan, verify and fund calls update in part; callers read it once their handler
     * receives STATE_GLOBAL_SUCCEED.
     */
    private User            mUserEntity;

    /**
     * Set to true when a request starts and back to false in its callbacks; isSending and the
     * other accessors expose these so a caller can skip a duplicate request.
     */
    private boolean         mSending                    = false;
    private boolean         mLogining                   = false;
    private boolean         mAutoLogining               = false;
    private boolean         mConditionFinding           = false;
    private boolean         mGetVehicleing              = false;

    /**
     * Keeps the given reference as is, so changes made here are visible to any other holder of the
     * same User object and the other way round.
     */
    public UserClient(User entity) {
        mUserEntity = entity;
    }

    /**
     * Posts the type and phone as strings; success is reported as an empty STATE_GLOBAL_SUCCEED
     * message and failure as a message carrying the state and text.
     */
    public void sendSMS(int type, String phone, final Handler handler) {
        if (mUserEntity != null) {
            // Raised before the request is handed over, so isSending already returns true while
            // the network call is still pending.
            mSending = true;

            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            params.put("phone", phone);

            // Each request in this class wraps its listener in checkData and passes null as the
            // last argument; onSucceed or onFailure then decides what the handler receives.
            mHttpClient.post("https://api.freight.example/api/user/sendsms", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + state + ", msg: " + msg);

                    // When checkState returns true no message is sent here and the branch is
                    // skipped, so in that case mSending is not reset by this callback.
                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);

                        // Reset only inside the branch above, unlike onSucceed, which always
                        // clears the flag.
                        mSending = false;
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    // The response body is only logged; the handler gets an empty message with obj
                    // left null.
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);

                    mSending = false;
                }
            }), null);
        }
    }

    /**
     * Reads the flag set by sendSMS; it stays true from the start of the request until one of the
     * reset points in its callbacks is reached.
     */
    public boolean isSending() {
        return mSending;
    }

    /**
     * NOPHONE equals the sendSMS and autoLogin value; NODRIVER and NOCARGO here are 0xF002 and
     * 0xF003, while the autoLogin constants with the same suffixes are 0xF005 and 0xF004.
     */
    public static final int STATE_LOGIN_NOPHONE    = 0xF000;
    public static final int STATE_LOGIN_NOTYPE     = 0xF001;
    public static final int STATE_LOGIN_NODRIVER   = 0xF002;
    public static final int STATE_LOGIN_NOCARGO    = 0xF003;

    /**
     * Sends type, phone and authcode; on success it fills mUserEntity from the response, reports
     * success, waits one second and then passes the response to checkIntegral.
     */
    public void login(int type, String phone, String authcode, final Handler handler) {
        if (mUserEntity != null) {
            // Raised before the post; cleared at the end of onSucceed, or in onFailure only when
            // checkState returns false.
            mLogining = true;

            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            params.put("phone", phone);
            params.put("authcode", authcode);

            // The authcode goes out as a plain form field alongside phone and type, all as
            // strings.
            mHttpClient.post("https://api.freight.example/api/user/login", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + state + ", msg: " + msg);

                    // A true result from checkState suppresses the handler message and also leaves
                    // mLogining set.
                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);

                        mLogining = false;
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    // The response carries the session ticket, so it is not logged
                    Log.d(TAG, "onSucceed");

                    try {
                        // getIntValue yields 0 and getString yields null when a key is absent, so
                        // a sparse response overwrites earlier values with zeros and nulls instead
                        // of keeping them.
                        mUserEntity.setId(data.getIntValue("id"));
                        mUserEntity.setPhone(data.getString("phone"));
                        mUserEntity.setTicket(data.getString("ticket"));
                        mUserEntity.setHeadPic(data.getString("headpic"));
                        mUserEntity.setVerifyState(data.getIntValue("state_verify"));
                        mUserEntity.setVerifyName(data.getString("verifyname"));
                        mUserEntity.setGrade(data.getIntValue("grade"));
                        mUserEntity.setSubmitCount(data.getIntValue("submitcount"));
                        mUserEntity.setFinishCount(data.getIntValue("finishcount"));
                        mUserEntity.setType(data.getIntValue("type"));
                        mUserEntity.setState(data.getIntValue("state"));
                        mUserEntity.setProtectState(data.getIntValue("guaranteeStatus"));

                        // Type 1 accounts need mUserEntity to be a VehicleSchedule instance; any
                        // other class makes the cast throw ClassCastException, which the catch
                        // below turns into a STATE_GLOBAL_DATA failure.
                        if (mUserEntity.getType() == 1) {
                            Vehicle nowVehicle = (new Vehicle())
                                    .setId(data.getIntValue("vehicleid"));

                            ((VehicleSchedule) mUserEntity).setVehicle(nowVehicle);

                            // 发车状态
                            ((VehicleSchedule) mUserEntity).setReleaseState(data.getIntValue("state_release"));

                            // Release positions are parsed only for a nonzero state; with
                            // state_release 0 the begin, end and remark fields keep whatever an
                            // earlier response stored, and if release_begin is missing while the
                            // state is nonzero, getJSONObject returns null and the chained call
                            // throws into the catch.
                            if (((VehicleSchedule) mUserEntity).getReleaseState() != 0) {
                                // 发车起始地点
                                Position nowPositionBegin = (new Position())
                                        .setCode(data.getJSONObject("release_begin").getIntValue("code"))
                                        .setName(data.getJSONObject("release_begin").getString("city"))
                                        .setLon(data.getJSONObject("release_begin").getFloat("lon"))
                                        .setLat(data.getJSONObject("release_begin").getFloat("lat"))
                                        .setAddr(data.getJSONObject("release_begin").getString("name"));

                                // 发车终点
                                Position nowPositionEnd = (new Position())
                                        .setCode(data.getJSONObject("release_end").getIntValue("code"))
                                        .setName(data.getJSONObject("release_end").getString("city"));

                                ((VehicleSchedule) mUserEntity).setVehicle(nowVehicle)
                                        .setReleaseBegin(nowPositionBegin)
                                        .setReleaseEnd(nowPositionEnd)
                                        .setReleaseRemark(data.getString("release_remark"));
                            }

                            // 计划状态
                            ((VehicleSchedule) mUserEntity).setPlanState(data.getIntValue("state_plan"));

                            // Same rule for the plan: with state_plan 0 the plan date and
                            // positions are left untouched, and with a nonzero state plan_date,
                            // plan_begin and plan_end must all be present or the catch reports a
                            // data failure.
                            if (((VehicleSchedule) mUserEntity).getPlanState() != 0) {
                                // 计划日期
                                DateLabel planDate = (new DateLabel())
                                        .setDate(data.getDate("plan_date"))
                                        .formatLabel();

                                // 计划起始地点
                                Position planPositionBegin = (new Position())
                                        .setCode(data.getJSONObject("plan_begin").getIntValue("code"))
                                        .setName(data.getJSONObject("plan_begin").getString("city"))
                                        .setLon(data.getJSONObject("plan_begin").getFloat("lon"))
                                        .setLat(data.getJSONObject("plan_begin").getFloat("lat"))
                                        .setAddr(data.getJSONObject("plan_begin").getString("name"));

                                // 计划终点
                                Position planPositionEnd = (new Position())
                                        .setCode(data.getJSONObject("plan_end").getIntValue("code"))
                                        .setName(data.getJSONObject("plan_end").getString("city"));

                                ((VehicleSchedule) mUserEntity).setPlanDate(planDate)
                                        .setPlanBegin(planPositionBegin)
                                        .setPlanEnd(planPositionEnd)
                                        .setPlanRemark(data.getString("plan_remark"));
                            }
                        }

                        // Success is posted before the pause and checkIntegral, so if
                        // checkIntegral throws, the handler receives STATE_GLOBAL_DATA after it
                        // has already received STATE_GLOBAL_SUCCEED.
                        handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);

                        // Blocks the thread running this callback for one second; Thread.sleep can
                        // throw InterruptedException, which lands in the catch below as a data
                        // failure.
                        Thread.sleep(1000);

                        // Receives the whole login response object, not only the fields copied
                        // into mUserEntity above.
                        checkIntegral(data);
                    }
                    catch (Exception e) {
                        // Routing the exception through this listener's own onFailure reuses the
                        // checkState and handler path, with e.getMessage() as the text, which may
                        // be null.
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }

                    // Reached after both the normal path and the caught exception, so the flag is
                    // always cleared once onSucceed runs.
                    mLogining = false;
                }
            }), null);
        }
    }

    /**
     * True from the start of login until its onSucceed finishes or its onFailure sends a message.
     */
    public boolean isLogining() {
        return mLogining;
    }

    /**
     * 0xF012 does not collide with any other state constant declared in this class.
     */
    public static final int STATE_LOGIN_NOCODE         = 0xF012;

    /**
     * These share 0xF000 and 0xF001 with the login constants, but the NOCARGO and NODRIVER values
     * are 0xF004 and 0xF005 rather than login's 0xF003 and 0xF002.
     */
    public static final int STATE_AUTOLOGIN_NOPHONE    = 0xF000;
    public static final int STATE_AUTOLOGIN_NOTYPE     = 0xF001;
    public static final int STATE_AUTOLOGIN_NOCARGO    = 0xF004;
    public static final int STATE_AUTOLOGIN_NODRIVER   = 0xF005;

    /**
     * Unlike login, no authcode is sent and mUserEntity is not checked first; with a null entity
     * the request is still posted and the first setter in onSucceed throws a NullPointerException
     * that the catch reports as STATE_GLOBAL_DATA.
     */
    public void autoLogin(int type, String phone, final Handler handler) {
        mAutoLogining = true;

        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("phone", phone);

        // Same parameter layout as login minus authcode: type and phone as strings.
        mHttpClient.post("https://api.freight.example/api/user/autologin", params, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);

                // A -2 failure is dropped here, so the handler gets no message; the request is
                // over either way.
                if (state != STATE_GLOBAL_NET) {
                    // Only reached for states other than STATE_GLOBAL_NET; checkState can still
                    // suppress the message.
                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                // Cleared outside both conditions, so every failure ends the autoLogin flag,
                // unlike sendSMS and login, which clear theirs only when a message is sent.
                mAutoLogining = false;
            }

            @Override
            public void onSucceed(JSONObject data) {
                // The response carries the session ticket, so it is not logged
                Log.d(TAG, "onSucceed");

                try {
                    // Field copying matches login exactly, including the zero and null defaults
                    // for missing keys.
                    mUserEntity.setId(data.getIntValue("id"));
                    mUserEntity.setPhone(data.getString("phone"));
                    mUserEntity.setTicket(data.getString("ticket"));
                    mUserEntity.setHeadPic(data.getString("headpic"));
                    mUserEntity.setVerifyState(data.getIntValue("state_verify"));
                    mUserEntity.setVerifyName(data.getString("verifyname"));
                    mUserEntity.setGrade(data.getIntValue("grade"));
                    mUserEntity.setSubmitCount(data.getIntValue("submitcount"));
                    mUserEntity.setFinishCount(data.getIntValue("finishcount"));
                    mUserEntity.setType(data.getIntValue("type"));
                    mUserEntity.setState(data.getIntValue("state"));
                    mUserEntity.setProtectState(data.getIntValue("guaranteeStatus"));

                    // The same VehicleSchedule cast requirement applies as in login for type 1
                    // accounts.
                    if (mUserEntity.getType() == 1) {
                        Vehicle nowVehicle = (new Vehicle())
                                .setId(data.getIntValue("vehicleid"));

                        ((VehicleSchedule) mUserEntity).setVehicle(nowVehicle);

                        // 发车状态
                        ((VehicleSchedule) mUserEntity).setReleaseState(data.getIntValue("state_release"));

                        // Release positions are replaced only when state_release is nonzero; a
                        // zero state leaves the earlier positions in place.
                        if (((VehicleSchedule) mUserEntity).getReleaseState() != 0) {
                            // 发车起始地点
                            Position nowPositionBegin = (new Position())
                                    .setCode(data.getJSONObject("release_begin").getIntValue("code"))
                                    .setName(data.getJSONObject("release_begin").getString("city"))
                                    .setLon(data.getJSONObject("release_begin").getFloat("lon"))
                                    .setLat(data.getJSONObject("release_begin").getFloat("lat"))
                                    .setAddr(data.getJSONObject("release_begin").getString("name"));

                            // 发车终点
                            Position nowPositionEnd = (new Position())
                                    .setCode(data.getJSONObject("release_end").getIntValue("code"))
                                    .setName(data.getJSONObject("release_end").getString("city"));

                            ((VehicleSchedule) mUserEntity).setVehicle(nowVehicle)
                                    .setReleaseBegin(nowPositionBegin)
                                    .setReleaseEnd(nowPositionEnd)
                                    .setReleaseRemark(data.getString("release_remark"));
                        }

                        // 计划状态
                        ((VehicleSchedule) mUserEntity).setPlanState(data.getIntValue("state_plan"));

                        // Plan data is replaced only when state_plan is nonzero, and then
                        // plan_date, plan_begin and plan_end must all be present.
                        if (((VehicleSchedule) mUserEntity).getPlanState() != 0) {
                            // 计划日期
                            DateLabel planDate = (new DateLabel())
                                    .setDate(data.getDate("plan_date"))
                                    .formatLabel();

                            // 计划起始地点
                            Position planPositionBegin = (new Position())
                                    .setCode(data.getJSONObject("plan_begin").getIntValue("code"))
                                    .setName(data.getJSONObject("plan_begin").getString("city"))
                                    .setLon(data.getJSONObject("plan_begin").getFloat("lon"))
                                    .setLat(data.getJSONObject("plan_begin").getFloat("lat"))
                                    .setAddr(data.getJSONObject("plan_begin").getString("name"));

                            // 计划终点
                            Position planPositionEnd = (new Position())
                                    .setCode(data.getJSONObject("plan_end").getIntValue("code"))
                                    .setName(data.getJSONObject("plan_end").getString("city"));

                            ((VehicleSchedule) mUserEntity).setPlanDate(planDate)
                                    .setPlanBegin(planPositionBegin)
                                    .setPlanEnd(planPositionEnd)
                                    .setPlanRemark(data.getString("plan_remark"));
                        }
                    }

                    // No one-second pause here, so checkIntegral runs right after the success
                    // message, and its failure would again follow a success message.
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);

                    checkIntegral(data);
                }
                catch (Exception e) {
                    // A failure raised inside onSucceed goes through onFailure, which also clears
                    // the flag; the assignment below then clears it again.
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }

                // Runs whether or not the try block threw, so the flag never stays set after a
                // response arrives.
                mAutoLogining = false;
            }
        }), null);
    }

    /**
     * True from the start of autoLogin until any response, success or failure, has been handled.
     */
    public boolean isAutoLogining() {
        return mAutoLogining;
    }

    /**
     * Reports the device and app version to the server; both callbacks only log, so callers get no
     * result and no handler is involved.
     */
    public void submitDevice() {
        if (mUserEntity != null) {
            Map<String, String> params = new HashMap<>();
            // DRVICE_TYPE_ANDROID is not declared here and comes through the class hierarchy; it
            // is sent as its decimal string.
            params.put("type", String.valueOf(DRVICE_TYPE_ANDROID));
            // Brand, model and system version are joined with underscores, e.g. brand "acme",
            // model "X1" and version "10" give "acme_X1_10".
            params.put("device", AppVersion.getDeviceBrand()
                    + "_" + AppVersion.getDeviceModel()
                    + "_" + AppVersion.getSystemVersion());
            params.put("version", AppVersion.getVersionName(ApplicationEx.getAppContext()));
            // The push registration id is looked up at call time, so calling this again later
            // sends whatever id the push library holds by then.
            params.put("clientkey", JPushInterface.getRegistrationID(ApplicationEx.getAppContext()));

            mHttpClient.post("https://api.freight.example/api/user/submitdevice", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());
                }
            }), null);
        }
    }

    /**
     * Converts a location fix into mode, lon, lat, addr and geocode fields and posts them; like
     * submitDevice, the outcome is only logged.
     */
    public void submitLocation(BDLocation bdLocation) {
        if (mUserEntity != null) {
            Map<String, String> params = new HashMap<>();
            // Maps the fix type to a mode label; the labels are sent exactly as written here.
            switch (bdLocation.getLocType()) {
                case BDLocation.TypeGpsLocation: {
                    params.put("mode", "GPS");
                    break;
                }

                case BDLocation.TypeNetWorkLocation: {
                    // A network fix is split by its subtype string: "wf" becomes "WiFi", while
                    // "cl" and any other value become "NET".
                    switch (bdLocation.getNetworkLocationType()) {
                        case "cl": {
                            params.put("mode", "NET");
                            break;
                        }

                        case "wf": {
                            params.put("mode", "WiFi");
                            break;
                        }

                        default: {
                            params.put("mode", "NET");
                            break;
                        }
                    }
                    break;
                }

                case BDLocation.TypeOffLineLocation: {
                    params.put("mode", "Offine");
                    break;
                }

                case BDLocation.TypeCacheLocation: {
                    params.put("mode", "Cache");
                    break;
                }

                // Any other fix type leaves "mode" absent from the map rather than sending an
                // empty value.
                default:
                    break;
            }
            // String.valueOf on a double uses Java's shortest round-trip form, e.g. 116.404 stays
            // "116.404".
            params.put("lon", String.valueOf(bdLocation.getLongitude()));
            params.put("lat", String.valueOf(bdLocation.getLatitude()));
            // The address string goes in as returned by the location object, without any
            // substitution when it is null.
            params.put("addr", bdLocation.getAddrStr());
            // The city code must parse as an int and the lookup must return an object before
            // anything is sent; a NumberFormatException or NullPointerException here is thrown
            // straight to the caller, since no try surrounds it.
            params.put("geocode", String.valueOf(GeocodeDao.getInstance().getGeocodeByBdId(
                    Integer.parseInt(bdLocation.getCityCode())).getCode()));

            mHttpClient.post("https://api.freight.example/api/user/submitlocation", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());
                }
            }), null);
        }
    }

    /**
     * Uploads the image file under the key "image"; on success only the server-returned headpic is
     * stored, not the local file path.
     */
    public void changeHeadPic(File file, final Handler handler) {
        if (mUserEntity != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("image", file);

            // upload rather than post, with a Map of Objects, so the File value can be sent
            // alongside any other fields.
            mHttpClient.upload("https://api.freight.example/api/user/changeheadpic", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + state + ", msg: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    try {
                        // The stored picture comes from the response, so the local User shows the
                        // server's copy after the call.
                        mUserEntity.setHeadPic(data.getString("headpic"));

                        handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    /**
     * Refreshes the whole profile with an empty request; parsing matches login, but there is no
     * pause and no checkIntegral call afterwards.
     */
    public void myselfInfo(final Handler handler) {
        if (mUserEntity != null) {
            // null is passed as the parameter map because the request carries no fields of its
            // own.
            mHttpClient.post("https://api.freight.example/api/user/myselfinfo", null, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + state + ", msg: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    // The response carries the session ticket, so it is not logged
                    Log.d(TAG, "onSucceed");

                    try {
                        // Every copied field is overwritten, so a key missing from this response
                        // resets the value to 0 or null.
                        mUserEntity.setId(data.getIntValue("id"));
                        mUserEntity.setPhone(data.getString("phone"));
                        mUserEntity.setTicket(data.getString("ticket"));
                        mUserEntity.setHeadPic(data.getString("headpic"));
                        mUserEntity.setVerifyState(data.getIntValue("state_verify"));
                        mUserEntity.setVerifyName(data.getString("verifyname"));
                        mUserEntity.setGrade(data.getIntValue("grade"));
                        mUserEntity.setSubmitCount(data.getIntValue("submitcount"));
                        mUserEntity.setFinishCount(data.getIntValue("finishcount"));
                        mUserEntity.setType(data.getIntValue("type"));
                        mUserEntity.setState(data.getIntValue("state"));
                        mUserEntity.setProtectState(data.getIntValue("guaranteeStatus"));

                        // As in login, a type 1 account requires mUserEntity to be a
                        // VehicleSchedule, or the cast failure becomes STATE_GLOBAL_DATA.
                        if (mUserEntity.getType() == 1) {
                            Vehicle nowVehicle = (new Vehicle())
                                    .setId(data.getIntValue("vehicleid"));

                            ((VehicleSchedule) mUserEntity).setVehicle(nowVehicle);

                            // 发车状态
                            ((VehicleSchedule) mUserEntity).setReleaseState(data.getIntValue("state_release"));

                            // Release data is copied only when the fresh state is nonzero;
                            // otherwise the previous positions remain on the entity.
                            if (((VehicleSchedule) mUserEntity).getReleaseState() != 0) {
                                // 发车起始地点
                                Position nowPositionBegin = (new Position())
                                        .setCode(data.getJSONObject("release_begin").getIntValue("code"))
                                        .setName(data.getJSONObject("release_begin").getString("city"))
                                        .setLon(data.getJSONObject("release_begin").getFloat("lon"))
                                        .setLat(data.getJSONObject("release_begin").getFloat("lat"))
                                        .setAddr(data.getJSONObject("release_begin").getString("name"));

                                // 发车终点
                                Position nowPositionEnd = (new Position())
                                        .setCode(data.getJSONObject("release_end").getIntValue("code"))
                                        .setName(data.getJSONObject("release_end").getString("city"));

                                ((VehicleSchedule) mUserEntity).setVehicle(nowVehicle)
                                        .setReleaseBegin(nowPositionBegin)
                                        .setReleaseEnd(nowPositionEnd)
                                        .setReleaseRemark(data.getString("release_remark"));
                            }

                            // 计划状态
                            ((VehicleSchedule) mUserEntity).setPlanState(data.getIntValue("state_plan"));

                            // The plan block is parsed only for a nonzero plan state, with the
                            // same required keys as in login.
                            if (((VehicleSchedule) mUserEntity).getPlanState() != 0) {
                                // 计划日期
                                DateLabel planDate = (new DateLabel())
                                        .setDate(data.getDate("plan_date"))
                                        .formatLabel();

                                // 计划起始地点
                                Position planPositionBegin = (new Position())
                                        .setCode(data.getJSONObject("plan_begin").getIntValue("code"))
                                        .setName(data.getJSONObject("plan_begin").getString("city"))
                                        .setLon(data.getJSONObject("plan_begin").getFloat("lon"))
                                        .setLat(data.getJSONObject("plan_begin").getFloat("lat"))
                                        .setAddr(data.getJSONObject("plan_begin").getString("name"));

                                // 计划终点
                                Position planPositionEnd = (new Position())
                                        .setCode(data.getJSONObject("plan_end").getIntValue("code"))
                                        .setName(data.getJSONObject("plan_end").getString("city"));

                                ((VehicleSchedule) mUserEntity).setPlanDate(planDate)
                                        .setPlanBegin(planPositionBegin)
                                        .setPlanEnd(planPositionEnd)
                                        .setPlanRemark(data.getString("plan_remark"));
                            }
                        }

                        // Sent only after all fields above were copied, so a handler reading
                        // mUserEntity at this point sees the complete refresh.
                        handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    /**
     * Fetches the verification status, stores it on mUserEntity and also hands the raw response to
     * the handler.
     */
    public void queryVerify(final Handler handler) {
        if (mUserEntity != null) {
            mHttpClient.post("https://api.freight.example/api/user/queryverify", null, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + state + ", msg: " + msg);

                    // A suppressed failure sends no message, so the caller sees nothing for that
                    // request.
                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    try {
                        // This response names the field "verifystate", while login and myselfInfo
                        // read "state_verify" for the same setter.
                        mUserEntity.setVerifyState(data.getIntValue("verifystate"));
                        mUserEntity.setVerifyName(data.getString("verifyname"));

                        // obj carries the JSONObject itself, so the handler can read keys that
                        // were not copied into mUserEntity.
                        Message message = Message.obtain();
                        message.what = STATE_GLOBAL_SUCCEED;
                        message.obj = data;
                        handler.sendMessage(message);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    /**
     * Same value as STATE_CHANGEHEADPIC_BIGDATA; callers of submitVerify compare message.what
     * against it.
     */
    public static final int STATE_SUBMITVERIFY_BIGDATA = 0xFF06;

    /**
     * Uploads the verification name, number and photo together with vehicle licence, type, length,
     * weight and two vehicle photos in one request.
     */
    public void submitVerify(String verifyname, String verifynumber, File verifypic, String vlicence,
                             int vtype, int vlength, double vweight, File vdrivingpic, File vpic,
                             final Handler handler) {
        if (mUserEntity != null) {
            // Values are mixed Strings, Files and boxed numbers, so the upload call receives each
            // entry with its own runtime type.
            Map<String, Object> params = new HashMap<>();
            params.put("verifyname", verifyname);
            params.put("verifynumber", verifynumber);
            params.put("verifypic", verifypic);
            params.put("vlicence", vlicence);
            // vtype and vlength are boxed as Integer and vweight as Double, not converted to
            // strings as in the post-based methods.
            params.put("vtype", vtype);
            params.put("vlength", vlength);
            params.put("vweight", vweight);
            params.put("vdrivingpic", vdrivingpic);
            params.put("vpic", vpic);

            mHttpClient.upload("https://api.freight.example/api/user/submitverify", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + state + ", msg: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    try {
                        // Only the verify state is taken from the response; the verify name stays
                        // as it was before the upload.
                        mUserEntity.setVerifyState(data.getIntValue("state"));

                        handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    /**
     * Looks up another user by id and returns a new Driver in message.obj; mUserEntity is neither
     * read nor changed.
     */
    public void queryShipper(int id, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));

        mHttpClient.post("https://api.freight.example/api/user/queryshipper", params, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                // Only the message text is logged here, not the state code.
                Log.d(TAG, "onFailure: " + msg);

                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());

                try {
                    // 联系人信息
                    Driver driver = new Driver();
                    // Each field comes from the same response keys that login uses, with the usual
                    // zero or null when a key is absent.
                    driver.setId(data.getIntValue("id"));
                    driver.setType(data.getIntValue("type"));
                    driver.setPhone(data.getString("phone"));
                    driver.setHeadPic(data.getString("headpic"));
                    driver.setVerifyState(data.getIntValue("state_verify"));
                    driver.setVerifyName(data.getString("verifyname"));
                    driver.setGrade(data.getIntValue("grade"));
                    driver.setSubmitCount(data.getIntValue("submitcount"));
                    driver.setFinishCount(data.getIntValue("finishcount"));
                    driver.setState(data.getIntValue("state"));
                    driver.setProtectState(data.getIntValue("guaranteeStatus"));

                    // The Driver is a fresh object per call, so the handler owns it and no later
                    // request changes it.
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.obj = driver;
                    handler.sendMessage(message);
                }
                catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }), null);
    }

    /**
     * Looks up a vehicle owner by id and builds a new VehicleSchedule with profile, last known
     * position and vehicle data; mUserEntity is not touched.
     */
    public void queryOwner(int id, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));

        mHttpClient.post("https://api.freight.example/api/user/queryowner", params, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + msg);

                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());

                try {
                    // 联系人信息
                    VehicleSchedule vehicleSchedule = new VehicleSchedule();
                    vehicleSchedule.setId(data.getIntValue("id"));
                    // The type is fixed to 1 instead of being read from the response.
                    vehicleSchedule.setType(1);
                    vehicleSchedule.setPhone(data.getString("phone"));
                    vehicleSchedule.setHeadPic(data.getString("headpic"));
                    vehicleSchedule.setVerifyState(data.getIntValue("state_verify"));
                    vehicleSchedule.setVerifyName(data.getString("verifyname"));
                    vehicleSchedule.setGrade(data.getIntValue("grade"));
                    vehicleSchedule.setSubmitCount(data.getIntValue("submitcount"));
                    vehicleSchedule.setFinishCount(data.getIntValue("finishcount"));
                    vehicleSchedule.setState(data.getIntValue("state"));
                    vehicleSchedule.setProtectState(data.getIntValue("guaranteeStatus"));

                    // 当前车辆信息
                    DateLabel posDate = (new DateLabel())
                            .setDate(data.getDate("now_updatetime"))
                            .formatLabel();

                    // The position carries geocode, coordinates and address but no city name;
                    // now_lon and now_lat are read as floats.
                    Position nowPosition = (new Position())
                            .setCode(data.getIntValue("now_geocode"))
                            .setLon(data.getFloat("now_lon"))
                            .setLat(data.getFloat("now_lat"))
                            .setAddr(data.getString("now_addr"));

                    // Vehicle keys here are flat and prefixed with v, unlike the nested "vehicle"
                    // object used by conditionFind and getVehicle.
                    Vehicle nowVehicle = (new Vehicle())
                            .setId(data.getIntValue("vid"))
                            .setLicence(data.getString("vlicence"))
                            .setPic(data.getString("vpic"))
                            .setType(data.getIntValue("vtype"))
                            .setLength(data.getIntValue("vlength"))
                            .setWeight(data.getDoubleValue("vweight"));
                    // The date label built from now_updatetime is attached as the position date.
                    vehicleSchedule.setPosDate(posDate);
                    vehicleSchedule.setPosition(nowPosition);
                    vehicleSchedule.setVehicle(nowVehicle);

                    // obj holds the new VehicleSchedule; the handler must cast it back from
                    // Object.
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    message.obj = vehicleSchedule;
                    handler.sendMessage(message);
                }
                catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }), null);
    }

    /**
     * Reloads the current release from flat response keys (bcode, bcity, blon, ...) and stores the
     * state and both positions on mUserEntity.
     */
    public void queryNow(final Handler handler) {
        if (mUserEntity != null) {
            mHttpClient.post("https://api.freight.example/api/user/querynow", null, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    // Logs the text only; the state code still decides whether a message is sent.
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    // The cast inside this block requires mUserEntity to be a VehicleSchedule; any
                    // other class ends in STATE_GLOBAL_DATA.
                    try {
                        // 发车起始地点
                        Position positionBegin = (new Position())
                                .setCode(data.getIntValue("bcode"))
                                .setName(data.getString("bcity"))
                                .setLon(data.getFloat("blon"))
                                .setLat(data.getFloat("blat"))
                                .setAddr(data.getString("bname"));

                        // 发车终点
                        Position positionEnd = (new Position())
                                .setCode(data.getIntValue("ecode"))
                                .setName(data.getString("ecity"));

                        ((VehicleSchedule) mUserEntity).setReleaseState(data.getIntValue("state"));
                        ((VehicleSchedule) mUserEntity).setReleaseBegin(positionBegin);
                        ((VehicleSchedule) mUserEntity).setReleaseEnd(positionEnd);

                        // The remark is not read here, so the release remark from an earlier login
                        // stays unchanged.
                        handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    /**
     * Sends begin code, city, coordinates and name plus end code and city; the stored positions
     * are rebuilt from the server's echo, not from these arguments.
     */
    public void releasNow(int bcode, String bcity, double blon, double blat, String bname,
                          int ecode, String ecity, final Handler handler) {
        if (mUserEntity != null) {
            Map<String, String> params = new HashMap<>();
            params.put("bcode", String.valueOf(bcode));
            params.put("bcity", bcity);
            params.put("blon", String.valueOf(blon));
            params.put("blat", String.valueOf(blat));
            params.put("bname", bname);
            params.put("ecode", String.valueOf(ecode));
            params.put("ecity", ecity);

            // Coordinates are sent as the String.valueOf form of each double.
            mHttpClient.post("https://api.freight.example/api/user/releasenow", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    // The response's blon and blat are read as floats, so the stored values can
                    // differ in the last digits from the doubles sent.
                    try {
                        // 发车起始地点
                        Position positionBegin = (new Position())
                                .setCode(data.getIntValue("bcode"))
                                .setName(data.getString("bcity"))
                                .setLon(data.getFloat("blon"))
                                .setLat(data.getFloat("blat"))
                                .setAddr(data.getString("bname"));

                        // 发车终点
                        Position positionEnd = (new Position())
                                .setCode(data.getIntValue("ecode"))
                                .setName(data.getString("ecity"));

                        ((VehicleSchedule) mUserEntity).setReleaseState(data.getIntValue("state"));
                        ((VehicleSchedule) mUserEntity).setReleaseBegin(positionBegin);
                        ((VehicleSchedule) mUserEntity).setReleaseEnd(positionEnd);

                        // Like queryNow, this does not set a release remark.
                        handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    /**
     * Cancels the current release; only the returned state is stored, and the release positions
     * stay on the entity.
     */
    public void cancelNow(final Handler handler) {
        if (mUserEntity != null) {
            mHttpClient.post("https://api.freight.example/api/user/cancelnow", null, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    // Only the state is replaced, so code that reads release positions must check
                    // the state first.
                    try {
                        ((VehicleSchedule) mUserEntity).setReleaseState(data.getIntValue("state"));

                        // The success message carries no data; handlers read the new state from
                        // mUserEntity.
                        handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    /**
     * Reloads the plan from nested begin and end objects, unlike queryNow, which reads flat keys.
     */
    public void queryPlan(final Handler handler) {
        if (mUserEntity != null) {
            mHttpClient.post("https://api.freight.example/api/user/queryplan", null, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    try {
                        // The date comes from the "date" key and is formatted into a label before
                        // being stored.
                        DateLabel date = (new DateLabel())
                                .setDate(data.getDate("date"))
                                .formatLabel();

                        // 计划起始地点
                        Position positionBegin = (new Position())
                                .setCode(data.getJSONObject("begin").getIntValue("code"))
                                .setName(data.getJSONObject("begin").getString("city"))
                                .setLon(data.getJSONObject("begin").getFloat("lon"))
                                .setLat(data.getJSONObject("begin").getFloat("lat"))
                                .setAddr(data.getJSONObject("begin").getString("name"));

                        // 计划终点
                        Position positionEnd = (new Position())
                                .setCode(data.getJSONObject("end").getIntValue("code"))
                                .setName(data.getJSONObject("end").getString("city"));

                        ((VehicleSchedule) mUserEntity).setPlanState(data.getIntValue("state"));
                        ((VehicleSchedule) mUserEntity).setPlanDate(date);
                        ((VehicleSchedule) mUserEntity).setPlanBegin(positionBegin);
                        ((VehicleSchedule) mUserEntity).setPlanEnd(positionEnd);

                        // The plan remark is not read here, so any remark stored by login stays.
                        handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    /**
     * The date string is sent exactly as given; the stored plan date is parsed back from the
     * response's date field.
     */
    public void releasPlan(String date, int bcode, String bcity, double blon, double blat,
                           String bname, int ecode, String ecity, final Handler handler) {
        if (mUserEntity != null) {
            Map<String, String> params = new HashMap<>();
            params.put("date", date);
            params.put("bcode", String.valueOf(bcode));
            params.put("bcity", bcity);
            params.put("blon", String.valueOf(blon));
            params.put("blat", String.valueOf(blat));
            params.put("bname", bname);
            params.put("ecode", String.valueOf(ecode));
            params.put("ecity", ecity);

            mHttpClient.post("https://api.freight.example/api/user/releaseplan", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    try {
                        // If the response has no parsable date, getDate returns null and the label
                        // is built from that null.
                        DateLabel planDate = (new DateLabel())
                                .setDate(data.getDate("date"))
                                .formatLabel();

                        // 计划起始地点
                        Position planPositionBegin = (new Position())
                                .setCode(data.getIntValue("bcode"))
                                .setName(data.getString("bcity"))
                                .setLon(data.getDouble("blon"))
                                .setLat(data.getDouble("blat"))
                                .setAddr(data.getString("bname"));

                        // 计划终点
                        Position planPositionEnd = (new Position())
                                .setCode(data.getIntValue("ecode"))
                                .setName(data.getString("ecity"));

                        ((VehicleSchedule) mUserEntity).setPlanState(data.getIntValue("state"));
                        ((VehicleSchedule) mUserEntity).setPlanDate(planDate);
                        ((VehicleSchedule) mUserEntity).setPlanBegin(planPositionBegin);
                        ((VehicleSchedule) mUserEntity).setPlanEnd(planPositionEnd);

                        // Success is signalled only after the state, date and both positions were
                        // replaced.
                        handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    /**
     * Cancels the plan; only the plan state is refreshed, and date and positions remain as before.
     */
    public void cancelPlan(final Handler handler) {
        if (mUserEntity != null) {
            mHttpClient.post("https://api.freight.example/api/user/cancelplan", null, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    // Requires mUserEntity to be a VehicleSchedule, like the other plan and
                    // release calls.
                    try {
                        ((VehicleSchedule) mUserEntity).setPlanState(data.getIntValue("state"));

                        handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    /**
     * Pages through published vehicles filtered by begin code, end code, type and length; results
     * arrive as a List of VehicleSchedule in obj, with arg1 as the end flag.
     */
    public void conditionFind(int bcode, int ecode, int type, int length, int count, int page, final Handler handler) {
        // Set without a null check on mUserEntity, since this search does not depend on the
        // signed-in user.
        mConditionFinding = true;

        Map<String, String> params = new HashMap<>();
        params.put("bcode", String.valueOf(bcode));
        params.put("ecode", String.valueOf(ecode));
        params.put("type", String.valueOf(type));
        params.put("length", String.valueOf(length));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));

        // count and page are passed through unchanged; the server decides how pages are numbered.
        mHttpClient.post("https://api.freight.example/api/user/conditionfind", params, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + msg);

                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }

                // Cleared after any failure, whether or not a message was sent.
                mConditionFinding = false;
            }

            @Override
            public void onSucceed(JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());

                try {
                    // A missing "vehicles" key gives null here, the size call then throws, and the
                    // catch reports STATE_GLOBAL_DATA.
                    JSONArray jsonArray = data.getJSONArray("vehicles");

                    List<User> users = new ArrayList<>();

                    // An empty array yields an empty list that is still sent as a success.
                    for (int i = 0; i < jsonArray.size(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // 联系人信息
                        VehicleSchedule vehicleSchedule = new VehicleSchedule();
                        // Only a part of the profile is filled; verify state, grade and counts
                        // stay at their defaults.
                        vehicleSchedule.setId(jsonObject.getIntValue("id"));
                        vehicleSchedule.setPhone(jsonObject.getString("phone"));
                        vehicleSchedule.setHeadPic(jsonObject.getString("headpic"));
                        vehicleSchedule.setVerifyName(jsonObject.getString("verifyname"));
                        vehicleSchedule.setProtectState(jsonObject.getIntValue("guaranteeStatus"));

                        // Begin position fields come from flat begin_ keys of each entry.
                        Position beginPosition = new Position()
                                .setCode(jsonObject.getIntValue("begin_code"))
                                .setName(jsonObject.getString("begin_city"))
                                .setLon(jsonObject.getFloat("begin_lon"))
                                .setLat(jsonObject.getFloat("begin_lat"))
                                .setAddr(jsonObject.getString("begin_name"));
                        vehicleSchedule.setReleaseBegin(beginPosition);

                        Position endPosition = new Position()
                                .setCode(jsonObject.getIntValue("end_code"))
                                .setName(jsonObject.getString("end_city"));
                        vehicleSchedule.setReleaseEnd(endPosition);

                        // The entry's "remark" becomes the release remark.
                        vehicleSchedule.setReleaseRemark(jsonObject.getString("remark"));

                        // 车辆信息
                        Vehicle vehicle = new Vehicle()
                                .setId(jsonObject.getJSONObject("vehicle").getIntValue("id"))
                                .setLicence(jsonObject.getJSONObject("vehicle").getString("licence"))
                                .setPic(jsonObject.getJSONObject("vehicle").getString("pic"))
                                .setType(jsonObject.getJSONObject("vehicle").getIntValue("type"))
                                .setLength(jsonObject.getJSONObject("vehicle").getIntValue("length"))
                                .setWeight(jsonObject.getJSONObject("vehicle").getDoubleValue("weight"));
                        // The vehicle is built from a nested "vehicle" object; an entry without it
                        // throws and aborts the whole page.
                        vehicleSchedule.setVehicle(vehicle);

                        // The list is typed User, so the handler has to cast elements back to
                        // VehicleSchedule.
                        users.add(vehicleSchedule);
                    }

                    // The message is sent only when every entry parsed; one bad entry discards the
                    // whole page.
                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    // 1 means the server marked this as the last page, 0 means more remain; a
                    // missing "end" makes getBoolean return null, and unboxing it throws into the
                    // catch.
                    message.arg1 = data.getBoolean("end") ? 1 : 0;
                    message.obj = users;
                    handler.sendMessage(message);
                }
                catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }

                // Cleared on both paths, including when the catch has already called onFailure.
                mConditionFinding = false;
            }
        }), null);
    }

    /**
     * True from the start of conditionFind until any response is handled.
     */
    public boolean isConditionFinding() {
        return mConditionFinding;
    }

    /**
     * Same paging and entry parsing as conditionFind, but searched by coordinates and with no
     * in-flight flag.
     */
    public void locationFind(double lon, double lat, int count, int page, final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("lon", String.valueOf(lon));
        params.put("lat", String.valueOf(lat));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));

        mHttpClient.post("https://api.freight.example/api/user/locationfind", params, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + msg);

                if (!checkState(state, handler)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onSucceed(JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());

                try {
                    // The response uses the same "vehicles" array layout as conditionFind.
                    JSONArray jsonArray = data.getJSONArray("vehicles");

                    List<User> users = new ArrayList<>();

                    for (int i = 0; i < jsonArray.size(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // 联系人信息
                        VehicleSchedule vehicleSchedule = new VehicleSchedule();
                        vehicleSchedule.setId(jsonObject.getIntValue("id"));
                        vehicleSchedule.setPhone(jsonObject.getString("phone"));
                        vehicleSchedule.setHeadPic(jsonObject.getString("headpic"));
                        vehicleSchedule.setVerifyName(jsonObject.getString("verifyname"));
                        vehicleSchedule.setProtectState(jsonObject.getIntValue("guaranteeStatus"));

                        Position beginPosition = new Position()
                                .setCode(jsonObject.getIntValue("begin_code"))
                                .setName(jsonObject.getString("begin_city"))
                                .setLon(jsonObject.getFloat("begin_lon"))
                                .setLat(jsonObject.getFloat("begin_lat"))
                                .setAddr(jsonObject.getString("begin_name"));
                        vehicleSchedule.setReleaseBegin(beginPosition);

                        Position endPosition = new Position()
                                .setCode(jsonObject.getIntValue("end_code"))
                                .setName(jsonObject.getString("end_city"));
                        vehicleSchedule.setReleaseEnd(endPosition);

                        vehicleSchedule.setReleaseRemark(jsonObject.getString("remark"));

                        // 车辆信息
                        Vehicle vehicle = new Vehicle()
                                .setId(jsonObject.getJSONObject("vehicle").getIntValue("id"))
                                .setLicence(jsonObject.getJSONObject("vehicle").getString("licence"))
                                .setPic(jsonObject.getJSONObject("vehicle").getString("pic"))
                                .setType(jsonObject.getJSONObject("vehicle").getIntValue("type"))
                                .setLength(jsonObject.getJSONObject("vehicle").getIntValue("length"))
                                .setWeight(jsonObject.getJSONObject("vehicle").getDoubleValue("weight"));
                        vehicleSchedule.setVehicle(vehicle);

                        users.add(vehicleSchedule);
                    }

                    Message message = Message.obtain();
                    message.what = STATE_GLOBAL_SUCCEED;
                    // The end flag is handled as in conditionFind: 1 for the last page, and a
                    // missing key ends in a data failure.
                    message.arg1 = data.getBoolean("end") ? 1 : 0;
                    message.obj = users;
                    handler.sendMessage(message);
                }
                catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }
        }), null);
    }

    /**
     * 0xF00B is used by no other state constant in this class.
     */
    public static final int STATE_PUSHWAYBILL_NODRIVER = 0xF00B;

    /**
     * The waybill argument is sent under the key "waybillid"; success carries no data and the
     * response is only logged.
     */
    public void pushWaybill(int userid, int waybill, final Handler handler) {
        if (mUserEntity != null) {
            Map<String, String> params = new HashMap<>();
            params.put("userid", String.valueOf(userid));
            params.put("waybillid", String.valueOf(waybill));

            mHttpClient.post("https://api.freight.example/api/user/pushwaybill", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    // No try block here, because nothing is parsed from the response.
                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
            }), null);
        }
    }

    /**
     * Reads id, phone and ticket from mUserEntity before posting, so it needs a non-null entity;
     * the outcome is only logged and the local entity is not cleared.
     */
    public void logout() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(mUserEntity.getId()));
        params.put("phone", mUserEntity.getPhone());
        params.put("ticket", mUserEntity.getTicket());

        // The ticket goes in the form fields here, while the other requests add no ticket of their
        // own.
        mHttpClient.post("https://api.freight.example/api/user/logout", params, checkData(new OnReturnListener() {
            @Override
            public void onFailure(int state, String msg, String ext) {
                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
            }

            @Override
            public void onSucceed(JSONObject data) {
                Log.d(TAG, "onSucceed: " + data.toJSONString());
            }
        }), null);
    }

    /**
     * Pages through vehicles for a given type and id; each entry carries profile and vehicle data
     * but no release positions.
     */
    public void getVehicle(int type, int id, int count, int page, final Handler handler) {
        if (mUserEntity != null) {
            // Raised only when mUserEntity is set; with a null entity the method does nothing and
            // the flag stays false.
            mGetVehicleing = true;

            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            params.put("id", String.valueOf(id));
            params.put("count", String.valueOf(count));
            params.put("page", String.valueOf(page));

            mHttpClient.post("https://api.freight.example/api/user/getvehicle", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }

                    mGetVehicleing = false;
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    try {
                        // A missing array throws in the loop condition and is reported as a data
                        // failure.
                        JSONArray jsonArray = data.getJSONArray("vehicles");

                        List<User> users = new ArrayList<>();

                        for (int i = 0; i < jsonArray.size(); ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // 联系人信息
                            VehicleSchedule vehicleSchedule = new VehicleSchedule();
                            // Same partial profile as in conditionFind: id, phone, picture, name
                            // and protect state.
                            vehicleSchedule.setId(jsonObject.getIntValue("id"));
                            vehicleSchedule.setPhone(jsonObject.getString("phone"));
                            vehicleSchedule.setHeadPic(jsonObject.getString("headpic"));
                            vehicleSchedule.setVerifyName(jsonObject.getString("verifyname"));
                            vehicleSchedule.setProtectState(jsonObject.getIntValue("guaranteeStatus"));

                            // 车辆信息
                            Vehicle vehicle = new Vehicle()
                                    .setId(jsonObject.getJSONObject("vehicle").getIntValue("id"))
                                    .setLicence(jsonObject.getJSONObject("vehicle").getString("licence"))
                                    .setPic(jsonObject.getJSONObject("vehicle").getString("pic"))
                                    .setType(jsonObject.getJSONObject("vehicle").getIntValue("type"))
                                    .setLength(jsonObject.getJSONObject("vehicle").getIntValue("length"))
                                    .setWeight(jsonObject.getJSONObject("vehicle").getDoubleValue("weight"));
                            // The vehicle comes from the nested "vehicle" object, which every
                            // entry must have.
                            vehicleSchedule.setVehicle(vehicle);

                            users.add(vehicleSchedule);
                        }

                        Message message = Message.obtain();
                        message.what = STATE_GLOBAL_SUCCEED;
                        // arg1 is 1 only when the response's end flag is true.
                        message.arg1 = data.getBoolean("end") ? 1 : 0;
                        message.obj = users;
                        handler.sendMessage(message);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }

                    // Cleared after success or a caught exception; onFailure clears it on its own
                    // path too.
                    mGetVehicleing = false;
                }
            }), null);
        }
    }

    /**
     * True from the start of getVehicle until a response is handled.
     */
    public boolean isGetVehicleing() {
        return mGetVehicleing;
    }

    /**
     * Loads the fund and score accounts and copies balance, frozen amount and integral onto
     * mUserEntity.
     */
    public void fundAccount(final Handler handler) {
        if (mUserEntity != null) {
            mHttpClient.post("https://api.freight.example/api/user_center/fund_account", null, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    try {
                        // Both nested objects must be present; either being null makes the next
                        // getter throw into the catch.
                        JSONObject fundAccount = data.getJSONObject("fundAccount");

                        mUserEntity.setBalance(fundAccount.getDoubleValue("balance"));
                        mUserEntity.setFrozen(fundAccount.getDoubleValue("frozen"));

                        JSONObject scoreAccount = data.getJSONObject("scoreAccount");

                        // The integral is taken from the score account's "balance" key, not from a
                        // key named integral.
                        mUserEntity.setIntegral(scoreAccount.getIntValue("balance"));

                        // The card count is always set to 0, whatever the response contains.
                        mUserEntity.setCard(0);

                        // Sent only after balance, frozen, integral and card have all been set.
                        handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    public static final int STATE_WITHDRAW_NOMONEY      = 0xF00C;

    /**
     * Requests a withdrawal without an amount, then changes the local figures instead of reading
     * them back from the response.
     */
    public void withdraw(final Handler handler) {
        if (mUserEntity != null) {
            mHttpClient.post("https://api.freight.example/api/user_center/withdraw", null, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    // The whole balance moves into frozen, e.g. balance 120.5 and frozen 30 become
                    // balance 0 and frozen 150.5; a later fundAccount call replaces both with
                    // server values.
                    mUserEntity.setFrozen(mUserEntity.getFrozen() + mUserEntity.getBalance());
                    mUserEntity.setBalance(0);

                    handler.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                }
            }), null);
        }
    }

    /**
     * Pages through recharge records; the handler gets a List of Transaction in obj and the end
     * flag in arg1.
     */
    public void rechargeList(int page, int count, final Handler handler) {
        if (mUserEntity != null) {
            Map<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(page));
            params.put("count", String.valueOf(count));

            mHttpClient.post("https://api.freight.example/api/user_center/recharge_list", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    try {
                        // Each entry of "recharges" becomes a Transaction; a missing array ends in
                        // STATE_GLOBAL_DATA.
                        JSONArray jsonArray = data.getJSONArray("recharges");

                        List<Transaction> recharges = new ArrayList<>();

                        for (int i = 0; i < jsonArray.size(); ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // serial and title form the BillItem, manner becomes the device type
                            // and channel the pay type; last_modified is the time.
                            Transaction recharge = (new Transaction())
                                    .setId(jsonObject.getIntValue("id"))
                                    .setIndent((new BillItem())
                                            .setCode(jsonObject.getString("serial"))
                                            .setTitle(jsonObject.getString("title")))
                                    .setDeviceType(jsonObject.getIntValue("manner"))
                                    .setPayType(jsonObject.getIntValue("channel"))
                                    .setAmount(jsonObject.getDoubleValue("amount"))
                                    .setTime(jsonObject.getDate("last_modified"))
                                    .setState(jsonObject.getIntValue("status"));
                            recharges.add(recharge);
                        }

                        Message message = Message.obtain();
                        message.what = STATE_GLOBAL_SUCCEED;
                        // arg1 is 1 when the response marks the last page and 0 when more remain.
                        message.arg1 = data.getBoolean("end") ? 1 : 0;
                        message.obj = recharges;
                        handler.sendMessage(message);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    /**
     * Same paging and Transaction mapping as rechargeList, read from the "withdraws" array.
     */
    public void withdrawList(int page, int count, final Handler handler) {
        if (mUserEntity != null) {
            Map<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(page));
            params.put("count", String.valueOf(count));

            mHttpClient.post("https://api.freight.example/api/user_center/withdraw_list", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    try {
                        // A missing "withdraws" array throws in the loop condition and becomes a
                        // data failure.
                        JSONArray jsonArray = data.getJSONArray("withdraws");

                        List<Transaction> withdraws = new ArrayList<>();

                        for (int i = 0; i < jsonArray.size(); ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Field mapping matches rechargeList, so both lists can be shown by
                            // the same code.
                            Transaction withdraw = (new Transaction())
                                    .setId(jsonObject.getIntValue("id"))
                                    .setIndent((new BillItem())
                                            .setCode(jsonObject.getString("serial"))
                                            .setTitle(jsonObject.getString("title")))
                                    .setDeviceType(jsonObject.getIntValue("manner"))
                                    .setPayType(jsonObject.getIntValue("channel"))
                                    .setAmount(jsonObject.getDoubleValue("amount"))
                                    .setTime(jsonObject.getDate("last_modified"))
                                    .setState(jsonObject.getIntValue("status"));
                            withdraws.add(withdraw);
                        }

                        Message message = Message.obtain();
                        message.what = STATE_GLOBAL_SUCCEED;
                        // The end flag follows the same 1 or 0 rule as the other paged lists.
                        message.arg1 = data.getBoolean("end") ? 1 : 0;
                        message.obj = withdraws;
                        handler.sendMessage(message);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }

    /**
     * Pages through friends of user uid at a given tier and type; obj holds plain User objects,
     * arg1 the end flag and arg2 the tier from the response.
     */
    public void friend(int uid, int type, int tier, int page, int count, final Handler handler) {
        if (mUserEntity != null) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            // Keys go into a HashMap, so their order here does not set any field order in the
            // request.
            params.put("tier", String.valueOf(tier));
            params.put("type", String.valueOf(type));
            params.put("page", String.valueOf(page));
            params.put("count", String.valueOf(count));

            mHttpClient.post("https://api.freight.example/api/user/friend", params, checkData(new OnReturnListener() {
                @Override
                public void onFailure(int state, String msg, String ext) {
                    Log.d(TAG, "onFailure: " + msg);

                    if (!checkState(state, handler)) {
                        Message message = Message.obtain();
                        message.what = state;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSucceed(JSONObject data) {
                    Log.d(TAG, "onSucceed: " + data.toJSONString());

                    try {
                        JSONArray jsonArray = data.getJSONArray("friends");

                        List<User> friends = new ArrayList<>();

                        for (int i = 0; i < jsonArray.size(); ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Plain User objects, not VehicleSchedule; the friend's "name" is
                            // stored through setVerifyName.
                            User friend = new User();
                            friend.setId(jsonObject.getIntValue("id"));
                            friend.setHeadPic(jsonObject.getString("headpic"));
                            friend.setVerifyName(jsonObject.getString("name"));
                            friend.setPhone(jsonObject.getString("phone"));
                            friend.setIntegral(jsonObject.getIntValue("integral"));
                            friend.setType(jsonObject.getIntValue("type"));
                            friends.add(friend);
                        }

                        Message message = Message.obtain();
                        message.what = STATE_GLOBAL_SUCCEED;
                        message.arg1 = data.getBoolean("end") ? 1 : 0;
                        // arg2 is the tier the server reports, which may differ from the tier
                        // requested; a missing key gives 0.
                        message.arg2 = data.getIntValue("tier");
                        message.obj = friends;
                        handler.sendMessage(message);
                    }
                    catch (Exception e) {
                        onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            }), null);
        }
    }
}
