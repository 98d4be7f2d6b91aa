/*
 * Requests a payment order for a chosen channel and delivers the reply to the caller's Handler in
 * the form a payment SDK call needs. The post goes through checkData. On success the channel in
 * the reply decides whether orderInfo is passed on as a String or unpacked into a PayReq. Failures
 * are routed through checkState as in the other clients.
 */
package com.Valrerel.Carry_S.Client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付
 */
public class PayClient extends BaseClient {

    // ======================= 属性 ==========================
    private String TAG = this.getClass().getName();

    /*
        ========================================================
                       模块 - 支付
        ========================================================
    */

    /**
     * [选择支付方式]
     * 0支付宝，1微信
     *
     * @param channel
     */
    public void toPayMent(int channel, final Handler next) {
        // 参数
        Map<String, String> params = new HashMap<>();
        // The recharge type is always "0"; only channel varies between calls.
        params.put("manner", String.valueOf("0")); // 充值类型
        params.put("channel", String.valueOf(channel)); // 支付渠道

        // 发送
        mHttpClient.post(URL_PAY_TOPAYMENT, params, checkData(new OnReturnListener() {
            @Override
            public void onSucceed(JSONObject gdata) {
                Log.d(TAG, "onSucceed: " + gdata.toJSONString());
                try {
                    // 数据
                    int channel = gdata.getIntValue("channel"); // 支付渠道
                    Object client_params = null;
                    // Switches on the channel in the reply, not the requested one. getIntValue
                    // yields 0 for a missing key, so such a reply takes the TYPE_PAY_ALI branch.
                    switch (channel) {
                        case TYPE_PAY_ALI:
                            client_params = gdata.getString("orderInfo"); // 订单信息
                            break;
                        case TYPE_PAY_WX:
                            // Here orderInfo is itself JSON text and is parsed a second time. Each
                            // PayReq field is copied from the lower-case key of the same meaning.
                            // A parse error ends in the catch as a data failure.
                            JSONObject paparams = JSON.parseObject(gdata.getString("orderInfo"));
                            PayReq wxparams = new PayReq();
                            wxparams.appId = paparams.getString("appid");
                            wxparams.partnerId = paparams.getString("partnerid");
                            wxparams.prepayId = paparams.getString("prepayid");
                            wxparams.packageValue = paparams.getString("package");
                            wxparams.nonceStr = paparams.getString("noncestr");
                            wxparams.timeStamp = paparams.getString("timestamp");
                            wxparams.sign = paparams.getString("sign");
                            wxparams.extData = null;
                            client_params = wxparams;
                            break;
                    }

                    // 数据返回
                    Message msg = Message.obtain();
                    // what is 0 on this path even when no branch matched and obj stays null.
                    msg.what = STATE_GLOBAL_SUCCEED;
                    msg.obj = client_params;
                    // arg1 tells the handler what obj holds: a String for TYPE_PAY_ALI, a PayReq for
                    // TYPE_PAY_WX, and null for any other channel.
                    msg.arg1 = channel;
                    next.sendMessage(msg);
                } catch (Exception e) {
                    // Reported as STATE_GLOBAL_DATA through this listener's onFailure. The
                    // app-wide handler is told and next gets STATE_GLOBAL_FAILURE.
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int state, String msg, String exts) {
                Log.d(TAG, "onFailure: " + msg);
                if (!checkState(state, next)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    next.sendMessage(message);
                }
            }
        }), null);
    }

    // ======================= 常量 ==========================

    // 支付渠道
    public static final int TYPE_PAY_ALI = 0;
    /**
     * These values are sent as the request's channel and matched against the reply's channel
     * field.
     */
    public static final int TYPE_PAY_WX = 1;

}
