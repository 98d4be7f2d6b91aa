/*
 * Splash screen that runs full screen and shows LaunchController's launch image when one is
 * available. It broadcasts an application-running action, then after 2.5 seconds opens
 * GuideActivity or MainActivity depending on needsGuide and finishes itself. The delay runs
 * through handler message 0, which is also the message onDestroy removes.
 */
package com.Valrerel.Carry_S.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.controller.LaunchController;

/**
 * 启动Activity,包括客户端引导.
 */
public class LaunchActivity extends Activity {
    private String tag = getClass().getName();
    private ImageView imageView;
    private LaunchController launchConfig = new LaunchController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);
        loadSplashImage();
        scheduleLaunch();
        sendBroadcast(new Intent("com.Valrerel.Carry_S.ACTION_APPLICATION_RUNING"));
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early, e.g. with Back, opens nothing afterwards.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private void loadSplashImage() {
        imageView = (ImageView) findViewById(R.id.activity_launch_imageview);
        Uri imageUri = launchConfig.getLaunchImageUri();
        // With a null URI the layout's own image stays in place.
        if (imageUri != null) {
            imageView.setImageURI(imageUri);
        }
    }

    private void scheduleLaunch() {
        // Opens the next screen 2500 ms after creation.
        handler.sendEmptyMessageDelayed(0, 2500);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (launchConfig.needsGuide()) {
                        startActivity(new Intent(
                                LaunchActivity.this,
                                GuideActivity.class
                        ));
                    } else {
                        startActivity(new Intent(
                                LaunchActivity.this,
                                MainActivity.class
                        ));
                    }
                    // Finishing keeps the splash out of the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                    break;
            }
        }
    };
}
