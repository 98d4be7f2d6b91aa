/*
 * Turns a set of system and app broadcasts into four callbacks on one listener. Screen, time-tick,
 * user-present and app-running actions all report activity through onActive, as does a
 * connectivity change while any network is connected. Three app-defined actions map one-to-one
 * onto onLocationOnce, onLocationStart and onLocationStop. The listener may be null, in which case
 * each broadcast is only logged.
 */
package com.Valrerel.Carry_S.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class BackgroundReceiver extends BroadcastReceiver {
    private BackgroundListener listener;

    public BackgroundReceiver(BackgroundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BackgroundReceiver", "onReceive() action=" + intent.getAction());
        // A switch on a String throws NullPointerException if the action is null. Actions not
        // listed here match no case and do nothing.
        switch (intent.getAction()) {
            case "android.intent.action.SCREEN_ON": {
                if (null != listener) listener.onActive();
                break;
            }
            case "android.intent.action.SCREEN_OFF": {
                if (null != listener) listener.onActive();
                break;
            }
            case "android.intent.action.TIME_TICK": {
                if (null != listener) listener.onActive();
                break;
            }
            case "android.intent.action.USER_PRESENT": {
                if (null != listener) listener.onActive();
                break;
            }
            case "android.net.conn.CONNECTIVITY_CHANGE": {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null != cm) {
                    // Scans every network and stops at the first CONNECTED one, so onActive fires
                    // at most once per broadcast. If no network is connected, the change is
                    // ignored.
                    NetworkInfo[] infos = cm.getAllNetworkInfo();
                    for (int i = 0, length = infos.length; i < length; i++) {
                        if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                            if (null != listener) listener.onActive();
                            break;
                        }
                    }
                }
                break;
            }
            case "com.Valrerel.Carry_S.ACTION_APPLICATION_RUNING": {
                if (null != listener) listener.onActive();
                break;
            }
            case "com.Valrerel.Carry_S.ACTION_SUBMITLOCATION_ONCE": {
                if (null != listener) listener.onLocationOnce();
                break;
            }
            case "com.Valrerel.Carry_S.ACTION_SUBMITLOCATION_START": {
                if (null != listener) listener.onLocationStart();
                break;
            }
            case "com.Valrerel.Carry_S.ACTION_SUBMITLOCATION_STOP": {
                if (null != listener) listener.onLocationStop();
                break;
            }
        }
    }

    /**
     * Each callback runs synchronously inside onReceive, on whatever thread delivers the
     * broadcast.
     */
    public interface BackgroundListener {
        void onActive();

        void onLocationOnce();

        void onLocationStart();

        void onLocationStop();
    }
}
