/*
 * Submits feedback and complaints to the server and reports the outcome to the caller's Handler.
 * Both methods post form fields through checkData. Success sends an empty STATE_GLOBAL_SUCCEED
 * message. Failures go through checkState, which reports global codes app-wide and forwards other
 * codes with the server message. A feedback reply may also carry points, which are passed on
 * through checkIntegral.
 */
package com.Valrerel.Carry_S.Client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.User;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * API接口
 */
public class TalkingClient extends BaseClient {

    // ======================= 属性 ==========================
    private String TAG = this.getClass().getName();

    /*
        ========================================================
                           模块 - 提交
        ========================================================
    */

    /**
     * 提交意见
     *
     * @param content
     * @param next
     */
    public void submit(String content, Handler next) {
        // 参数
        Map<String, String> params = new HashMap<>();
        params.put("content", content); // 内容

        // 发送
        mHttpClient.post(URL_TALKING_SUBMIT, params, checkData(new OnReturnListener() {
            @Override
            public void onSucceed(JSONObject gdata) {
                Log.d(TAG, "onSucceed: " + gdata.toJSONString());
                // The caller is told first. checkIntegral then posts to the app-wide handler only
                // for a non-zero integral and catches its own exceptions.
                next.sendEmptyMessage(STATE_GLOBAL_SUCCEED);
                // 积分返回
                checkIntegral(gdata);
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

    /**
     * 我要投诉
     *
     * @param content
     * @param next
     */
    public void complain(User user, Order order, String content, Handler next) {
        // 参数
        Map<String, String> params = new HashMap<>();
        // user must be non-null because its id is read here. order may be null, and then wid is
        // left out of the request.
        params.put("id", String.valueOf(user.getId())); // 用户id
        if (order != null) params.put("wid", String.valueOf(order.getId())); // 订单Id
        params.put("content", content); // 投诉描述

        // 发送
        mHttpClient.post(URL_TALKING_COMPLAIN, params, checkData(new OnReturnListener() {
            @Override
            public void onSucceed(JSONObject gdata) {
                Log.d(TAG, "onSucceed: " + gdata.toJSONString());
                // Success carries no data; the reply is only logged.
                try {
                    // 数据
                    next.sendEmptyMessage(STATE_GLOBAL_SUCCEED);

                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int state, String msg, String exts) {
                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
                // State 2, for example, goes to the app-wide handler and next gets
                // STATE_GLOBAL_FAILURE. An unlisted code reaches next as what, with the server
                // message as obj.
                if (!checkState(state, next)) {
                    Message message = Message.obtain();
                    message.what = state;
                    message.obj = msg;
                    next.sendMessage(message);
                }
            }
        }), null);
    }

}
