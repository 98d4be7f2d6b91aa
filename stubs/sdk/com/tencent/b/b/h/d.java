package com.tencent.b.b.h;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's API factory (billing), under the name the app calls it by.
 */
public class d {

    /** Creates the API object for appId. */
    public static a_2 a(Context context, String appId) {
        return new a_2(context);
    }
}
