/*
 * Shows a settings screen with a notification checkbox and a button that clears the image cache.
 * On creation it applies the stored silence flag from UserController to the checkbox and to the
 * JPush silence window. It also adds up the ImageLoader disk cache and shows the total. Listeners
 * are attached only after that, so restoring the checkbox state does not write the preference
 * back. Toggling the box updates JPush and stores 0 or 1; clearing the cache empties the
 * ImageLoader disk cache and resets the label.
 */
package com.Valrerel.Carry_S.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.controller.UserController;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SetingActivity extends AppCompatActivity {

    private String className = getClass().getName();

    UserController settingsStore = UserController.getInstance();//偏好设置

    //控件
    private TextView cacheSizeText;//缓存的大小
    private CheckBox silenceCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting);

        initToolbar();
        initViews();
        // Must run after initViews, because silenceCheckBox is only found there. Attaching the
        // change listener afterwards also keeps the setChecked calls in initViews from firing it.
        bindListeners();
    }

    private void initViews() {
        cacheSizeText = (TextView) findViewById(R.id.activity_seting_clear_text);
        // If the size cannot be computed, the exception is printed and the label keeps its layout
        // text.
        try {
            cacheSizeText.setText(calculateCacheSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

        silenceCheckBox = (CheckBox)findViewById(R.id.activity_seting_silence);
        // Stored 0 means notifications off: the box is unchecked and JPush gets a silence window
        // from 0:00 to 23:59. Stored 1 means on: the box is checked and the window runs from 0:00
        // to 0:00. Any other value leaves the box at its layout state and JPush untouched.
        switch (settingsStore.getSilence()){
            case 0:
                silenceCheckBox.setChecked(false);
                JPushInterface.setSilenceTime(ApplicationEx.getAppContext(), 0, 0, 23, 59);
                break;
            case 1:
                silenceCheckBox.setChecked(true);
                JPushInterface.setSilenceTime(ApplicationEx.getAppContext(), 0, 0, 0, 0);
                break;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_seting_toolbar);
        setSupportActionBar(toolbar);
    }

    private void bindListeners() {
        findViewById(R.id.activity_seting_back).setOnClickListener(clickListener);
        silenceCheckBox.setOnCheckedChangeListener(silenceListener);
        findViewById(R.id.activity_seting_clear).setOnClickListener(clickListener);
    }

    private CompoundButton.OnCheckedChangeListener silenceListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Starts at 0, so a change event from any view other than the silence box stores 0.
            int silence = 0;

            switch (compoundButton.getId()){
                case R.id.activity_seting_silence:
                    if(isChecked){
                        //开启通知功能
                        JPushInterface.setSilenceTime(ApplicationEx.getAppContext(), 0, 0, 0, 0);
                        silence = 1;
                    }else {
                        //关闭通知功能
                        JPushInterface.setSilenceTime(ApplicationEx.getAppContext(), 0, 0, 23, 59);
                        silence = 0;
                    }
                    break;
            }
            //存储偏好设置
            settingsStore.setSilence(silence);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.activity_seting_back://返回
                    finish();
                    break;
                case R.id.activity_seting_clear://清空图片缓存
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.clearDiskCache();
                    // The label is reset directly instead of recomputing the directory size.
                    cacheSizeText.setText("0KB");
                    break;
            }
        }
    };

    //计算缓存的大小
    public String calculateCacheSize() throws Exception {
        // getDiskCache().getDirectory() yields the File whose contents are summed.
        long cacheSize = calculateFileSize(ImageLoader.getInstance().getDiskCache().getDirectory());
        return formatSize(cacheSize);
    }

    // 取得文件夹大小
    public long calculateFileSize(File dir) throws Exception {
        // Adds up file lengths depth-first through sub-directories. If listFiles returns null (not
        // a directory, or unreadable), the NullPointerException is caught here and the bytes
        // counted so far are returned, which is 0 in that case. A failing sub-directory likewise
        // contributes only what it had summed before failing.
        long size = 0;
        try {
            File flist[] = dir.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + calculateFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Divides by 1024 until the value would drop below 1 at the next unit, then truncates to an
     * int. Example: 1536 bytes is 1.5 KB and about 0.0015 MB, so the result is "1KB"; 5242880
     * bytes is 5 MB, so "5MB". Anything under 1024 bytes returns "0K".
     */
    public String formatSize(double size) {
        String suffix = null;
        double kb_size = size/1024;

        if(kb_size < 1){
            return "0K";
        }else {
            double mb_size = kb_size/1024;
            if(mb_size < 1){
                suffix = "KB";
                size = kb_size;
            }else{
                double gb_size = mb_size/1024;
                if(gb_size < 1){
                    suffix = "MB";
                    size = mb_size;
                }else{
                    double tb_size = gb_size/1024;
                    if(tb_size < 1){
                        suffix = "GB";
                        size = gb_size;
                    }else{
                        suffix="TB";
                        size = tb_size;
                    }
                }
            }
        }

        return (int)size + suffix;
    }

}
