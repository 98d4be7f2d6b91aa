/*
 * Shared base for the API clients. It holds the app-wide Handler and HTTP client, turns an HTTP
 * response into a success or failure callback, routes global error codes, and defines the status
 * codes and endpoint URLs the subclasses use. A subclass posts through mHttpClient with a Callback
 * from checkData. checkData parses the body into NetEntity, calls onSucceed for state 0 and
 * onFailure otherwise. The subclass's onFailure then calls checkState. CallBack and BackEntity
 * form a separate route that delivers a result object on a Looper thread.
 */
package com.Valrerel.Carry_S.Client;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Tools.HttpUtils;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 接口模板
 */
public abstract class BaseClient {

    // ======================= 属性 ==========================
    protected final static Handler mHandler = ApplicationEx.getHandler();

    /**
     * One HttpUtils instance and one app Handler are static and shared, so every client's requests
     * and global notices go through the same objects.
     */
    protected final static HttpUtils mHttpClient = HttpUtils.getInstance();

    private String TAG = this.getClass().getName();

    /**
     * 获取数据
     *
     * @param listener
     */
    public Callback checkData(final OnReturnListener listener) {
        // Each Callback wraps one listener. An exception thrown by the listener's onSucceed is
        // caught below, so onFailure with STATE_GLOBAL_DATA can follow a started onSucceed.
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors that OkHttp reports as IOException become STATE_GLOBAL_NET,
                // with the exception message and no extra info.
                listener.onFailure(STATE_GLOBAL_NET, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Carriage returns are stripped and the text trimmed before parsing, so a body
                // ending in "\r\n" still parses.
                try {
                    // 读取数据
                    String src = response.body().string().replace("\r", "").trim();

                    // 转化
                    NetEntity entity = JSONObject.parseObject(src, NetEntity.class);
                    // A body that parses to null is turned into an exception, which the catch
                    // reports as STATE_GLOBAL_DATA. After this check a missing data field is
                    // replaced with an empty object on success, and any non-zero state goes to
                    // onFailure with mag and ext.
                    if (entity == null) throw new IOException("NetEntity is null.");

                    // 判断
                    if (entity.state == STATE_GLOBAL_SUCCEED) {
                        // 判断数据
                        if (entity.data == null) entity.data = new JSONObject();
                        // 抛出
                        listener.onSucceed(entity.data);
                    } else {
                        // 抛出错误
                        listener.onFailure(entity.state, entity.mag, entity.ext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions from reading the body, parsing it or the listener's own callbacks
                    // all end here as STATE_GLOBAL_DATA with the exception message.
                    listener.onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                }
            }
        };
    }

    /**
     * 状态检查
     */
    public static boolean checkState(int state, Handler next) {
        // handled starts true; only the two false branches below leave the reply to the caller.
        boolean handled = true;
        // For the seven listed codes, the code itself goes to the app-wide mHandler and next
        // receives only STATE_GLOBAL_FAILURE. E.g. for state 2 (STATE_GLOBAL_NOLOGIN), mHandler
        // gets what=2, next gets what=-1, and the method returns true.
        switch (state) {
            case STATE_GLOBAL_DATA:
                // 数据错误
                mHandler.sendEmptyMessage(STATE_GLOBAL_DATA);
                next.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_NET:
                // 网络错误
                mHandler.sendEmptyMessage(STATE_GLOBAL_NET);
                next.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_NOLOGIN:
                // 用户登出
                mHandler.sendEmptyMessage(STATE_GLOBAL_NOLOGIN);
                next.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_NOAUTHORITY:
                // 操作未授权
                mHandler.sendEmptyMessage(STATE_GLOBAL_NOAUTHORITY);
                next.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_NOTICKET:
                // 系统验证码验证错误
                mHandler.sendEmptyMessage(STATE_GLOBAL_NOTICKET);
                next.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_ERRORTICKET:
                // 系统验证码错误
                mHandler.sendEmptyMessage(STATE_GLOBAL_ERRORTICKET);
                next.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_UNDEFINDED:
                // 未定义错误 0xffff
                mHandler.sendEmptyMessage(STATE_GLOBAL_UNDEFINDED);
                next.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                break;
            case STATE_GLOBAL_SUCCEED:
                handled = false; break;
            // Unlisted codes such as 7 return false. Callers then forward them to next with the
            // server message.
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * 积分检查，有积分变动时通知全局处理
     */
    public static void checkIntegral(JSONObject data) {
        // data must be non-null; otherwise the exception is only printed and nothing is posted.
        try {
            // fastjson's getIntValue gives 0 for a missing key, so a reply without integral posts
            // nothing.
            int integral = data.getIntValue("integral");
            String integralMsg = data.getString("integralMsg");
            Message message = Message.obtain();
            message.what = STATE_INTEGRAL_SHOW;
            message.arg1 = integral;
            if (integralMsg != null) message.obj = integralMsg;
            // Only zero is filtered out, so negative values are posted too. E.g.
            // {"integral":5,"integralMsg":"+5"} posts STATE_INTEGRAL_SHOW with arg1=5 and obj
            // "+5".
            if (integral != 0) mHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The envelope every response body is parsed into. fastjson maps JSON keys to these public
     * fields by name, so the keys must be data, state, mag and ext.
     */
    public static class NetEntity {
        public JSONObject data; // 请求的数据
        /**
         * The default -2 equals STATE_GLOBAL_NET, so a body without a state key is reported as a
         * network error.
         */
        public int state = -2; // 状态，0为成功
        public String mag = ""; // 备注
        public String ext = ""; // 附加信息
    }

    /**
     * 返回
     */
    @SuppressLint("HandlerLeak")
    public static abstract class CallBack {
        /**
         * The no-argument Handler constructor binds to the Looper of the thread that constructs
         * the CallBack. That thread therefore needs a Looper, and handleData runs on it.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message's obj is cast to BackEntity. Only sendData and sendState post
                // here, and sendData(null) passes null to handleData.
                handleData((BackEntity) msg.obj);
            }
        };

        /**
         * 处理返回值
         */
        public abstract void handleData(BackEntity data);

        /**
         * 发送数据
         */
        public void sendData(BackEntity entity) {
            Message message = Message.obtain();
            message.obj = entity;
            mHandler.sendMessage(message);
        }

        /**
         * 发送状态
         * @param state
         */
        public void sendState(int state) {
            Message message = Message.obtain();
            // A state-only result carries a fresh BackEntity with null data and an empty map.
            message.obj = new BackEntity().setState(state);
            mHandler.sendMessage(message);
        }
    }

    /**
     * 返回
     */
    public static class BackEntity {
        /**
         * Defaults to 0, which equals STATE_GLOBAL_SUCCEED when setState is never called.
         */
        private int state; // 返回状态

        private Object data; // 唯一数据

        /**
         * Keyed values kept beside the single data value. Setting a key again keeps the last
         * value, and getData(key) returns null for a key never set.
         */
        private Map<String, Object> datas = new HashMap<>(); // 多个数据

        public int getState() {
            return state;
        }

        /**
         * Setters return this so calls chain, e.g. new BackEntity().setState(0).setData("k", v).
         */
        public BackEntity setState(int state) {
            this.state = state;
            return this;
        }

        public Object getData() {
            return data;
        }

        public BackEntity setData(Object data) {
            this.data = data;
            return this;
        }

        public Object getData(String key) {
            return datas.get(key);
        }

        public BackEntity setData(String key, Object data) {
            this.datas.put(key, data);
            return this;
        }
    }

    /**
     * 返回监听
     */
    public interface OnReturnListener {

        /**
         * 数据返回成功
         */
        void onSucceed(JSONObject data);

        /**
         * 数据返回失败
         */
        void onFailure(int errorcode, String msg, String exts);
    }

    // ======================= 错误码 ==========================

    // 通用错误码
    public static final int STATE_GLOBAL_FAILURE = -0x0001;
    /**
     * The negative codes are set by this client code: NET by checkData on transport errors, DATA
     * on parse or processing errors, and FAILURE as what next gets after checkState.
     */
    public static final int STATE_GLOBAL_NET = -0x0002; // 网络错误
    public static final int STATE_GLOBAL_DATA = -0x0003; // 数据错误， 传递参数
    /**
     * Non-negative codes and 0xffff are compared against the server's state field.
     */
    public static final int STATE_GLOBAL_NOLOGIN = 0x0002; // 用户登出
    public static final int STATE_GLOBAL_NOAUTHORITY = 0x0003; // 操作未授权
    public static final int STATE_GLOBAL_NOTICKET = 0x0004; // 系统验证码验证错误
    public static final int STATE_GLOBAL_ERRORTICKET = 0x0005; // 系统验证码错误
    public static final int STATE_GLOBAL_UNDEFINDED = 0xffff;
    /**
     * Only this state makes checkData call onSucceed.
     */
    public static final int STATE_GLOBAL_SUCCEED = 0x0000;

    // 积分返回代号
    public static final int STATE_INTEGRAL_SHOW = -0x0004;

    // 接口地址
    public static final String DOMAIN  = "https://api.cargo-app.example/";
    /**
     * Relative image paths from the ad replies are appended to this to form download URLs.
     */
    public static final String DOMAIN_PIC  = "https://pic.cargo-app.example/";

    /**
     * Every endpoint below is URL_SERVER plus a module path.
     */
    protected static final String URL_SERVER = "https://api.cargo-app.example/api/";
    /**
     * Formats to DOMAIN followed by activity/reg?name=, leaving the name for the caller to append.
     */
    public static final String LINK_ACTIVITY_REG = String.format("%sactivity/reg?name=", DOMAIN);

    // 模块-用户
    protected static final String URL_USER_AUTOLOGIN = URL_SERVER + "user/autologin"; // 自动登录
    protected static final String URL_USER_LOGIN = URL_SERVER + "user/login"; // 登录
    protected static final String URL_USER_LOGOUT = URL_SERVER + "user/logout"; // 登出
    protected static final String URL_USER_SENDSMS = URL_SERVER + "user/sendsms"; // 发送验证码
    protected static final String URL_USER_SUBMITVERIFY = URL_SERVER + "user/submitverify"; // 验证验证码
    protected static final String URL_USER_MYSELFINFO = URL_SERVER + "user/myselfinfo"; // 获取详细信息
    protected static final String URL_USER_RELEASEPLAN = URL_SERVER + "user/releaseplan";// 发布计划
    protected static final String URL_USER_RELEASENOW = URL_SERVER + "user/releasenow";// 发布现在
    protected static final String URL_USER_QUERYPLAN = URL_SERVER + "user/queryplan"; // 查询计划
    protected static final String URL_USER_QUERYNOW = URL_SERVER + "user/querynow"; // 查询现在
    protected static final String URL_USER_CANCELNOW = URL_SERVER + "user/cancelnow"; // 取消现在
    protected static final String URL_USER_CANCELPLAN = URL_SERVER + "user/cancelplan"; // 取消计划
    protected static final String URL_USER_PUSHWAYBILL = URL_SERVER + "user/pushwaybill"; // 推送建议
    protected static final String URL_USER_GETVEHICLE = URL_SERVER + "user/getvehicle";// 获取车辆
    protected static final String URL_USER_LOCATIONFIND = URL_SERVER + "user/locationfind"; // 范围搜索
    protected static final String URL_USER_CONDITIONFIND = URL_SERVER + "user/conditionfind"; // 条件查询
    protected static final String URL_USER_QUERYSHIPPER = URL_SERVER + "user/queryshipper"; // 查询货主
    protected static final String URL_USER_QUERYOWNER = URL_SERVER + "user/queryowner"; // 查询车主
    protected static final String URL_USER_SUBMITLOCATION = URL_SERVER + "user/submitlocation"; // 位置提交
    protected static final String URL_USER_SUBMITDEVICE = URL_SERVER + "user/submitdevice"; // 设备提交
    protected static final String URL_USER_QUERYVERIFY = URL_SERVER + "user/queryverify"; // 查询实名认证
    protected static final String URL_USER_CHANGEHEADPIC = URL_SERVER + "user/changeheadpic"; // 上传头像
    protected static final String URL_USER_FRIEND = URL_SERVER + "user/friend"; // 增加好友

    // 模块-用户(账户相关)
    protected static final String URL_USER_FUNDACCOUNT = URL_SERVER + "user_center/fund_account"; // 资金账户
    protected static final String URL_USER_WITHDRAW = URL_SERVER + "user_center/withdraw"; // 提取资金
    protected static final String URL_USER_RECHARGELIST = URL_SERVER + "user_center/recharge_list"; // 充值记录
    protected static final String URL_USER_WITHDRAWLIST = URL_SERVER + "user_center/withdraw_list"; // 提现记录

    // 模块-订单
    protected static final String URL_WAYBILL_GETWAYBILL = URL_SERVER + "waybill/getwaybill"; // 获取系统推荐订单组
    protected static final String URL_WAYBILL_LOCATIONFIND = URL_SERVER + "waybill/locationfind"; // 范围搜索
    protected static final String URL_WAYBILL_GRAB = URL_SERVER + "waybill/grab"; // 抢订单
    protected static final String URL_WAYBILL_RELEASE = URL_SERVER + "waybill/release"; // 释放
    protected static final String URL_WAYBILL_QUERYWAYBILL = URL_SERVER + "waybill/querywaybill"; // 查询订单
    protected static final String URL_WAYBILL_CANCEL = URL_SERVER + "waybill/cancel"; // 取消订单
    protected static final String URL_WAYBILL_FINISH = URL_SERVER + "waybill/finish"; // 完成订单
    protected static final String URL_WAYBILL_CONDITIONFIND = URL_SERVER + "waybill/conditionfind"; // 条件查询
    protected static final String URL_WAYBILL_SELECTDRIVER = URL_SERVER + "waybill/selectdriver"; // 货主选择车主
    protected static final String URL_WAYBILL_EVALUATE = URL_SERVER + "waybill/evaluate"; // 订单评价

    // 广告
    protected static final String URL_AD_LAUNCH = URL_SERVER + "ad/launch"; // 获取启动广告
    protected static final String URL_AD_NOTICE = URL_SERVER + "ad/notice"; // 获取提示公告
    protected static final String URL_AD_BANNER = URL_SERVER + "ad/banner"; // 获取轮播公告
    protected static final String URL_AD_APPINFO = URL_SERVER + "ad/appinfo"; // 获取应用信息

    // 支付
    protected static final String URL_PAY_TOPAYMENT = URL_SERVER + "pay/topayment"; // 选择支付方式

    // 提交
    protected static final String URL_TALKING_SUBMIT = URL_SERVER + "talking/submit"; // 提交意见
    protected static final String URL_TALKING_COMPLAIN = URL_SERVER + "talking/complain"; // 我要投诉

    // 设备登记类型
    public static final int DRVICE_TYPE_ANDROID = 0;
    public static final int DRVICE_TYPE_IOS = 1;
    public static final int DRVICE_TYPE_WM = 2;

}
