/*
 * Fetches ad and app-info data from the server and reports each result to a caller's Handler. Each
 * method posts form parameters through the shared HTTP client. The listener is wrapped by
 * checkData, so the base class parses the server envelope and picks onSucceed or onFailure. launch
 * and banner also download the images they reference into the app's pictures folder before they
 * report success. Failures go through checkState first. Codes it does not handle reach next with
 * the state as what and the server message as obj.
 */
package com.Valrerel.Carry_S.Client;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Tools.AppVersion;
import com.Valrerel.Carry_S.Tools.HttpUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * API接口
 */
public class AdClient extends BaseClient {

    // ======================= 属性 ==========================
    private String TAG = this.getClass().getName();

    /*
        ========================================================
                             模块 - 广告
        ========================================================
    */

    /**
     * [解析]获取启动广告
     *
     * @param updatetime
     * @param next
     */
    public void launch(long updatetime, Handler next) {
        // 参数
        Map<String, String> params = new HashMap<>();
        // The timestamp is sent as a decimal string under the key update, e.g. 12345L becomes
        // "12345".
        params.put("update", String.valueOf(updatetime)); // 最后更新时间
        // 发送
        mHttpClient.post(URL_AD_LAUNCH, params, checkData(new OnReturnListener() {
            // gdata is never null here, because checkData puts an empty object in place of a
            // missing data field. Reading path, downloading and replying all sit in one try, so an
            // exception here becomes a data failure instead of escaping.
            @Override
            public void onSucceed(JSONObject gdata) {
                Log.d(TAG, "onSucceed: " + gdata.toJSONString());
                try {
                    // 数据
                    String url = gdata.getString("path"); // 文件网址

                    // 启动下载
                    HttpUtils.Downloader downer = new HttpUtils.Downloader();
                    // The GET for DOMAIN_PIC plus the relative path is built with the downloader's
                    // own call listener. That lets the downloader take the response and drive the
                    // callbacks below. The boolean is read straight after this call and alone
                    // decides which message next gets; the callbacks only log.
                    boolean downloaded = downer.download(mHttpClient.get(DOMAIN_PIC + url, downer.getCallListener()), new HttpUtils.Downloader.DownloadListener() {
                        @Override
                        public File onStart(String url) {
                            // The destination is a file for this url in the app's
                            // DIRECTORY_PICTURES area, resolved by HttpUtils from the application
                            // context.
                            return HttpUtils.Downloader.getFilesFile(ApplicationEx.getAppContext(), Environment.DIRECTORY_PICTURES, url, true);
                        }

                        // Progress is ignored, so nothing is reported while the image downloads.
                        @Override
                        public void onProgress(String url, long savePos, long length, int percent) {

                        }

                        @Override
                        public void onFinsh(String url, File save) {
                            Log.d(TAG, "onFinsh: " + url + " => " + save.getPath());
                        }

                        @Override
                        public void onFailure(String url, String reason) {
                            Log.d(TAG, "onFailure: " + url);
                        }
                    });

                    // 数据返回
                    if (downloaded) {
                        // next hears of success only when download(...) returned true. When it
                        // returns false, next gets STATE_GLOBAL_FAILURE.
                        Message msg = Message.obtain();
                        // Success carries the whole server data object, not the saved File, so the
                        // receiver reads the image path from gdata.
                        msg.what = STATE_GLOBAL_SUCCEED;
                        msg.obj = gdata;
                        next.sendMessage(msg);
                    } else {
                        next.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                    }

                } catch (Exception e) {
                    // This calls this listener's own onFailure with STATE_GLOBAL_DATA. checkState
                    // then posts a data error to the app-wide handler and next receives
                    // STATE_GLOBAL_FAILURE.
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int state, String msg, String exts) {
                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
                // checkState returns true for the global codes it has already reported, and next
                // has then got STATE_GLOBAL_FAILURE. Any other code, e.g. a server state 7 with
                // message "x", reaches next here as what=7, obj="x".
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
     * [解析]获取提示公告
     *
     * @param updatetime
     * @param next
     */
    public void notice(long updatetime, Handler next) {
        // 参数
        Map<String, String> params = new HashMap<>();
        // Same update parameter as launch. The reply is not parsed, so this method has no try
        // block.
        params.put("update", String.valueOf(updatetime)); // 最后更新时间
        // 发送
        mHttpClient.post(URL_AD_NOTICE, params, checkData(new OnReturnListener() {
            @Override
            public void onSucceed(JSONObject gdata) {
                Log.d(TAG, "onSucceed: " + gdata.toJSONString());
                // 数据返回
                Message msg = Message.obtain();
                // The notice object is forwarded as is; the Handler pulls the fields it needs out
                // of the JSONObject.
                msg.what = STATE_GLOBAL_SUCCEED;
                msg.obj = gdata;
                next.sendMessage(msg);
            }

            @Override
            public void onFailure(int state, String msg, String exts) {
                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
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
     * [解析]获取公告图片和网址
     *
     * @param next
     */
    public void banner(long updatetime, Handler next) {
        // 参数
        Map<String, String> params = new HashMap<>();
        params.put("update", String.valueOf(updatetime)); // 最后更新时间
        // 发送
        mHttpClient.post(URL_AD_BANNER, params, checkData(new OnReturnListener() {
            @Override
            public void onSucceed(JSONObject gdata) {
                Log.d(TAG, "onSucceed: " + gdata.toJSONString());
                // The message is obtained before parsing but sent only on the success path. The
                // failure paths use sendEmptyMessage or onFailure instead.
                Message msg = Message.obtain();
                try {
                    // 数据
                    JSONArray banners = gdata.getJSONArray("banner"); // 广告轮播

                    // 启动下载
                    boolean downloaded = true;
                    // downloaded starts true, so an empty banner array downloads nothing and still
                    // reports success with gdata. If the banner key is missing, banners is null
                    // and size() throws, which the catch turns into a data failure.
                    for (int i = 0; i < banners.size(); i++) {
                        // Each element must be a JSON object. Any other element type fails the
                        // cast and ends in the catch as a data failure.
                        JSONObject banner = (JSONObject) banners.get(i);
                        String url = banner.getString("pic"); // 文件网址

                        // 下载图片
                        HttpUtils.Downloader downer = new HttpUtils.Downloader();
                        // Images are fetched one after another. The first download that returns
                        // false stops the loop, later banners are not tried, and next receives
                        // STATE_GLOBAL_FAILURE.
                        downloaded = downer.download(mHttpClient.get(DOMAIN_PIC + url, downer.getCallListener()), new HttpUtils.Downloader.DownloadListener() {
                            @Override
                            public File onStart(String url) {
                                // Uses the same destination rule as launch, so banner images land
                                // in the same pictures area.
                                return HttpUtils.Downloader.getFilesFile(ApplicationEx.getAppContext(), Environment.DIRECTORY_PICTURES, url, true);
                            }

                            @Override
                            public void onProgress(String url, long savePos, long length, int percent) {

                            }

                            @Override
                            public void onFinsh(String url, File save) {
                                Log.d(TAG, "onFinsh: " + url + " => " + save.getPath());
                            }

                            @Override
                            public void onFailure(String url, String reason) {
                                Log.d(TAG, "onFailure: " + url);
                            }
                        });
                        // 停止判断
                        if (!downloaded) break;
                    }

                    // 数据返回
                    if (downloaded) {
                        // Success hands over the whole response with every banner entry, not the
                        // downloaded files.
                        msg.what = STATE_GLOBAL_SUCCEED;
                        msg.obj = gdata;
                        next.sendMessage(msg);
                    } else {
                        next.sendEmptyMessage(STATE_GLOBAL_FAILURE);
                    }

                } catch (Exception e) {
                    onFailure(STATE_GLOBAL_DATA, e.getMessage(), null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int state, String msg, String exts) {
                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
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

    // 状态
    public static final int STATE_BANNER_NEWED = 0xF013;

    public static final int STATE_NOTICE_NEWED = 0xF014;

    public static final int STATE_LAUNCH_NEWED = 0xF015;

    public static final int STATE_APPINFO_NOCONFIG = 0xF016;

    public static final int STATE_APPINFO_NEWED = 0xF017;

    /**
     * [解析]检查应用信息
     *
     * @param next
     */
    public void appInfo(Handler next) {
        // 参数
        Map<String, String> params = new HashMap<>();
        // channel and platform both carry DRVICE_TYPE_ANDROID, so both are sent as "0".
        params.put("channel", String.valueOf(DRVICE_TYPE_ANDROID)); // 应用渠道
        params.put("platform", String.valueOf(DRVICE_TYPE_ANDROID)); // 设备类型
        // The installed version name is read from the application context each time this is
        // called.
        params.put("currentVersion", AppVersion.getVersionName(ApplicationEx.getAppContext())); // 应用版本号
        // 发送
        mHttpClient.post(URL_AD_APPINFO, params, checkData(new OnReturnListener() {
            @Override
            public void onSucceed(JSONObject gdata) {
                Log.d(TAG, "onSucceed: " + gdata.toJSONString());
                // 数据返回
                Message msg = Message.obtain();
                msg.what = STATE_GLOBAL_SUCCEED;
                msg.obj = gdata;
                next.sendMessage(msg);
            }

            @Override
            public void onFailure(int state, String msg, String exts) {
                Log.d(TAG, "onFailure: " + state + ", msg: " + msg);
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
