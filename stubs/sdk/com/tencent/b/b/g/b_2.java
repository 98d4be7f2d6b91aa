package com.tencent.b.b.g;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's pay response (billing), under the names the app uses: a() the
 * command type (5 = pay), field a the errCode (0 paid, -1 error, -2 cancelled).
 */
public class b_2 {

    public static final String KEY_TYPE = "_wxapi_command_type";
    public static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final int TYPE_PAY = 5;

    public int a;
    private final int type;

    public b_2(Bundle bundle) {
        a = bundle.getInt(KEY_ERR_CODE);
        type = bundle.getInt(KEY_TYPE);
    }

    public int a() {
        return type;
    }
}
