/*
 * Receives push broadcasts from the JPush SDK, logs each known action, and acts on two of them. A
 * received notification goes to handleReceivedNotification, which classifies it by the "type" in
 * its JSON extra and stores it as unread. An opened notification goes to handleOpenedNotification,
 * which uses the same type to pick a screen and rebuilds an Order with parseOrder for the order
 * types. Both handlers are static, so they can run without a receiver instance. After dispatch,
 * the extras of every broadcast are dumped to the log through bundleToString.
 */
package com.Valrerel.Carry_S.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.Valrerel.Carry_S.Activity.AutonymActivity;
import com.Valrerel.Carry_S.Activity.BankActivity;
import com.Valrerel.Carry_S.Activity.BrowserActivity;
import com.Valrerel.Carry_S.Activity.CInfoActivity;
import com.Valrerel.Carry_S.Activity.LaunchActivity;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Tools.SystemStatus;
import com.Valrerel.Carry_S.dao.MessageDao;
import com.Valrerel.Carry_S.model.DateLabel;
import com.Valrerel.Carry_S.model.Driver;
import com.Valrerel.Carry_S.model.Notification;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.Position;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

/**
 * 自定义接收器
 */
public class SerialNetReceiver extends BroadcastReceiver {
    private PushListener listener;

    /**
     * A no-argument constructor lets the system instantiate the receiver when it is declared in
     * the manifest.
     */
    public SerialNetReceiver() {

    }

