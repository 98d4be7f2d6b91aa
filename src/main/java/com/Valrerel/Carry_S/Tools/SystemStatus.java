/*
 * Reads device state through system services: whether location is on, which kind of network is
 * connected, whether Wi-Fi is switched on, and whether the app's main process is in the
 * foreground. Each method queries afresh and the class holds no state.
 */
package com.Valrerel.Carry_S.Tools;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 系统状态
 */
public class SystemStatus {
    /**
     * NETWORK_NONE is negative so that it differs from every connected type, including
     * NETWORK_OTHER at 0.
     */
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_OTHER = 0;
    public static final int NETWORK_WIFI = 0x01;
    public static final int NETWORK_MOBILE = 0x02;

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on counts, so location that uses only the network provider still
        // reports enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The connected network: NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE or NETWORK_OTHER.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network that is not yet connected counts as none.
        if (info == null || !info.isConnected()) return NETWORK_NONE;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                // Ethernet, Bluetooth and any other connection types all land here.
                return NETWORK_OTHER;
        }
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Tells whether the Wi-Fi radio is switched on, not whether it is connected;
        // getNetworkType answers that.
        return wm.isWifiEnabled();
    }

    /**
     * True while the app's main process is in the foreground.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            // Only the process named exactly after the package is checked, so the app's other
            // processes never count. The importance must be exactly IMPORTANCE_FOREGROUND, so a
            // process that is only visible reports false.
            for (ActivityManager.RunningAppProcessInfo p : list)
                if (p.processName.equals(context.getPackageName()))
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return false;
    }
}
