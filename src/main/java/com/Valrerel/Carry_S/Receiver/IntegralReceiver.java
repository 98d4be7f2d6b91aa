/*
 * Shows an integral popup when the app broadcasts its integral-show action, anchored to a view of
 * the hosting activity. The constructor routes the activity through setActivity, which rejects
 * null with IllegalStateException. onReceive reads the amount and hands it, with the view and
 * click listener, to ObtainIntegralPopupWindow.show.
 */
package com.Valrerel.Carry_S.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.Valrerel.Carry_S.Expand.ObtainIntegralPopupWindow;

public class IntegralReceiver extends BroadcastReceiver {
    private AppCompatActivity activity;
    private View view;
    private View.OnClickListener listener;

    public IntegralReceiver(AppCompatActivity activity, View view, View.OnClickListener listener) {
        this.setActivity(activity);
        this.view = view;
        this.listener = listener;
    }

    public void setActivity(AppCompatActivity activity) {
        if (activity == null) throw new IllegalStateException("Activity不能为空");
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.Valrerel.Carry_S.ACTION_INTEGRAL_SHOW": {
                // The amount travels in arg1 of a Message parcelable stored under "data". If that
                // extra is missing, message is null and reading arg1 throws.
                Message message = intent.getParcelableExtra("data");
                int integral = message.arg1;
                ObtainIntegralPopupWindow.show(activity, view, integral, listener);
                break;
            }
        }
    }
}
