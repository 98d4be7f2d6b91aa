package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's API factory (billing). No payment is ever made: a pay request is
 * answered with an unpaid response (errCode -2, cancelled by the user) handed to the app's
 * wxapi.WXPayEntryActivity, unless a test set the next errCode with setNextErrCode.
 */
public class WXAPIFactory {

    private static volatile Integer nextErrCode;

    /** For tests only: the errCode of the next pay response. */
    public static void setNextErrCode(int errCode) {
        nextErrCode = errCode;
    }

    /** Creates the API object for appId. */
    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always true here, with appId unused.
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                // A fixed level here, whether or not WeChat is installed; the SDK reports the
                // installed app's level.
                return Build.PAY_SUPPORTED_SDK_INT;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Integer errCode = nextErrCode;
                nextErrCode = null;
                Bundle resp = new Bundle();
                resp.putInt(PayResp.KEY_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
                resp.putInt(PayResp.KEY_ERR_CODE, errCode != null ? errCode : -2);
                String pkg = context.getPackageName();
                context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(resp));
                return true;
            }
        };
    }
}
