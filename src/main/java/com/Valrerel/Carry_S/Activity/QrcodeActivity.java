/*
 * Shows the signed-in user's name, avatar and a QR code made from BaseClient.LINK_ACTIVITY_REG
 * followed by the user's phone number. All three are read once in onCreate from
 * ApplicationEx.getAppManager().getUserInfo(). The back button finishes the activity, and the info
 * button opens FriendActivity.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrerel.Carry_S.Client.BaseClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Tools.QrcodeEncoder;
import com.Valrerel.Library.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class QrcodeActivity extends AppCompatActivity {
    private String tag = getClass().toString();

    private ImageView qrcodeView;               // 二维码
    private CircleImageView headerView;         // 头像
    private TextView nameView;                  // 姓名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        initToolbar();
        initViews();
        initListeners();
        loadQrcode();
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_qrcode_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews(){
        qrcodeView = (ImageView) findViewById(R.id.activity_qrcode_qrcode);
        headerView = (CircleImageView) findViewById(R.id.activity_qrcode_header);
        nameView = (TextView) findViewById(R.id.activity_qrcode_name);
    }

    private void initListeners(){
        findViewById(R.id.activity_qrcode_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_qrcode_info).setOnClickListener(clickListener);
    }

    /**
     * Assumes a logged-in user, since getUserInfo() is dereferenced without a null check.
     */
    private void loadQrcode(){
        // Users of type 3 are shown their verified name; every other type is shown their phone
        // number.
        nameView.setText(ApplicationEx.getAppManager().getUserInfo().getType() == 3 ?
                ApplicationEx.getAppManager().getUserInfo().getVerifyName() : ApplicationEx.getAppManager().getUserInfo().getPhone());
        // 设置头像
        if(ApplicationEx.getAppManager().getUserInfo().getHeadPicUrl() != null && ApplicationEx.getAppManager().getUserInfo().getHeadPicUrl().length() > 0) {
            DisplayImageOptions option = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.fragment_centre_header_normal)
                    .showImageOnFail(R.drawable.fragment_centre_header_normal)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(ApplicationEx.getAppManager().getUserInfo().getHeadPicUrl(), headerView, option);
        }else{
            headerView.setImageResource(R.drawable.fragment_centre_header_normal);
        }

        // 设置二维码
        String phone = ApplicationEx.getAppManager().getUserInfo().getPhone();
        // The bitmap is built synchronously on the calling thread, with 1000 passed as the size
        // argument.
        Bitmap qrcode = QrcodeEncoder.encode(BaseClient.LINK_ACTIVITY_REG + phone, 1000);
        qrcodeView.setImageBitmap(qrcode);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.activity_qrcode_back:
                    finish();
                    break;
                case R.id.activity_qrcode_info:
                    // The QR screen stays on the back stack, so returning from FriendActivity
                    // comes back here.
                    startActivity(new Intent(QrcodeActivity.this, FriendActivity.class));
                    break;
            }
        }
    };
}
