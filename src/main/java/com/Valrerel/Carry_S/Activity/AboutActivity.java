/*
 * Shows the about screen with the installed version name, a back button and an update-check
 * button. Pressing update disables the button and asks AdClient for app info, whose reply arrives
 * on a Handler. Reply code 0 builds a new-version dialog from the returned JSON. The two appinfo
 * states show an up-to-date toast. The button is re-enabled after any reply, even one that fails
 * to parse. A forced update leaves the dialog with only the button that opens the download URL in
 * BrowserActivity, and back or outside taps cannot cancel it.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.AdClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.MessageDialog;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Tools.AppVersion;
import com.alibaba.fastjson.JSONObject;

public class AboutActivity extends AppCompatActivity {

    private String className = getClass().getName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Each of these calls looks views up with findViewById, so they must run after
        // setContentView or they would get null views.
        initToolbar();
        showVersion();
        bindListeners();
    }

    /** 初始化工具条 */
    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_about_toolbar);
        setSupportActionBar(toolbar);
    }

    /** 显示软件版本 */
    private void showVersion() {
        TextView verTextView = (TextView) findViewById(R.id.activity_about_ver);
        verTextView.setText(AppVersion.getVersionName(this));
    }

    /** 绑定侦听器 */
    private void bindListeners() {
        findViewById(R.id.activity_about_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_about_update).setOnClickListener(clickListener);
    }
    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_about_back:
                    finish();
                    break;
                case R.id.activity_about_update:
                    // The button stays disabled until handleMessage runs, so repeated taps cannot
                    // start overlapping requests.
                    v.setEnabled(false);
                    AdClient adClient = new AdClient();
                    // A Handler built with no Looper binds to the current thread's looper, here
                    // the UI thread running onClick, so handleMessage may touch views and show
                    // dialogs.
                    adClient.appInfo(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Only what == 0 carries a JSONObject in msg.obj. Both appinfo states
                            // show the up-to-date toast, and any other code only re-enables the
                            // button.
                            switch (msg.what) {
                                case 0:
                                    try {
                                        JSONObject jo = (JSONObject) msg.obj;
                                        // The message reads as upid, a blank line, the changelog
                                        // heading and tip, a blank line, then the update-time
                                        // heading and the date, each on its own line.
                                        String up = "\n";
                                        up += jo.getString("upid") + "\n";
                                        up += "\n";
                                        up += "更新日志:\n";
                                        up += jo.getString("tip") + "\n";
                                        up += "\n";
                                        up += "更新时间:\n";
                                        // The one argument is used three times to give a
                                        // four-digit year, a two-digit month and a two-digit day
                                        // joined by hyphens.
                                        up += String.format("%1$tY-%1$tm-%1$td",jo.getDate("lastModified")) + "\n";
                                        // Declared final so the positive-button listener below can
                                        // capture it.
                                        final String url = jo.getString("apkurls");
                                        // Any nonzero value forces the update, and a missing field
                                        // reads as 0, so the update is optional.
                                        boolean isForce = jo.getIntValue("isForce")!=0;
                                        MessageDialog.MessageDialogBuilder builder  = new MessageDialog.MessageDialogBuilder(AboutActivity.this)
                                                .setTitle("发现新版本")
                                                .setMessage(up)
                                                .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(final DialogInterface dialogInterface, int i) {
                                                        Intent intent = new Intent();
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.setClass(AboutActivity.this,BrowserActivity.class);
                                                        intent.putExtra("url",url);
                                                        startActivity(intent);
                                                    }
                                                });
                                        // Only an optional update gets a dismiss button.
                                        if(!isForce){
                                            builder.setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                        }
                                        MessageDialog dialog = builder.create();
                                        // A forced update cannot be dismissed with back or by
                                        // touching outside the dialog.
                                        dialog.setCancelable(!isForce);
                                        dialog.show();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    break;
                                case AdClient.STATE_APPINFO_NOCONFIG:
                                case AdClient.STATE_APPINFO_NEWED:
                                    Toast.makeText(ApplicationEx.getAppContext(), "已经是最新版本!感谢您的支持!", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                            // v is the button from onClick, and this line runs for every reply
                            // code.
                            if (v != null) v.setEnabled(true);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };
}
