package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;

/**
 * Stand-in for the WeChat SDK's pay response (billing), read from the extras WeChat hands to the
 * app's entry screen: errCode 0 paid, -1 error, -2 cancelled.
 */
public class PayResp {

    public static final String KEY_TYPE = "_wxapi_command_type";
    public static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";

    public int errCode;
    private final int type;

    /**
     * Only errCode and type are read; prepayId and extData are not.
     */
    public PayResp(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        type = bundle.getInt(KEY_TYPE);
    }

    /** The command this response answers, ConstantsAPI.COMMAND_PAY_BY_WX for a payment. */
    public int getType() {
        return type;
    }
}
