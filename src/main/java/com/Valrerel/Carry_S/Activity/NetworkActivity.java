/*
 * Shows a narrowed, dialog-like screen reporting whether Wi-Fi and mobile data are on, with
 * buttons that turn Wi-Fi on or open the system settings. The icons are redrawn in onResume and
 * again each time the inner receiver gets a connectivity-change broadcast. That receiver is
 * registered in onCreate and unregistered in onDestroy, so it keeps updating the icons while the
 * activity is stopped but not yet destroyed.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Tools.SystemStatus;

public class NetworkActivity extends AppCompatActivity {

    private String          className       =   getClass().getName();

    /**
     * Created and registered once in onCreate; onDestroy unregisters this same instance.
     */
    private ConnectivityReceiver
                            connectivityReceiver;

    private ImageView       wifiStatusIcon;
    private ImageView       netStatusIcon;
    private ImageView       wifiButton;
    private ImageView       netButton;

    private View.OnClickListener
                            clickListener   =   new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.activity_network_back :
                case R.id.activity_network_close :
                    finish();
                    break;
                // If Wi-Fi is already on, only a toast is shown; otherwise the Wi-Fi radio is
                // switched on and a toast reports it. The icons then change only when the
                // resulting connectivity broadcast or the next onResume calls refreshStatus.
                case R.id.activity_network_wifi :
                    WifiManager wifiManager = (WifiManager) ApplicationEx.getAppContext().
                            getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager.isWifiEnabled())
                        Toast.makeText(NetworkActivity.this, "WiFi连接已经处于开启状态~", Toast.LENGTH_SHORT).show();
                    else {
                        wifiManager.setWifiEnabled(true);
                        Toast.makeText(NetworkActivity.this, "WiFi连接已经开启~", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.activity_network_net :
                    // Opens the main system settings page instead of a specific mobile-data page;
                    // onResume redraws the icons when the user comes back.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);
        resizeRoot();
        bindIcons();
        bindClicks();
        registerConnectivityReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterConnectivityReceiver();
    }

    private void resizeRoot() {
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.activity_network_root);
        // Sets the width before the first layout pass, so no requestLayout is needed. Example: a
        // 1080 px wide display gives 1080 × 0.86 = 928.8, which the cast truncates to 928.
        linearLayout.getLayoutParams().width = (int) (outSize.x * 0.86);
    }

    private void bindIcons(){
        wifiStatusIcon = (ImageView)findViewById(R.id.activity_network_wifi_icon);
        netStatusIcon = (ImageView)findViewById(R.id.activity_network_net_icon);
        wifiButton = (ImageView)findViewById(R.id.activity_network_wifi_button);
        netButton = (ImageView)findViewById(R.id.activity_network_net_button);
    }

    private void bindClicks(){
        findViewById(R.id.activity_network_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_network_wifi).setOnClickListener(clickListener);
        findViewById(R.id.activity_network_net).setOnClickListener(clickListener);
        findViewById(R.id.activity_network_close).setOnClickListener(clickListener);
    }

    /**
     * Each pair of icon and button shows the same state. The mobile pair is on only when the
     * current network type is NETWORK_MOBILE, so while on Wi-Fi it shows off even if mobile data
     * is enabled.
     */
    private void refreshStatus(){
        if (SystemStatus.isWifiEnabled(ApplicationEx.getAppContext())){
            wifiStatusIcon.setImageResource(R.drawable.activity_network_wifi_on);
            wifiButton.setImageResource(R.drawable.activity_network_button_on);
        }else {
            wifiStatusIcon.setImageResource(R.drawable.activity_network_wifi_off);
            wifiButton.setImageResource(R.drawable.activity_network_button_off);
        }
        if (SystemStatus.getNetworkType(ApplicationEx.getAppContext()) == SystemStatus.NETWORK_MOBILE) {
            netStatusIcon.setImageResource(R.drawable.activity_network_net_on);
            netButton.setImageResource(R.drawable.activity_network_button_on);
        }else {
            netStatusIcon.setImageResource(R.drawable.activity_network_net_off);
            netButton.setImageResource(R.drawable.activity_network_button_off);
        }
    }

    private void registerConnectivityReceiver(){
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver(){unregisterReceiver(connectivityReceiver);}

    /**
     * A non-static inner class, so it can call the activity's refreshStatus; it ignores the
     * intent's contents and simply re-reads the current state.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshStatus();
        }
    }

}
