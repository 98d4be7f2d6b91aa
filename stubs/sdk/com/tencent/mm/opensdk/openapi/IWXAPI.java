package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's API object (billing): the calls the app makes. WXAPIFactory
 * creates it.
 */
public interface IWXAPI {

    /** Registers the app under appId. */
    boolean registerApp(String appId);

    /** The API level of the installed WeChat. */
    int getWXAppSupportAPI();

    /** Sends a pay request; the response goes to the app's WXPayEntryActivity. */
    boolean sendReq(PayReq req);
}
