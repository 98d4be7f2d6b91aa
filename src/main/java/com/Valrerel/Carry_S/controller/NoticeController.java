/*
 * Shows a one-line notice bar whose text comes from the server or from the last notice saved in
 * this controller's preferences. The "read" flag decides visibility: a new notice sets it false
 * and shows the bar, while tapping the bar or its close view sets it true. The constructor sends
 * the request with the stored "update" value and then binds the clicks.
 */
package com.Valrerel.Carry_S.controller;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_S.Client.AdClient;
import com.Valrerel.Carry_S.model.Banner;
import com.alibaba.fastjson.JSONObject;

/**
 * 这个类控制公告栏
 */

public class NoticeController extends PrefController implements View.OnClickListener {
    private String className = this.getClass().getName();
    private AdClient adClient=new AdClient();

    private LinearLayout container;
    private TextView contentText;
    private View closeView;
    /**
     * Created by fetchNotice before any reply arrives, so the handler can fill it in.
     */
    private Banner notice;
    private OnNoticeClickListener noticeClickListener;

    public NoticeController(LinearLayout ll, TextView contentTv, View cv) {
        this.container = ll;
        this.contentText = contentTv;
        this.closeView = cv;
        fetchNotice();
        bindClicks();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == container.getId()) {
            // setOnNoticeClickListener must be called first, because the field is used directly.
            noticeClickListener.onNoticeClicked(notice);
            SharedPreferences.Editor editor=getPrefs().edit();
            editor.putBoolean("read",true);
            editor.commit();
            // The notice was marked read just above, so this call leaves the bar as it is.
            refreshNotice();
        } else if (v.getId() == closeView.getId()) {
            // INVISIBLE hides the bar but keeps its layout space.
            container.setVisibility(View.INVISIBLE);
            SharedPreferences.Editor editor=getPrefs().edit();
            editor.putBoolean("read",true);
            editor.commit();
            refreshNotice();
        }
    }

    @Override
    public String getPrefName() {
        return "NoticeController";
    }

    /**
     * 读入公告。
     */
    private void fetchNotice() {
        if (notice == null) {
            notice = new Banner();
        }
        adClient.notice(getPrefs().getLong("update",0),noticeHandler);
    }
    Handler noticeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    notice.setType(((JSONObject)msg.obj).getInteger("type"));
                    // The server's "content" value is kept as the notice title.
                    notice.setTitle(((JSONObject)msg.obj).getString("content"));
                    notice.setUrl(((JSONObject)msg.obj).getString("url"));
                    SharedPreferences.Editor editor=getPrefs().edit();
                    editor.putInt("type",notice.getType());
                    editor.putString("content",notice.getTitle());
                    editor.putString("url",notice.getUrl());
                    editor.putLong("update",((JSONObject)msg.obj).getLong("update"));
                    // Each new notice starts unread, so refreshNotice will show it.
                    editor.putBoolean("read",false);
                    editor.commit();
                    refreshNotice();
                    break;
                case -1:
                    // With no fresh notice, a saved notice is shown only if it is still unread.
                    // The default of true means nothing is shown when no notice was ever saved.
                    if(!getPrefs().getBoolean("read",true)){
                        notice.setType(getPrefs().getInt("type",0));
                        notice.setTitle(getPrefs().getString("content",""));
                        notice.setUrl(getPrefs().getString("url",""));
                        refreshNotice();
                    }
                    break;
            }
        }
    };

    /**
     * 给较为简单的控件设置监听器
     */
    private void bindClicks() {
        container.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * 检查并设置公告。
     */
    private void refreshNotice() {
        // This method only ever makes the bar visible; hiding is done by the close click.
        if (!getPrefs().getBoolean("read",false)) {
            contentText.setText(notice.getTitle());
            container.setVisibility(View.VISIBLE);
        }
    }

    public void setOnNoticeClickListener(OnNoticeClickListener listener){
        this.noticeClickListener=listener;
    }

    public static interface OnNoticeClickListener {
        public abstract void onNoticeClicked(Banner notice);
    }
}
