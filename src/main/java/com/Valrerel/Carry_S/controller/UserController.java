/*
 * Keeps one shared record of the current driver and whether they are logged in, stored on disk by
 * Java serialization in a LOGIN_CACHE file in the app's files directory. The single instance reads
 * that file when the class is first initialized, and a cached driver with non-empty phone and
 * ticket counts as logged in. Login and auto-login wrap the caller's Handler so the login flag and
 * cache are updated before the reply is passed on. Gate methods (requireLogin,
 * requireAuthentication, checkNetwork) return true to let the caller go on, or show a dialog or
 * screen and return false. Shared preferences hold the last phone and a silence setting.
 */
package com.Valrerel.Carry_S.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.Valrerel.Carry_S.Activity.AutonymActivity;
import com.Valrerel.Carry_S.Activity.LoginActivity;
import com.Valrerel.Carry_S.Activity.NetworkActivity;
import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.MessageDialog;
import com.Valrerel.Carry_S.Tools.SystemStatus;
import com.Valrerel.Carry_S.model.Driver;
import com.Valrerel.Carry_S.model.User;
import com.baidu.location.BDLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserController extends PrefController {
    /**
     * Created during class initialization, so the cache file is read the first time any code
     * touches UserController.
     */
    private static UserController instance = new UserController();
    private String tag = getClass().getName();

    /**
     * Set by a valid cache load or a successful login or autoLogin; isLoggedIn also requires
     * userInfo to be non-null.
     */
    private boolean loggedIn = false;
    /**
     * Never null once the constructor finishes, because loadLoginCache falls back to a new Driver.
     */
    private Driver userInfo;
    private UserClient client;

    private UserController(){
        if(loadLoginCache()){
            loggedIn = true;
        }
        // The client is built with the driver chosen by loadLoginCache above, so the cache must be
        // loaded first.
        if(client == null)client = new UserClient(userInfo);
    }

    public static UserController getInstance(){
        return instance;
    }

    /**
     * Returns the live Driver object itself, so changes made through it are written on the next
     * saveLoginCache.
     */
    public User getUserInfo(){
        return userInfo;
    }

    @Override
    public String getPrefName() {
        return "UserController";
    }

    public UserClient getClient(){return client;}

    @Override
    protected void finalize() throws Throwable {
        saveLoginCache();
        super.finalize();
    }

    public boolean isLoggedIn(){
        return loggedIn && userInfo != null;
    }

    public String getSavedPhone(){
        // Holds the phone stored after the last successful login; empty string when none has been
        // stored.
        return getPrefs().getString("phone","");
    }

    /**
     * Returns true only when the cached phone and ticket are both non-null and a request was sent;
     * false means nothing was sent and the handler will get no message. Success or failure arrives
     * later on the handler as what 0 or -1.
     */
    public boolean autoLogin(final Handler handler){
        boolean isSaved = false;
        String phone = userInfo.getPhone();
        String ticket = userInfo.getTicket();
        if((phone != null)&&(ticket != null)){
            client.autoLogin(0, phone,new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            loggedIn = true;
                            saveLoginCache();
                            break;
                        case -1:
                            loggedIn = false;
                            deleteLoginCache();
                            break;
                        default:
                            break;
                    }
                    // A new Message is built because the received one is recycled by its Looper
                    // after handleMessage returns and cannot be sent again.
                    Message m = new Message();
                    m.what = msg.what;
                    m.obj = msg.obj;
                    handler.sendMessage(m);
                }
            });
            isSaved = true;
        }
        return isSaved;
    }

    public void submitLocation(BDLocation l){
        client.submitLocation(l);
    }

    /**
     * Clearing phone and ticket in memory means a later autoLogin sends nothing and returns false.
     */
    public void logout(){
        client.logout();
        userInfo.setPhone(null);
        userInfo.setTicket(null);
        loggedIn = false;
        deleteLoginCache();
    }

    public void queryVerify(Handler h){
        // A null handler is replaced by a plain Handler whose handleMessage does nothing, so the
        // reply is dropped rather than left without a target.
        if(h == null)h = new Handler();
        client.queryVerify(h);
    }

    public void submitVerify(String name,String number,File idPicture,Handler h){
        // Identity-only submission: the vehicle fields are passed as null or zero.
        client.submitVerify(name,number,idPicture,null,0,0,0.0,null,null,h);
    }

    public void submitVerifyDetailed(String name, String number, File idPicture
            ,String licence
            ,int vehicleType
            ,int length
            ,double weight
            ,File drivingPicture
            ,File vehiclePicture
            ,Handler h){
        client.submitVerify(name,number,idPicture,licence,vehicleType,length,weight,drivingPicture,vehiclePicture,h);
    }

    public void sendSms(String phone,Handler h){
        client.sendSMS(1,phone,h);
    }

    public void login(String phone, String smsCode, final Handler handler){
        client.login(0, phone, smsCode, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Saves the driver's phone after success so getSavedPhone can offer it
                        // later; commit writes synchronously.
                        SharedPreferences.Editor editor = getPrefs().edit();
                        editor.putString("phone",userInfo.getPhone());
                        editor.commit();

                        loggedIn = true;
                        saveLoginCache();
                        break;
                    case -1:
                        loggedIn = false;
                        deleteLoginCache();
                        break;
                    default:
                        break;
                }
                Message m = new Message();
                m.what = msg.what;
                m.obj = msg.obj;
                handler.sendMessage(m);
            }
        });
    }

    public void submitDevice(){
        client.submitDevice();
    }

    public void changeHeadPic(File f, Handler h){
        client.changeHeadPic(f,h);
    }

    /**
     * Same local reset as logout but without calling the client.
     */
    public void clearSession(){
        userInfo.setPhone(null);
        userInfo.setTicket(null);
        loggedIn = false;
        deleteLoginCache();
    }

    public void loadSelfInfo(Handler h){
        if(h == null)h = new Handler();
        client.myselfInfo(h);
    }

    /**
     * Returns false at once while the dialog is still showing; the caller must stop there, and
     * tapping the confirm button opens LoginActivity.
     */
    public boolean requireLogin(final Context context){
        if(isLoggedIn()){
            return true;
        } else {
            final MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
            builder.setMessage("为了给您提供更优质的服务,您必须先登录才能使用软件的全部功能.");
            builder.setTitle("提示");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            });
            builder.create().show();
            return false;
        }
    }

    /**
     * False means there is no network; the network screen is opened and the caller should stop.
     */
    public boolean checkNetwork(Context context){
        // Any network type other than NETWORK_NONE counts as connected.
        if(SystemStatus.getNetworkType(context) != SystemStatus.NETWORK_NONE){
            return true;
        }
        context.startActivity(new Intent(context, NetworkActivity.class));
        return false;
    }

    public boolean requireAuthentication(final Context context){
        // Only verify state 3 passes. States 0, 1 and 2 each get their own dialog; any other value
        // shows nothing but still returns false.
        if(userInfo.getVerifyState() == 3){
            return true;
        } else {
            final MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
            switch (userInfo.getVerifyState()){
                case 0:
                    builder.setMessage("您还没有提交认证资料,请先进行实名认证.");
                    builder.setTitle("提示");
                    builder.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            context.startActivity(new Intent(context, AutonymActivity.class));
                        }
                    });
                    builder.setNegativeButton("稍后认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
                case 1:
                    builder.setMessage("您上传的资料正在加班加点审核中,请您耐心等待.");
                    builder.setTitle("提示");
                    // State 1 offers a single button, and it opens the verification screen even
                    // though it is set as the negative button.
                    builder.setNegativeButton("去看看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            context.startActivity(new Intent(context, AutonymActivity.class));
                        }
                    });
                    builder.create().show();
                    break;
                case 2:
                    builder.setMessage("您上传的资料审核失败了,赶快去看看是什么原因吧.");
                    builder.setTitle("提示");
                    builder.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            context.startActivity(new Intent(context, AutonymActivity.class));
                        }
                    });
                    builder.setNegativeButton("不是现在", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
            }
            return false;
        }
    }

    public void setSilence(int silence){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("silence",silence);
        editor.commit();
    }

    public int getSilence(){
        // Defaults to 1 when setSilence has never been called.
        return getPrefs().getInt("silence",1);
    }

    /**
     * Serializes the whole Driver; any error is printed and swallowed, so callers cannot tell
     * whether the file was written.
     */
    private void saveLoginCache() {
        ObjectOutputStream oos = null;
        // When logged out the old file is deleted first, but the write below runs in both cases.
        if(!loggedIn)deleteLoginCache();
        try {
            oos = new ObjectOutputStream(new FileOutputStream(ApplicationEx.getAppContext().getFilesDir()+"/LOGIN_CACHE"));
            oos.writeObject(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean loadLoginCache() {
        boolean haveCache = false;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(ApplicationEx.getAppContext().getFilesDir()+"/LOGIN_CACHE"));
            // A file holding some other type throws ClassCastException, which the catch below
            // treats as no cache.
            Driver entity = (Driver) ois.readObject();
            if(entity != null){
                // Phone and ticket must both be non-null and non-empty; otherwise userInfo stays
                // unset and the fallback below applies.
                if((entity.getPhone() != null)&&(entity.getTicket() != null)
                        &&(!entity.getPhone().equals(""))&&(!entity.getTicket().equals(""))){
                    userInfo = entity;
                    haveCache = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, including a missing or unreadable file, so
            // userInfo is always non-null afterwards.
            if(userInfo == null)userInfo = new Driver();
            try {
                if(ois != null)ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return haveCache;
    }

    private void deleteLoginCache(){
        try {
            File file = new File(ApplicationEx.getAppContext().getFilesDir()+"/LOGIN_CACHE");
            // The return value of delete is ignored, so a missing file is not treated as an error.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
