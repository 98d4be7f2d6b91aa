/*
 * Shows the user's wallet balance and points, and links to the bill history, to withdrawal and to
 * a help panel that can be toggled. The recharge and bank card buttons only open a notice dialog.
 * On every onResume the fund account is requested from the client. updateBalance then writes the
 * figures already held in getUserInfo, and it writes them again when the reply reports code 0.
 * Returning from BillActivity or WithdrawActivity resumes this activity, so the figures refresh
 * then too.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.MessageDialog;
import com.Valrerel.Carry_S.R;

/**
 * 钱袋 BankActivity
 */
public class BankActivity extends AppCompatActivity {

    private String className = getClass().getName();
    /** 标签:帮助布局 */
    private LinearLayout helpLayout;
    /** 标签:钱袋金额 */
    private TextView moneyView;
    /** 标签:积分 */
    private TextView integralView;

    /**
     * 方法:活动创建
     * @param savedInstanceState (已保存实例状态)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        initToolbar();
        // updateBalance reads the fields set here; it first runs in onResume, which the lifecycle
        // calls after onCreate.
        initViews();
        bindListeners();
    }

    /** 方法:获得焦点 */
    @Override
    protected void onResume() {
        super.onResume();
        /* 加载资金积分账号的资金积分 */
        loadFundAccount();

        /* 更新余额 */
        updateBalance();
    }

    /** 方法:初始化工具条 */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_bank_toolbar);
        setSupportActionBar(toolbar);
    }

    /** 方法:初始化用户界面组件 */
    private void initViews() {
        moneyView = (TextView) findViewById(R.id.activity_bank_money);
        helpLayout = (LinearLayout) findViewById(R.id.activity_bank_help);
        integralView = (TextView) findViewById(R.id.activity_bank_integral_text);

    }

    /** 方法:绑定侦听器 */
    private void bindListeners() {
        findViewById(R.id.activity_bank_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_bank_info).setOnClickListener(clickListener);
        findViewById(R.id.activity_bank_ask).setOnClickListener(clickListener);
        findViewById(R.id.activity_bank_in).setOnClickListener(clickListener);
        findViewById(R.id.activity_bank_out).setOnClickListener(clickListener);
        findViewById(R.id.activity_bank_card).setOnClickListener(clickListener);
    }

    /**
     * 方法:加载资金积分账户
     */
    private void loadFundAccount() {
        // Built on the UI thread, so the reply is handled there and can update the text views.
        ApplicationEx.getAppManager().getClient().fundAccount(new Handler() {
            /** 处理信息 */
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any code other than 0 is ignored, and the figures already shown stay.
                switch (msg.what){
                    case 0:
                        updateBalance();
                        break;
                }
            }
        });
    }

    /** 方法:更新余额 */
    private void updateBalance() {
        // Two decimals, for example 12.5 shows "12.50". The format uses the default locale, so
        // some locales print a comma. getBalance must return a floating type and getIntegral an
        // integer type, or format throws.
        moneyView.setText(String.format("%.2f",ApplicationEx.getAppManager().getUserInfo().getBalance()));
        integralView.setText(String.format("%d",ApplicationEx.getAppManager().getUserInfo().getIntegral()));
    }

    /** 点击事件:绑定侦听器 */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_bank_back:
                    finish();
                    break;
                case R.id.activity_bank_info:
                    startActivity(new Intent(BankActivity.this,BillActivity.class));
                    break;
                case R.id.activity_bank_ask:
                    // Any state other than GONE, INVISIBLE included, hides the panel, and GONE
                    // shows it.
                    helpLayout.setVisibility(helpLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    break;
                case R.id.activity_bank_card:
                    // The bank card and recharge dialogs carry only a notice, and their single
                    // button dismisses them.
                    new MessageDialog.MessageDialogBuilder(BankActivity.this)
                        .setTitle("提示")
                        .setMessage("银行卡功能暂未开放,敬请期待!")
                        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create().show();
                    break;
                case R.id.activity_bank_in:
                    new MessageDialog.MessageDialogBuilder(BankActivity.this)
                            .setTitle("提示")
                            .setMessage("充值功能暂未开放,敬请期待!")
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create().show();
                    break;
                case R.id.activity_bank_out:
                    startActivity(new Intent(BankActivity.this,WithdrawActivity.class));
                    break;
                default:
                    break;
            }
        }
    };
}
