/*
 * Shows the signed-in user's profile, reading every value from the user info held by
 * ApplicationEx's app manager. The values are read again on each resume, so changes made on the
 * verification and equity screens opened from here appear when the user comes back. Numeric state
 * codes are turned into fixed labels, and the logout row clears the session through the app
 * manager before opening MainActivity.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.R;

/**
 * 描述  个人中心
 */
public class PersonageActivity extends AppCompatActivity {

    private String className = getClass().getName();

    private TextView phoneText;
    private TextView concernText;
    private TextView finishText;
    private TextView gradeText;
    private TextView autonymText;
    private TextView equityText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personage);
        initToolbar();
        initViews();
        initClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume rather than only in onCreate, so the values are read again every time
        // the user returns from AutonymActivity or EquityActivity.
        refreshInfo();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_personage_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        phoneText = (TextView) findViewById(R.id.activity_personage_phone_text);
        concernText = (TextView) findViewById(R.id.activity_personage_concern_text);
        finishText = (TextView) findViewById(R.id.activity_personage_finish_text);
        gradeText = (TextView) findViewById(R.id.activity_personage_grade_text);
        autonymText = (TextView) findViewById(R.id.activity_personage_autonym_text);
        equityText = (TextView) findViewById(R.id.activity_personage_equity_text);
    }

    private void initClickListeners() {
        findViewById(R.id.activity_personage_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_personage_autonym).setOnClickListener(clickListener);
        findViewById(R.id.activity_personage_equity).setOnClickListener(clickListener);
        findViewById(R.id.activity_personage_logout).setOnClickListener(clickListener);
    }

    private void refreshInfo() {
        phoneText.setText(ApplicationEx.getAppManager().getUserInfo().getPhone());
        // The counts and grade are numbers, so they pass through String.valueOf. Passing an int
        // straight to setText would be read as a string resource id.
        concernText.setText(String.valueOf(ApplicationEx.getAppManager().getUserInfo().getSubmitCount()));
        finishText.setText(String.valueOf(ApplicationEx.getAppManager().getUserInfo().getFinishCount()));
        gradeText.setText(String.valueOf(ApplicationEx.getAppManager().getUserInfo().getGrade()));
        // Verification states 0 to 3 map to: not yet verified, under review, failed and complete.
        // Any other value leaves the label's previous text unchanged.
        switch (ApplicationEx.getAppManager().getUserInfo().getVerifyState()) {
            case 0:
                autonymText.setText("尚未认证");
                break;
            case 1:
                autonymText.setText("审核中");
                break;
            case 2:
                autonymText.setText("认证失败");
                break;
            case 3:
                autonymText.setText("认证完成");
                break;
        }
        // Protection states 0, 1 and -1 map to: not joined, joined and unknown. Other values leave
        // the text unchanged.
        switch (ApplicationEx.getAppManager().getUserInfo().getProtectState()) {
            case 0:
                equityText.setText("尚未加入");
                break;
            case 1:
                equityText.setText("已经加入");
                break;
            case -1:
                equityText.setText("状态未知");
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_personage_back:
                    finish();
                    break;
                case R.id.activity_personage_autonym: {
                    startActivity(new Intent(PersonageActivity.this, AutonymActivity.class));
                    break;
                }
                case R.id.activity_personage_equity: {
                    startActivity(new Intent(PersonageActivity.this, EquityActivity.class));
                    break;
                }
                case R.id.activity_personage_logout: {
                    // The session is cleared before MainActivity starts, so MainActivity reads the
                    // logged-out state.
                    ApplicationEx.getAppManager().logout();
                    startActivity(new Intent(PersonageActivity.this, MainActivity.class));
                    break;
                }
            }
        }
    };
}
