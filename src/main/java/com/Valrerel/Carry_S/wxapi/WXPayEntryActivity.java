/*
 * Has no layout; all its work happens in onCreate, after which the activity is closed.
 */
package com.Valrerel.Carry_S.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives WeChat's pay response and hands it on to PayActivity as a local broadcast carrying the
 * response extras, then closes.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent("com.example.Carry_S.ACTION_WXPAY_RESULT");
        // The package is set and the broadcast stays local, so only receivers registered in this
        // process see it.
        result.setPackage(getPackageName());
        // putExtras(Intent) copies every extra of the incoming intent, so the receiver reads the
        // same keys.
        result.putExtras(getIntent());
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        finish();
    }
}
