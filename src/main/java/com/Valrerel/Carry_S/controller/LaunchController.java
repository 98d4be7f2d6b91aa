/*
 * Keeps launch-screen state in its own preferences: where the downloaded launch image lives, and
 * which app version code the guide was last shown for. The constructor starts a request whose
 * reply only updates preferences, so getLaunchImageUri reflects it on a later read.
 */
package com.Valrerel.Carry_S.controller;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.Valrerel.Carry_S.Client.AdClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Tools.AppVersion;
import com.Valrerel.Carry_S.Tools.download.Downloader;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

/**
 * 管理各种欢迎界面事宜。
 */

public class LaunchController extends PrefController {
    private final String className = this.getClass().getName();

    private AdClient adClient=new AdClient();

    public LaunchController(){
        fetchLaunchData();
    }

    @Override
    public String getPrefName() {
        return "LaunchController";
    }

    public Uri getLaunchImageUri(){
        // Returns null when no reply has been saved, and also when a saved path points to a file
        // that does not exist.
        String path=getPrefs().getString("path",null);
        Uri uri=null;
        if(path!=null){
            uri=new Uri.Builder().path(path).build();
            File file=new File(uri.getPath());
            if(!file.exists()){
                uri=null;
            }
        }
        return uri;
    }

    public boolean needsGuide(){
        // Reads -1 when the guide was never marked, so a fresh install always needs it. Any
        // version change, up or down, shows the guide again.
        int lastVerCode = getPrefs().getInt("guide_ver", -1);
        int ver = AppVersion.getVersionCode(ApplicationEx.getAppContext());// 获取当前版本号
        return lastVerCode != ver;
    }
    public void markGuideShown(){
        SharedPreferences.Editor editor=getPrefs().edit();
        editor.putInt("guide_ver", AppVersion.getVersionCode(ApplicationEx.getAppContext()));
        editor.commit();
    }
    private void fetchLaunchData(){
        adClient.launch(getPrefs().getLong("update",0),launchHandler);
    }
    /**
     * A field initializer, so it exists before the constructor passes it to adClient.launch.
     */
    Handler launchHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String path=((JSONObject)msg.obj).getString("path");
                    SharedPreferences.Editor editor=getPrefs().edit();
                    // Stores the full local path for the server's "path" value together with the
                    // reply's update value. Other codes leave both untouched.
                    editor.putString("path", Downloader.getFilesFile(ApplicationEx.getAppContext(), Environment.DIRECTORY_PICTURES,""+path, false).getPath());
                    editor.putLong("update",((JSONObject)msg.obj).getLong("update"));
                    editor.commit();
                    break;
            }
        }
    };
}
