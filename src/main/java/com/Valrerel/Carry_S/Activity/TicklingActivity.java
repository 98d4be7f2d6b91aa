/*
 * Collects feedback text and submits it through TalkingClient, showing a progress dialog while the
 * request runs. Submitting disables the button and shows the dialog. The Handler passed to submit
 * receives the outcome code, shows a toast and clears the input on success, and always closes the
 * dialog and re-enables the button. Between onStart and onStop an IntegralReceiver is registered
 * for the ACTION_INTEGRAL_SHOW broadcast, bound to the submit button and to a listener that opens
 * BankActivity.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.TalkingClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.GeneralProgressDialog;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Receiver.IntegralReceiver;

public class TicklingActivity extends AppCompatActivity {

    private String className =  getClass().getName();

    //对外通信客户端
    private TalkingClient talkingClient;

    //控件
    private EditText messageInput;//输入要提交的内容
    private Button submitButton;//提交按钮

    private GeneralProgressDialog loadingDialog;//等待对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickling);

        // initViews creates the dialog, the button reference and the client that bindListeners,
        // submitMessage and onDestroy rely on, so it runs first.
        initViews();

        initToolbar();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // A reply that comes later finds the dialog already closed.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //注册个人活动指示器
        registerIntegralReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();

        //卸载活动指示器广播
        unregisterIntegralReceiver();
    }

    private void initViews(){
        messageInput = (EditText)findViewById(R.id.activity_tackling_text);

        talkingClient = new TalkingClient();

        submitButton = (Button)findViewById(R.id.activity_tackling_submit);

        loadingDialog = new GeneralProgressDialog.ProgressDialogBuilder(this).setMessage("正在提交中").create();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_tickling_toolbar);
        setSupportActionBar(toolbar);
    }

    private void bindListeners() {
        findViewById(R.id.activity_tickling_back).setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_tickling_back://返回
                    finish();
                    break;
                case R.id.activity_tackling_submit://提交内容
                    submitMessage();
                    break;
            }
        }
    };

    /**
     * 提交要发送的消息
     */
    private void submitMessage(){
        String content = messageInput.getText().toString().trim();
        // The content is trimmed first, so input made only of spaces is rejected too.
        if(TextUtils.isEmpty(content)){
            Toast.makeText(TicklingActivity.this, "您发送的内容不能为空哟", Toast.LENGTH_SHORT).show();
        }else {
            //阻止重复提交
            submitButton.setEnabled(false);
            loadingDialog.show();
            // The Handler is created here on the UI thread during the click, so handleMessage runs
            // on that thread and may update the views and the dialog.
            talkingClient.submit(content, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // what 0 means success and -1 failure. Any other code only falls through to
                    // closing the dialog and re-enabling the button.
                    switch (msg.what) {
                        case 0://成功
                            Toast.makeText(ApplicationEx.getAppContext(),
                                    "消息提交成功", Toast.LENGTH_LONG).show();
                            messageInput.setText("");//清空输入框
                            break;
                        case -1://失败

                            Toast.makeText(ApplicationEx.getAppContext(),
                                    "消息提交失败，请您稍后重试", Toast.LENGTH_LONG).show();
                            break;
                    }

                    //释放按钮
                    loadingDialog.dismiss();
                    submitButton.setEnabled(true);
                }
            });
        }
    }

    /*****************************************************************************************************
     * 个人活动指示器（绑定到提交按钮）
     */

    private IntegralReceiver integralReceiver;
    /**
     * 注册广播
     */
    public void registerIntegralReceiver() {
        // The receiver gets the submit button and a click listener. Only a click on the view
        // general_popupwindow_obtainintegral_details is handled, and it opens BankActivity.
        integralReceiver = new IntegralReceiver(this, submitButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.general_popupwindow_obtainintegral_details:
                        //我的钱包
                        startActivity(new Intent(TicklingActivity.this, BankActivity.class));
                        break;
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.Valrerel.Carry_S.ACTION_INTEGRAL_SHOW");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered at runtime, so the broadcast is received only while the activity is between
        // onStart and onStop.
        registerReceiver(integralReceiver, filter);
    }

    /**
     * 解注册该广播
     */
    public void unregisterIntegralReceiver(){
        // Must pair with registerIntegralReceiver; the platform throws IllegalArgumentException
        // when unregistering a receiver that is not registered.
        unregisterReceiver(integralReceiver);
    }
}
