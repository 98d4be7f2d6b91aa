package com.tencent.b.b.h;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.b.b.g.b_2;

/**
 * Stand-in for the WeChat SDK's API object (billing), under the names the app calls. No payment
 * is ever made: a pay request is answered with an unpaid response (errCode -2, cancelled by the
 * user) handed to the app's wxapi.WXPayEntryActivity, unless a test set the next errCode with
 * setNextErrCode.
 */
public class a_2 {

    /** The API level of the "installed" WeChat; pay needs at least 0x22000001. */
    private static final int SUPPORTED_API = 0x22000001;

    private static volatile Integer nextErrCode;

    private final Context context;

    a_2(Context context) {
        this.context = context;
    }

    /** For tests only: the errCode of the next pay response. */
    public static void setNextErrCode(int errCode) {
        nextErrCode = errCode;
    }

    /** Registers the app under appId; the stand-in needs nothing for that. */
    public boolean a(String appId) {
        return true;
    }

    /** The supported API level. */
    public int a() {
        return SUPPORTED_API;
    }

    /** Sends a pay request; the response goes to the app's WXPayEntryActivity. */
    public boolean a(com.tencent.b.b.g.a_2 req) {
        Integer errCode = nextErrCode;
        nextErrCode = null;
        Bundle resp = new Bundle();
        resp.putInt(b_2.KEY_TYPE, b_2.TYPE_PAY);
        resp.putInt(b_2.KEY_ERR_CODE, errCode != null ? errCode : -2);
        String pkg = context.getPackageName();
        context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(resp));
        return true;
    }
}
