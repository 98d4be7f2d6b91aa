/*
 * Runs the app's two-tab home screen: an index fragment and a personal-centre fragment share one
 * container and are switched by showing one and hiding the other, with the bottom nav items
 * recoloured to match. onCreate builds the toolbar, views, fragments and nav clicks in that order,
 * because switchTab reads the fields those earlier steps fill. On creation it also checks
 * location, requests app info for an update dialog and starts auto-login, and each of these
 * reports back through a Handler that shows a dialog or toast or sends the one-shot location
 * broadcast. Clicks from both fragments arrive through the two listener interfaces and mostly open
 * other activities, some only after a login check. An integral broadcast receiver is registered in
 * onStart and removed in onStop.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.AdClient;
import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.MessageDialog;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Receiver.IntegralReceiver;
import com.Valrerel.Carry_S.Tools.SystemStatus;
import com.Valrerel.Carry_S.fragment.IndexFragment;
import com.Valrerel.Carry_S.fragment.MainCentreFragment;
import com.Valrerel.Carry_S.model.Banner;
import com.alibaba.fastjson.JSONObject;

/**
 * Implements both fragment callbacks, so the index and centre fragments report their clicks to
 * this activity rather than starting activities themselves.
 */
public class MainActivity extends AppCompatActivity implements MainCentreFragment.OnViewClickListener, IndexFragment.OnIndexClickListener {

    private String          className       =   getClass().getName();

    private Toolbar         toolbar;

    /**
     * Both fragments live for the whole activity and are never replaced; switchTab only toggles
     * their visibility.
     */
    private Fragment        indexFragment;
    private Fragment        centerFragment;

    private TextView        indexText;
    private TextView        centerText;

    private ImageView       indexImage;
    private ImageView       centerImage;

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * exit toast.
     */
    private long            lastBackPressTime;

    private IntegralReceiver integralReceiver;

    /**
     * One listener serves all three bottom nav views and tells them apart by view id.
     */
    private View.OnClickListener navClickListener     =   new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.activity_main_index :
                    switchTab(0);
                    break;
                case R.id.activity_main_centre :
                    switchTab(1);
                    break;
                // The nested ifs mean the authentication check only runs once requireLogin has
                // returned true, and ReleaseActivity opens only when both return true.
                case R.id.activity_main_release :
                    /**
                     * 检测用户是否成功登录
                     * 并进行当前用户的实名认证判断
                     */
                    if (ApplicationEx.getAppManager().requireLogin(
                            MainActivity.this))
                        if (ApplicationEx.getAppManager().requireAuthentication(MainActivity.this))
                            startActivity(
                                    new Intent(
                                            MainActivity.this,
                                            ReleaseActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Order matters: initViews must run before initFragments, since initFragments calls
        // switchTab, which uses the fragment, text, image and toolbar fields.
        initToolbar();
        initViews();
        initFragments();
        bindNavClicks();
        // Reads the "what" extra of the launching intent; onNewIntent repeats this for later
        // intents.
        showLoginNotice();

        // When location is off only the dialog is shown and no location broadcast is sent here;
        // the auto-login success path below sends the same broadcast.
        if (!SystemStatus.isLocationEnabled(ApplicationEx.getAppContext())) {
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.
                    MessageDialogBuilder(this);
            builder.setTitle("定位权限").
                    setMessage("为了给您提供精确的位置服务,请您开启手机的GPS开关,并赋予软件的定位权限.").
                    setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).
                    setPositiveButton("现在开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Opens the system location settings page; the user has to come back
                            // by hand.
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).create().show();
        }else
            sendBroadcast(new Intent("com.Valrerel.Carry_S.ACTION_SUBMITLOCATION_ONCE"));

        // The Handler is built on the main thread with no Looper argument, so it binds to that
        // thread's Looper and its dialogs are created on the UI thread. Only what == 0 is handled,
        // and any other code is ignored.
        new AdClient().appInfo(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        try {
                            // msg.obj must be a JSONObject; any other type throws
                            // ClassCastException, which the catch below absorbs.
                            JSONObject jo = (JSONObject) msg.obj;
                            // Message layout: a blank line, the "upid" value, a blank line, the
                            // update-log label and "tip" text, a blank line, then the update-time
                            // label and the lastModified date as year-month-day with zero-padded
                            // month and day.
                            String tips =  "\n";
                                    tips += jo.getString("upid") + "\n";
                                    tips += "\n";
                                    tips += "更新日志:\n";
                                    tips += jo.getString("tip") + "\n";
                                    tips += "\n";
                                    tips += "更新时间:\n";
                                    tips += String.format("%1$tY-%1$tm-%1$td",jo.getDate("lastModified")) + "\n";
                            final String url = jo.getString("apkurls");
                            // Any nonzero "isForce" counts as forced: 1 or -1 both give true, and
                            // only 0 gives an optional update. A missing key reads as 0.
                            boolean isForceUpdate = jo.getIntValue("isForce") != 0;

                            MessageDialog.MessageDialogBuilder builder = new MessageDialog.
                                    MessageDialogBuilder(MainActivity.this).
                                    setTitle("发现新版本").
                                    setMessage(tips).
                                    setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setClass(MainActivity.this, BrowserActivity.class);
                                            intent.putExtra("url", url);
                                            startActivity(intent);
                                        }
                                    });

