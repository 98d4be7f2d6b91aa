/*
 * Keeps a background Android service alive that listens for app and system broadcasts, starts
 * JPush and reports Baidu location fixes. onCreate registers a BackgroundReceiver with this
 * service as its listener, so the receiver's calls reach onLocationOnce, onLocationStart,
 * onLocationStop and onActive. Every fix goes through locationListener. It stores the fix in
 * ApplicationEx and, while the user is logged in, submits it at most once per minIntervalMs,
 * unless a single fix was asked for. onDestroy releases the push, receiver and location client,
 * then starts the service again.
 */
package com.Valrerel.Carry_S.Service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Receiver.BackgroundReceiver;
import com.Valrerel.Carry_S.Receiver.SerialNetReceiver;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 后台服务
 *
 */
public class BackgroundService extends Service implements BackgroundReceiver.BackgroundListener, SerialNetReceiver.PushListener {

    /**
     * Handed to every binding client; LocalBinder has no members, so it only gives the client a
     * connection and no methods to call.
     */
    private LocalBinder binder;
    /**
     * Created lazily by onLocationOnce or onLocationStart; onCreate always calls onLocationOnce,
     * so it is non-null by the time onDestroy runs.
     */
    private LocationClient locationClient;
    private BackgroundReceiver receiver;

    /**
     * While true, the next fix skips the interval check. It starts true, is set again by each
     * onLocationOnce and is cleared once a fix is submitted.
     */
    private boolean oneShot = true;
    /**
     * Wall-clock time of the last submitted fix, 0 until the first submit.
     */
    private long lastLocateTime;
    /**
     * Equals the 30000 ms scan span set in onLocationStart. In continuous mode, after a submit at
     * 0, a fix that arrives slightly early at 29990 is dropped and the next one, near 59990, is
     * sent.
     */
    private long minIntervalMs = 30000;

    // 创建一个定位监听
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation loc) {
            if (loc != null){
                // The fix is stored even when logged out or throttled; only the submit below is
                // gated.
                ApplicationEx.setLocation(loc);
                if (ApplicationEx.getAppManager().isLoggedIn()) {
                    long now = System.currentTimeMillis();
                    // The gap must be at least minIntervalMs: after a submit at 10000, a fix at
                    // 39999 is dropped and one at 40000 is sent.
                    if (oneShot || now - lastLocateTime >= minIntervalMs) {
                        oneShot = false;
                        lastLocateTime = now;
                        ApplicationEx.getAppManager().submitLocation(loc);
                    }
                }
            }
        }
    };

	public class LocalBinder extends Binder {
    }

    @Override
    public void onCreate() {
        Log.d("BackgroundService", "Server Create!");
        // Order is receiver, push, then a single fix; because oneShot starts true, the first fix
        // after creation is submitted at once if the user is logged in.
        binder = new LocalBinder();
        initReceiver();
        onActive();
        onLocationOnce();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BackgroundService", "Server StartCommand!");
        // The value returned is the base class's; START_STICKY is passed in as its flags argument.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("BackgroundService", "Server Bind!");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("BackgroundService", "Server Unbind!");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("BackgroundService", "Server Destroy!");
        destroyPush();
        destroyReceiver();
        // Detaching this instance's listener before stopping the client keeps later fixes away
        // from the instance being destroyed.
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        // 关闭同时，重新拉起服务
        Intent intent = new Intent(this,BackgroundService.class);
        // The new instance registers its own receiver, push and location client in onCreate, so
        // this instance releases them first.
        startService(intent);
        super.onDestroy();
    }

    @Override
    public void onLocationOnce() {
        Log.d("BackgroundService", "onceLocation...");
        // Setting oneShot lets the fix requested here bypass the minIntervalMs check in
        // locationListener.
        oneShot = true;
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());
        }
        // A stopped client is configured without a scan span and started. A running one, possibly
        // in continuous mode from onLocationStart, keeps its options and is only asked for one
        // extra fix.
        if (!locationClient.isStarted()) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setOpenGps(true);
            option.setIsNeedAddress(true);
            option.setNeedDeviceDirect(true);
            option.setIsNeedLocationDescribe(true);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
        } else locationClient.requestLocation();
    }

    @Override
    public void onLocationStart() {
        Log.d("BackgroundService", "startLocation...");
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());
        }
        // A client already running, e.g. for a single fix, is restarted so that the scan span
        // below applies.
        if (locationClient.isStarted()) locationClient.stop();
        if (!locationClient.isStarted()) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setOpenGps(true);
            // Fixes arrive every 30000 ms in this mode; onLocationOnce sets no span.
            option.setScanSpan(30000);
            option.setIsNeedAddress(true);
            option.setNeedDeviceDirect(true);
            option.setIsNeedLocationDescribe(true);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
        }
    }

    @Override
    public void onLocationStop() {
        Log.d("BackgroundService", "stopLocation...");
        // Stopping leaves the options and listener on the client; the next onLocationOnce or
        // onLocationStart configures and starts it again.
        if (locationClient.isStarted()) locationClient.stop();
    }

    @Override
    public void onActive() {
        Log.d("BackgroundService", "initPush...");
        // 初始化推送
        JPushInterface.init(getApplicationContext());
        // A push stopped by an earlier instance's onDestroy starts again.
        JPushInterface.resumePush(getApplicationContext());
        // 设定通知栏只显示三条推送
        JPushInterface.setLatestNotificationNumber(getApplicationContext(), 3);
    }

    private void destroyPush()
    {
        Log.d("BackgroundService", "destroyPush...");
        JPushInterface.stopPush(getApplicationContext());
    }

    private void initReceiver() {
        Log.d("BackgroundService", "initReceiver...");
        this.receiver = new BackgroundReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Activity消息
        filter.addAction("com.Valrerel.Carry_S.ACTION_APPLICATION_RUNING");
        filter.addAction("com.Valrerel.Carry_S.ACTION_SUBMITLOCATION_ONCE");
        filter.addAction("com.Valrerel.Carry_S.ACTION_SUBMITLOCATION_START");
        filter.addAction("com.Valrerel.Carry_S.ACTION_SUBMITLOCATION_STOP");
        // 网络状态变化
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 系统唤醒相关广播
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered at runtime with this filter; destroyReceiver must undo it before the instance
        // goes away, which onDestroy does.
        registerReceiver(receiver, filter);
    }


    private void destroyReceiver() {
        Log.d("BackgroundService", "destroyReceiver...");
        unregisterReceiver(receiver);
    }
}
