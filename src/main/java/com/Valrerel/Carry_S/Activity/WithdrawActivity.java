/*
 * Shows the account balance and submits a withdrawal request. The user cannot type into the amount
 * field: code fills it with the balance formatted to two decimals, or clears it. amountWatcher
 * shows the clear icon for any text and enables submit only for a positive amount. Submitting
 * disables the button, shows a non-cancelable progress dialog and calls UserClient.withdraw. Its
 * handler reports success, failure or insufficient balance and then closes the dialog.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.MessageDialog;
import com.Valrerel.Carry_S.R;

import java.util.Locale;

public class WithdrawActivity extends AppCompatActivity {
    // 网络请求模型
    private UserClient userClient = ApplicationEx.getAppManager().getClient();
    // 界面变量
    private EditText amountEdit;
    private Button submitButton;
    private ImageView clearButton;
    /**
     * showBalance writes the same formatted balance into both balanceText and amountEdit.
     */
    private TextView balanceText, withdrawAllText;
    // 提示对话框
    private MessageDialog dialog;
    // 获取本类名称
    private String className = this.getClass().getName();
    // 按钮事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the amount field only shows a notice, because the field takes no keyboard
            // input.
            switch(v.getId()) {
                case R.id.activity_withdraw_back:   // 返回
                    // 返回
                    finish();
                    break;

                case R.id.activity_withdraw_ccount_text:    // 提现金额
                    // 提现金额
                    Toast.makeText(WithdrawActivity.this, "目前暂不支持更改提现金额.", Toast.LENGTH_SHORT).show();
                    break;

                // Emptying the field fires amountWatcher, which hides the clear icon and disables
                // submit.
                case R.id.activity_withdraw_delete: // 清空文本
                    // 金额清空
                    amountEdit.setText("");
                    break;

                case R.id.activity_withdraw_withdraw:   // 全部提现
                    // 改变为余额全部值
                    amountEdit.setText(String.format(Locale.US, "%.2f", ApplicationEx.getAppManager().getUserInfo().getBalance()));
                    break;

                // Submit is normally enabled only for a positive amount, and the zero check
                // repeats that rule at click time; "0.00" parses to 0 and shows the notice instead
                // of sending a request.
                case R.id.activity_withdraw_submit: // 申请提现
                    // 判断可提现金额是否为零
                    if(Double.valueOf(amountEdit.getText().toString()) == 0)
                        Toast.makeText(WithdrawActivity.this, "对不起,您目前没有可用于提现的金额.", Toast.LENGTH_SHORT).show();
                    else {
                        // 关闭按钮
                        submitButton.setEnabled(false);
                        // 弹出提现提示框
                        dialog.show();
                        // 提现
                        userClient.withdraw(new Handler() {
                            // withdraw is given only this handler, not the text of amountEdit.
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // The progress dialog is dismissed after the switch, for every
                                // code, including codes not listed.
                                switch (msg.what) {
                                    // showBalance reads the balance held by the app manager again;
                                    // setting that text fires amountWatcher, which enables submit
                                    // again if the value is above zero.
                                    case 0: // 提现成功
                                        // 弹出窗口提示
                                        new MessageDialog.MessageDialogBuilder(WithdrawActivity.this)
                                                .setTitle("提示")
                                                .setMessage("申请提现成功!请等候平台处理.")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                                        // 刷新余额
                                        showBalance();
                                        break;

                                    // On failure, submit is enabled again so the user can retry.
                                    case -1:    // 提现失败
                                        // 开启按钮
                                        submitButton.setEnabled(true);
                                        Toast.makeText(ApplicationEx.getAppContext(), "提现失败,请稍后重试", Toast.LENGTH_SHORT).show();
                                        break;

                                    // On insufficient balance, submit stays disabled until the
                                    // field text next changes and amountWatcher checks it again.
                                    case UserClient.STATE_WITHDRAW_NOMONEY: // (自定义)余额不足
                                        // 关闭按钮
                                        submitButton.setEnabled(false);
                                        Toast.makeText(ApplicationEx.getAppContext(), "账户余额不足,发起提现失败.", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                                // 关闭处理中对话框
                                dialog.dismiss();
                            }
                        });
                    }
                    break;
            }
        }
    };
    // 输入框文本监听
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text shows the clear button and enables submit only when it parses above
            // zero. Empty text hides the clear button and disables submit.
            if(s.length() > 0) {
                // For example, showBalance writing "0.00" shows the clear icon but leaves submit
                // disabled, while "25.00" enables it. Non-numeric text would make Double.valueOf
                // throw, and the null key listener keeps such text out.
                clearButton.setVisibility(View.VISIBLE);
                // 判断是否有效金额
                if(Double.valueOf(s.toString()) > 0)
                    submitButton.setEnabled(true);
                else
                    submitButton.setEnabled(false);
            }
            else {
                clearButton.setVisibility(View.GONE);
                submitButton.setEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views are found first, and listeners are bound before showBalance, so
        // its setText runs amountWatcher and sets the starting submit state.
        setContentView(R.layout.activity_withdraw);
        // 界面初始化
        initToolbar();
        initViews();
        // 绑定控件监听
        bindListeners();
        // 显示余额
        showBalance();
        // 初始化对话框
        initDialog();
    }

    /**
     *  初始化
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_withdraw_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        // 初始化视图
        amountEdit = (EditText) findViewById(R.id.activity_withdraw_ccount_text);
        // A null key listener blocks keyboard input, so the text changes only through setText
        // calls in this class.
        amountEdit.setKeyListener(null);
        clearButton = (ImageView) findViewById(R.id.activity_withdraw_delete);
        balanceText = (TextView) findViewById(R.id.activity_withdraw_moneysign);
        withdrawAllText = (TextView) findViewById(R.id.activity_withdraw_withdraw);
        submitButton = (Button) findViewById(R.id.activity_withdraw_submit);
    }

    private void bindListeners() {
        // 初始化监听
        findViewById(R.id.activity_withdraw_back).setOnClickListener(clickListener);
        amountEdit.addTextChangedListener(amountWatcher);
        // The field still accepts clicks, which reach the notice case in clickListener.
        amountEdit.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        withdrawAllText.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    // 显示余额
    private void showBalance() {
        // 初始化余额
        String amount = String.format(Locale.US, "%.2f", ApplicationEx.getAppManager().getUserInfo().getBalance());
        // Fires amountWatcher, which updates the clear icon and the submit state for the new
        // value.
        amountEdit.setText(amount);
        balanceText.setText(amount);
    }

    // 初始化对话框
    private void initDialog() {
        // 初始化弹出提示框
        dialog = new MessageDialog.MessageDialogBuilder(this)
                .setTitle("提示")
                .setMessage("正在处理中...")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // The back key cannot close the progress dialog; it closes through its own button or
        // through the dismiss in the withdraw handler.
        dialog.setCancelable(false);
    }
}