                            // A forced update gets no negative button, and the next step makes it
                            // non-cancelable, so the upgrade button is the only way forward.
                            if (!isForceUpdate)
                                builder.setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });

                            MessageDialog messageDialog =  builder.create();
                            messageDialog.setCancelable(!isForceUpdate);
                            messageDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        // Maps each auto-login result code to a toast text. Code 0 is success, and any code not
        // listed returns without any UI.
        ApplicationEx.getAppManager().autoLogin(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String tips = "";
                switch (msg.what){
                    // The -1 case and the four UserClient states all fall through to the toast and
                    // LoginActivity below; only the message text differs.
                    case -1 :
                        tips = "登录验证失败,请手动重新登录!";
                        break;
                    case UserClient.STATE_AUTOLOGIN_NOPHONE :
                        tips = "登录验证失败,请手动重新登录!\n错误码:0xF000";
                        break;
                    case UserClient.STATE_AUTOLOGIN_NOTYPE :
                        tips = "登录验证失败,请手动重新登录!\n错误码:0xF002";
                        break;
                    case UserClient.STATE_AUTOLOGIN_NOCARGO :
                        tips = "登录验证失败,请手动重新登录!\n错误码:0xF007";
                        break;
                    case UserClient.STATE_AUTOLOGIN_NODRIVER :
                        tips = "登录验证失败,请手动重新登录!\n错误码:0xF008";
                        break;
                    case 0 :
                        // On success the device is submitted and a location broadcast is sent,
                        // even if location was found off earlier in onCreate.
                        ApplicationEx.getAppManager().submitDevice();
                        sendBroadcast(new Intent("com.Valrerel.Carry_S.ACTION_SUBMITLOCATION_ONCE"));
                        return;
                    default:
                        return;
                }
                // Reached only by the five failure cases, because both success and default return
                // early.
                Toast.makeText(ApplicationEx.getAppContext(), tips, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, so returning to it without a network opens
        // NetworkActivity again. The receiver below is still registered in that case.
        super.onStart();
        /**
         * 运行时检测网络
         */
        if (SystemStatus.getNetworkType(ApplicationEx.getAppContext()) == SystemStatus.NETWORK_NONE)
            startActivity(new Intent(this, NetworkActivity.class));
        // Paired with unregisterIntegralReceiver in onStop; each onStart builds a new receiver and
        // overwrites the field, so that pairing keeps exactly one registered.
        registerIntegralReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The centre tab needs a login, so after a logout the screen goes back to the index tab
        // here.
        if (!ApplicationEx.getAppManager().isLoggedIn())
            switchTab(0);

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterIntegralReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Two presses within 2000 ms exit. Example: a toast at t=10000, a press at 11500
                // gives 1500 ≤ 2000 and calls finish(); a press at 12500 instead gives 2500, so it
                // shows the toast again and resets the time.
                if (System.currentTimeMillis() - lastBackPressTime <= 2000)
                    finish();
                else {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                }
                handle = true;
                break;
        }
        // Only the back key is consumed; every other key goes to the default handling.
        if (handle)
            return  handle;
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets showLoginNotice read the new "what" extra instead of
        // the one the activity was first started with.
        setIntent(intent);
        showLoginNotice();
    }

    /**
     * 个人中心的点击事件处理
     * @param v View
     */
    @Override
    public void OnViewClick(View v) {
        switch (v.getId()){
            case R.id.fragment_main_centre_personage:
                /**
                 * 个人信息界面
                 */
                startActivity(new Intent(this, PersonageActivity.class));
                break;
            case R.id.fragment_main_centre_qrcode:
                /**
                 * 二维码界面
                 */
                startActivity(new Intent(this, QrcodeActivity.class));
                break;
            case R.id.fragment_main_centre_bank:
                /**
                 * 我的钱包
                 */
                startActivity(new Intent(this, BankActivity.class));
                break;
            case R.id.fragment_main_centre_shop:
                /**
                 * 商城界面
                 */
                Toast.makeText(this, "商城功能正在开发中,敬请期待!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.fragment_main_centre_message:
                /**
                 * 查看用户的消息
                 */
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.fragment_main_centre_tools:
                /**
                 * 工具界面
                 */
                startActivity(new Intent(this, ToolsActivity.class));
                break;
            case R.id.fragment_main_centre_insurance:
                /**
                 * 保险界面
                 */
                Toast.makeText(this, "保险功能正在开发中,敬请期待!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.fragment_main_centre_share:
                /**
                 * 分享界面
                 */
                startActivity(new Intent(this, ShareActivity.class));
                break;
            case R.id.fragment_main_centre_contact:
                /**
                 * 联系界面
                 */
                MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
                // The positive button opens the dialer with the number filled in; ACTION_DIAL does
                // not place the call, so no call permission is needed.
                builder.setMessage("4000-123-456");
                builder.setTitle("拨号");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000123456")));
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.fragment_main_centre_seting:
                /**
                 * 应用设置
                 */
                startActivity(new Intent(this, SetingActivity.class));
                break;
            case R.id.fragment_main_centre_talking:
                /**
                 * 意见反馈与建议
                 */
                startActivity(new Intent(this, TicklingActivity.class));
                break;
            case R.id.fragment_main_centre_about:
                /**
                 * 关于界面
                 */
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.fragment_main_index_vehicle:
                /**
                 * 车辆信息界面
                 */
                startActivity(new Intent(this, VehicleActivity.class));
                break;
            case R.id.fragment_main_index_equity:
                /**
                 * 权益福利界面
                 */
                if (ApplicationEx.getAppManager().requireLogin(this))
                    startActivity(new Intent(this, EquityActivity.class));
                break;
            case R.id.fragment_main_index_waybill:
                /**
                 * 运单界面
                 */
                if (ApplicationEx.getAppManager().requireLogin(this))
                    startActivity(new Intent(this, WaybillActivity.class));
                break;
        }
    }

    @Override
    public void onNoticeClick(Banner notice) {
        switch (notice.getType()){
            case 0x00:
                /**
                 * 进入浏览器界面
                 */
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(this, BrowserActivity.class);
                intent.putExtra("url", notice.getUrl());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onTextClick(String url) {
        // Unlike the banner path, this intent sets no FLAG_ACTIVITY_NEW_TASK, so the browser opens
        // in this task.
        Intent intent = new Intent();
        intent.setClass(this, BrowserActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void initToolbar() {
        toolbar = (Toolbar)findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews(){
        // After a recreation the fragment manager has already restored both fragments.
        indexFragment           =   getSupportFragmentManager().findFragmentByTag("index");
        if (indexFragment == null) indexFragment = new IndexFragment();
        centerFragment          =   getSupportFragmentManager().findFragmentByTag("centre");
        if (centerFragment == null) centerFragment = new MainCentreFragment();
        indexText               =   (TextView)findViewById(R.id.activity_main_index_text);
        centerText              =   (TextView)findViewById(R.id.activity_main_center_text);
        indexImage              =   (ImageView)findViewById(R.id.activity_main_index_image);
        centerImage             =   (ImageView)findViewById(R.id.activity_main_center_image);
    }

    private void initFragments(){
        // Adds only the fragments that are not already attached, so a restored activity does not
        // get a second copy of each. Both start hidden, and switchTab(0) then shows the index tab
        // in its own transaction.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!indexFragment.isAdded())
            transaction.add(R.id.activity_main_content, indexFragment, "index");
        if (!centerFragment.isAdded())
            transaction.add(R.id.activity_main_content, centerFragment, "centre");
        transaction.hide(indexFragment);
        transaction.hide(centerFragment);
        transaction.commit();
        switchTab(0);
    }

    private void bindNavClicks(){
        findViewById(R.id.activity_main_index).setOnClickListener(navClickListener);
        findViewById(R.id.activity_main_centre).setOnClickListener(navClickListener);
        findViewById(R.id.activity_main_release).setOnClickListener(navClickListener);
    }

    /**
     * Only 0 (index) and 1 (centre) are valid. Tab 1 returns early, with nothing changed, when
     * requireLogin fails. Any other value changes no fragments but still shows the toolbar and draws
     * both nav items as unfocused.
     */
    private void switchTab(int index){

        // requireLogin is called with this activity and returns false when not logged in, in which
        // case the current tab, toolbar and nav colours all stay as they were.
        if (index == 1)
            if (!ApplicationEx.getAppManager().requireLogin(this))
                return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (index){
            case 0:
                transaction.show(indexFragment);
                transaction.hide(centerFragment);
                break;
            case 1:
                transaction.hide(indexFragment);
                transaction.show(centerFragment);
                break;
        }

        // commitAllowingStateLoss still commits after the activity state has been saved, so the
        // change may be lost on restore instead of throwing IllegalStateException.
        transaction.commitAllowingStateLoss();

        // The toolbar is hidden only on the centre tab and shown for every other index.
        toolbar.setVisibility(index == 1 ? View.GONE : View.VISIBLE);

        // Each nav item is drawn focused only when index matches its own tab: for index 0 the
        // index text and image get the focused colour and drawable, and the centre pair gets the
        // normal ones.
        indexText.setTextColor(index == 0 ? getResources().getColor(R.color.activity_main_text_focused) : getResources().getColor(R.color.activity_main_text_normal));
        indexImage.setImageResource(index == 0 ? R.drawable.activity_main_index_focused : R.drawable.activity_main_index_normal);
        centerText.setTextColor(index == 1 ? getResources().getColor(R.color.activity_main_text_focused) : getResources().getColor(R.color.activity_main_text_normal));
        centerImage.setImageResource(index == 1 ? R.drawable.activity_main_center_focused : R.drawable.activity_main_center_normal);
    }

    private void showLoginNotice(){
        // A missing extra reads as 0, which matches no case, so a normal launch shows no dialog.
        // 0x02 is the forced-logout notice and 0x03 is the expired-authentication notice.
        int what = getIntent().getIntExtra("what",0);
        switch (what){
            case 0x02 :
                final MessageDialog dialog = new MessageDialog.
                        MessageDialogBuilder(this).
                        setTitle("提示").
                        setMessage("您的账号在另一台设备登录,您已被迫下线!").
                        setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Passes mode 1 to LoginActivity, unlike the plain LoginActivity
                                // start in the auto-login failure path.
                                intent.putExtra("mode", 1);
                                startActivity(intent);
                                dialogInterface.dismiss();
                            }
                        }).
                        setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).
                        create();
                // Not cancelable, so back or an outside tap cannot close it; one of its two
                // buttons must be pressed.
                dialog.setCancelable(false);
                dialog.show();
                break;
            case 0x03 :
                final MessageDialog verifyDialog = new MessageDialog.
                        MessageDialogBuilder(this).
                        setTitle("提示").
                        setMessage("您的认证信息失效了,请您重新上传您的实名信息!").
                        setPositiveButton("现在认证", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(MainActivity.this, AutonymActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialogInterface.dismiss();
                            }
                        }).
                        setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).
                        create();
                // Same rule as the other notice: only its buttons can close this dialog.
                verifyDialog.setCancelable(false);
                verifyDialog.show();
                break;
        }
    }

    /**
     * Builds the receiver with this activity, the index nav text view and a click listener; of the
     * listener's clicks, only the details view is acted on, and it opens BankActivity. The filter
     * matches the integral-show action with the default category.
     */
    public void registerIntegralReceiver(){
        integralReceiver = new IntegralReceiver(this, indexText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.general_popupwindow_obtainintegral_details:
                        startActivity(new Intent(MainActivity.this, BankActivity.class));
                        break;
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.Valrerel.Carry_S.ACTION_INTEGRAL_SHOW");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(integralReceiver, intentFilter);
    }

    public void unregisterIntegralReceiver(){
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must be called only after registerIntegralReceiver, as the
        // onStart/onStop pairing ensures.
        unregisterReceiver(integralReceiver);
    }

}
