/*
 * Routes process-wide state and server status codes for the whole app. onCreate stores the
 * application context, sets up the SDKs and the image loader only in the main process, and starts
 * BackgroundService if it is not already running. Other code reads the shared context, the last
 * location and the user controller through the static getters. Other code posts the BaseClient
 * state codes to the static handler, which turns each one into a toast, a broadcast, or a jump to
 * MainActivity. The getters and the handler depend on onCreate having run first in the same
 * process.
 */
package com.Valrerel.Carry_S.Expand;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Client.BaseClient;
import com.Valrerel.Carry_S.Service.BackgroundService;
import com.Valrerel.Carry_S.Tools.AppInitializer;
import com.Valrerel.Carry_S.Tools.HttpUtils;
import com.Valrerel.Carry_S.Tools.ProcessUtils;
import com.Valrerel.Carry_S.controller.UserController;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ApplicationEx extends Application {
    /**
     * Assigned in onCreate. The handler and every static getter read it, so it is null for any
     * code that runs before the Application is created.
     */
    private static Context appContext;
    private static BDLocation location;
    /**
     * Assigned only in initSdk, so it stays null in any process where ProcessUtils.isMainProcess
     * returns false.
     */
    private static UserController appManager;
    private static String logTag = "ApplicationEx";
    /**
     * Created when the class is loaded, so it binds to the Looper of the thread that loads
     * ApplicationEx. Each BaseClient state code becomes one user-visible reaction; unlisted codes
     * are ignored.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // STATE_GLOBAL_DATA and STATE_GLOBAL_UNDEFINDED are re-posted as STATE_GLOBAL_NET,
                // so all three show the same network error toast.
                case BaseClient.STATE_GLOBAL_DATA:
                case BaseClient.STATE_GLOBAL_UNDEFINDED:
                    // Re-posting puts the toast on a later pass of the message queue rather than
                    // showing it inside this call.
                    handler.sendEmptyMessage(BaseClient.STATE_GLOBAL_NET);
                    break;
                case BaseClient.STATE_GLOBAL_NET:
                    // 网络连接错误
                    Toast.makeText(appContext, "网络错误了,请检查您的网络连接后重试.",
                            Toast.LENGTH_SHORT).show();
                    break;
                case BaseClient.STATE_INTEGRAL_SHOW:
                    // 显示悬浮获得积分
                    Intent intent = new Intent(
                            "com.Valrerel.Carry_S.ACTION_INTEGRAL_SHOW");// 定义BroadcastReceiver接收的"信息"
                    // A copy holding the amount in arg1 is attached as a Parcelable extra, and
                    // receivers read it back under "data". msg itself carries a String in obj,
                    // which a broadcast can't parcel, and is recycled after this method.
                    Message data = Message.obtain();
                    data.arg1 = msg.arg1;
                    intent.putExtra("data", data);
                    // Sent through the application context, so any receiver registered for this
                    // action gets it, whichever screen posted the message.
                    getAppContext().sendBroadcast(intent);
                    break;
                // STATE_GLOBAL_NOTICKET and STATE_GLOBAL_ERRORTICKET are re-posted as
                // STATE_GLOBAL_NOLOGIN, so they end the same way: MainActivity opens with
                // "what" = 2 and the session is cleared.
                case BaseClient.STATE_GLOBAL_NOTICKET:
                case BaseClient.STATE_GLOBAL_ERRORTICKET:
                    sendEmptyMessage(BaseClient.STATE_GLOBAL_NOLOGIN);
                    break;
                case BaseClient.STATE_GLOBAL_NOLOGIN:
                    Intent noLoginIntent = new Intent(appContext, MainActivity.class);
                    noLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 从非Activity中打开Activity的标识
                    noLoginIntent.putExtra("what", 2);// 跳转提示
                    appContext.startActivity(noLoginIntent);
                    // getAppManager() is non-null here only in the main process, where initSdk
                    // assigned it.
                    getAppManager().clearSession();
                    break;
                // Unlike the no-login case, MainActivity opens with "what" = 3 and the session is
                // left in place.
                case BaseClient.STATE_GLOBAL_NOAUTHORITY:
                    Intent noAuthorityIntent = new Intent(appContext, MainActivity.class);
                    noAuthorityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    noAuthorityIntent.putExtra("what", 3);// 跳转提示
                    appContext.startActivity(noAuthorityIntent);
                    break;
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // In other processes of the app, the SDKs, the user controller and ImageLoader stay
        // uninitialised.
        if (ProcessUtils.isMainProcess(this)) {
            initSdk();
        }

        // Runs in every process that creates the Application, but starts the service only when
        // ProcessUtils reports it is not already running.
        if (!ProcessUtils.isServiceRunning(this, BackgroundService.class)) {
            startService(new Intent(this, BackgroundService.class));
        }
    }

    /**
     * 获取位置
     *
     * @return
     */
    public static BDLocation getLocation() {
        // Null until setLocation is called; after that it is the last value stored by any caller
        // in this process.
        return location;
    }

    /**
     * 设置位置
     *
     * @param location
     */
    public static void setLocation(BDLocation location) {
        ApplicationEx.location = location;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static UserController getAppManager() {
        return appManager;
    }

    /**
     * 初始化各个 SDK
     */
    private void initSdk() {
        appContext = getApplicationContext();
        AppInitializer.init(this);
        SDKInitializer.initialize(this);
        // Only after this assignment does getAppManager() return a controller.
        appManager = UserController.getInstance();
        initImageLoader();
    }

    /**
     * 初始化图片加载器
     */
    private void initImageLoader() {
        // getExternalCacheDir() returns null when external storage is unavailable; the disk cache
        // needs a directory, so the internal cache directory is used then.
        File cacheDir = getExternalCacheDir();
        if (cacheDir == null) cacheDir = getCacheDir();
        // LIFO makes the most recently requested images load first, such as list rows just
        // scrolled into view. Five worker threads run at priority 3. memoryCacheExtraOptions caps
        // the images kept in memory at 480 x 800 px. Disk file names are MD5 hashes of the image
        // URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(5)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheSizePercentage(30)
                .memoryCacheExtraOptions(480, 800)
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .diskCacheFileCount(1000)
                .diskCacheSize(200 * 1024 * 1024)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000) {
                    // Pictures come through HttpUtils like every other request of the app.
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // The extra argument is not used; only the URI is passed on.
                        return HttpUtils.getInstance().open(imageUri);
                    }
                })
                .writeDebugLogs()
                .build();

        // The loader must be initialised before any ImageLoader.getInstance() display call, which
        // is why this runs in onCreate.
        ImageLoader.getInstance().init(config);
    }
}