    public SerialNetReceiver(PushListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Each action is compared constant-first, so equals never runs on a null action, and an
        // unlisted action still reaches the final log.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d("SerialNetReceiver", "[Push_得到注册ID] ACTION_REGISTRATION_ID: " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("SerialNetReceiver", "[Push_收到自定义消息] ACTION_MESSAGE_RECEIVED: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d("SerialNetReceiver", "[Push_收到通知推送] ACTION_NOTIFICATION_RECEIVED,ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

            // 保存收到的消息
            handleReceivedNotification(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // Only the JSON extra, not the whole bundle, decides which screen opens.
            Log.d("SerialNetReceiver", "[Push_用户点击通知] ACTION_NOTIFICATION_OPENED");

            // 打开目标界面
            handleOpenedNotification(context, bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("SerialNetReceiver", "[Push_富文本推送回调] RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            Log.d("SerialNetReceiver", "[Push_网络连接状态改变] ACTION_CONNECTION_CHANGE," + intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false));
        } else if (JPushInterface.ACTION_STOPPUSH.equals(intent.getAction())) {
            Log.d("SerialNetReceiver", "[Push_停止推送广播] ACTION_STOPPUSH");
        } else if (JPushInterface.ACTION_RESTOREPUSH.equals(intent.getAction())) {
            Log.d("SerialNetReceiver", "[Push_注册Push广播] ACTION_RESTOREPUSH");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED_PROXY.equals(intent.getAction())) {
            Log.d("SerialNetReceiver", "[Push_通知接收代理] ACTION_NOTIFICATION_RECEIVED_PROXY");
        } else if (JPushInterface.ACTION_STATUS.equals(intent.getAction())) {
            Log.d("SerialNetReceiver", "[Push_状态广播] ACTION_STATUS");
        } else if (JPushInterface.ACTION_ACTIVITY_OPENDED.equals(intent.getAction())) {
            Log.d("SerialNetReceiver", "[Push_Activity打开] ACTION_ACTIVITY_OPENDED");
        }

        // Logs the action followed by one line per extra, for every broadcast including unlisted
        // ones.
        Log.d("SerialNetReceiver", "[Push] onReceive - " + intent.getAction() + bundleToString(bundle));
    }

    /**
     * 处理接收到的消息
     *
     * @param context
     * @param bundle
     */
    public static void handleReceivedNotification(Context context, Bundle bundle) {
        Log.d("SerialNetReceiver", "checkMessageAfter: " + bundle);

        // Any failure in parsing or storing is caught and printed. A notification with a missing
        // or malformed extra is therefore neither stored nor acted on.
        try {
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // getIntValue yields 0 when the JSON has no "type" key.
            int originType = JSONObject.parseObject(extra).getIntValue("type");
            int category = 100;

            // Type 0 and types 100 through 199 go under category 100; anything else goes under
            // 200. Type 101 gives 100 and type 203 gives 200. Type -5 gives 200, because -5 / 100
            // is 0 rather than 1.
            if (0 == originType) category = 100;
            else if (originType / 100 == 1) category = 100;
            else category = 200;

            // The raw extra is stored next to the title and alert text, so the saved record keeps
            // the type and data. The time is the moment of receipt, and a read flag of 0 marks the
            // record unread.
            Notification message = new Notification().setType(category)
                    .setTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE))
                    .setInfo(bundle.getString(JPushInterface.EXTRA_ALERT))
                    .setData(bundle.getString(JPushInterface.EXTRA_EXTRA))
                    .setTime(new Date()).setRead(0);

            MessageDao.getInstance().insertMessage(message);

            // The extra is parsed a second time here. This step runs only after the insert
            // succeeded; type 101 then calls loadSelfInfo on the app manager with null.
            switch (JSONObject.parseObject(extra).getIntValue("type")) {
                case 101: {
                    ApplicationEx.getAppManager().loadSelfInfo(null);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开自定义的Activity
     *
     * @param context
     * @param textMessage
     */
    public static void handleOpenedNotification(Context context, String textMessage) {
        Log.d("SerialNetReceiver", "checkMessageAfter: " + textMessage);

        // Exceptions from parsing or from starting an activity are caught and printed, so an
        // unreadable payload opens nothing.
        try {
            JSONObject jo = JSONObject.parseObject(textMessage);
            // A missing type reads as 0, matches no case and takes the default branch.
            switch (jo.getIntValue("type")) {
                case 101: {
                    Intent intent = new Intent(context, AutonymActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
                    // activity. Every branch sets it before startActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                }
                case 102: {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(context, BrowserActivity.class);
                    // The payload's "data" string is passed on unchanged as the url extra.
                    intent.putExtra("url", jo.getString("data"));
                    context.startActivity(intent);
                    break;
                }
                case 103: {
                    // fundAccount runs only for a logged-in user, and new Handler() binds to the
                    // looper of the thread running onReceive. BankActivity opens whether or not
                    // the user is logged in.
                    if (ApplicationEx.getAppManager().isLoggedIn())
                        ApplicationEx.getAppManager().getClient().fundAccount(new Handler());

                    Intent intent = new Intent(context, BankActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                }
                case 201: {
                    // Order types 201 to 206 share one path: rebuild the Order from "data", then
                    // open CInfoActivity with it and a type code. 201 gives 1, 202 gives 2, 203
                    // gives 5, 204 gives 10, 205 gives 2 and 206 gives 6. If parseOrder returns
                    // null, no screen opens.
                    Order entity = parseOrder(jo.getString("data"));

                    if (entity != null) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, CInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("entity", entity);
                        bundle.putInt("type", 1);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                }
                case 202: {
                    Order entity = parseOrder(jo.getString("data"));

                    if (entity != null) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, CInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("entity", entity);
                        bundle.putInt("type", 2);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                }
                case 203: {
                    Order entity = parseOrder(jo.getString("data"));

                    if (entity != null) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, CInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("entity", entity);
                        bundle.putInt("type", 5);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                }
                case 204: {
                    Order entity = parseOrder(jo.getString("data"));

                    if (entity != null) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, CInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("entity", entity);
                        bundle.putInt("type", 10);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                }
                case 205: {
                    Order entity = parseOrder(jo.getString("data"));

                    if (entity != null) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, CInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("entity", entity);
                        bundle.putInt("type", 2);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                }
                case 206: {
                    Order entity = parseOrder(jo.getString("data"));

                    if (entity != null) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, CInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("entity", entity);
                        bundle.putInt("type", 6);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                }
                default: {
                    // Any other type only brings the app up through LaunchActivity, and only when
                    // the app is not already in the foreground.
                    if (SystemStatus.isAppInForeground(context)) {
                        //如果在前台则不作操作
                    } else {
                        //跳转到开屏
                        Intent intent = new Intent(context, LaunchActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the flat JSON of an order push onto nested model objects. sid, phone, headpic and
     * verifyname become the shipper, and loadtime becomes a date label. Keys prefixed b and e
     * become the begin and end positions, owner_ keys become the owner, and the rest fill the
     * order itself. Missing integer keys read as 0 and missing strings as null. Any exception is
     * printed and null is returned, which the callers treat as open nothing.
     */
    public static Order parseOrder(String data) {
        try {
            JSONObject jo = JSONObject.parseObject(data);
            Driver shipper = new Driver();
            shipper.setId(jo.getIntValue("sid"));
            shipper.setPhone(jo.getString("phone"));
            shipper.setHeadPic(jo.getString("headpic"));
            shipper.setVerifyName(jo.getString("verifyname"));
            DateLabel date = new DateLabel().setDate(jo.getDate("loadtime")).formatLabel();
            Position begin = new Position().setCode(jo.getIntValue("bcode")).setName(jo.getString("bcity"))
                    .setLon(jo.getDouble("blon")).setLat(jo.getDouble("blat"))
                    .setAddr(jo.getString("bname"));
            Position end = new Position().setCode(jo.getIntValue("ecode")).setName(jo.getString("ecity"))
                    .setLon(jo.getDouble("elon")).setLat(jo.getDouble("elat"))
                    .setAddr(jo.getString("ename"));
            VehicleSchedule owner = new VehicleSchedule();
            owner.setId(jo.getIntValue("owner_id"));
            owner.setPhone(jo.getString("owner_phone"));
            owner.setVerifyName(jo.getString("owner_name"));
            owner.setHeadPic(jo.getString("owner_headpic"));

            // money uses getDoubleValue, which gives 0 when the key is absent. ccount uses
            // getDouble, which gives null.
            return new Order().setId(jo.getIntValue("id")).setCode(jo.getString("code")).setShipper(shipper).setDate(date).setBegin(begin).setEnd(end)
                    .setCtype(jo.getIntValue("ctype")).setCmode(jo.getIntValue("cmode"))
                    .setCount(jo.getDouble("ccount")).setVtype(jo.getIntValue("vtype"))
                    .setVlength(jo.getIntValue("vlength")).setMoney(jo.getDoubleValue("money"))
                    .setRemark(jo.getString("remark")).setContact(jo.getString("contacts")).setOwner(owner)
                    .setState(jo.getIntValue("state"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // 打印所有的 intent extra 数据
    private String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id is stored as an int and the connection flag as a boolean, so
            // each is read with its matching getter. Every other key is read as a String, and
            // Bundle.getString returns null for a value of another type.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Declares no methods; it only types the listener passed to the second constructor.
     */
    public interface PushListener {
    }
}
