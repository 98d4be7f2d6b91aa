/*
 * Takes payment for one bill through either Alipay or WeChat Pay and returns the bill to the
 * caller when payment succeeds. The user picks a channel, which sets payType. pay() then asks
 * PayClient for the order data, and PayClient answers on resultHandler with what 0 (data ready) or
 * -1 (request failed). Alipay data is paid on a worker thread whose raw result comes back as what
 * 1. WeChat results arrive later as a local broadcast, which WxPayResultReceiver turns into what
 * 2. Every outcome is therefore decided in one place on the main thread.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.PayClient;
import com.Valrerel.Carry_S.Expand.GeneralProgressDialog;
import com.Valrerel.Carry_S.Expand.MessageDialog;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.model.BillItem;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 描述  支付
 */

public class PayActivity extends AppCompatActivity {

    private String className = getClass().getName();

    /**
     * The bill passed in under "entity". It supplies the title, amount and type, and it is
     * returned unchanged by finishWithResult.
     */
    private BillItem indent;
    private GeneralProgressDialog payLoadingDialog;
    private PayClient payClient = new PayClient();
    private WxPayResultReceiver wxResultReceiver;
    private IWXAPI wxApi;

    private TextView infoText;
    private TextView moneyText;
    private LinearLayout aliLayout;
    private LinearLayout wxLayout;
    private ImageView aliPic;
    private ImageView wxPic;
    private Button startButton;

    /**
     * Alipay is selected until the user taps the WeChat row. The two click cases below keep
     * payType and the two selection icons in step.
     */
    private int payType = PayClient.TYPE_PAY_ALI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // The receiver is registered first so that wxApi exists before any tap can reach pay(). It
        // stays registered until onDestroy.
        registerWxReceiver();
        loadIndent();
        initToolbar();
        initViews();
        initClickListeners();
        initLoadingDialog();
        showIndentInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed, so the screen only closes after the user confirms.
        // This dialog is the same one the toolbar back button shows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new MessageDialog.MessageDialogBuilder(this)
                    .setTitle("提示")
                    .setMessage("确认取消支付吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create()
                    .show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset make sure the receiver is unregistered at most once.
        if (wxResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wxResultReceiver);
            wxResultReceiver = null;
        }
    }

    private void loadIndent() {
        try {
            // The extras must exist and hold a BillItem under "entity". A value of the wrong type
            // is rethrown with a message naming the entity that is required.
            indent = (BillItem) this.getIntent().getExtras().getSerializable("entity");
        } catch (ClassCastException e) {
            throw new ClassCastException(this.toString()
                    + " must put entity on IndentEntity");
        }
    }

    private void registerWxReceiver() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        if (wxResultReceiver == null) {
            wxResultReceiver = new WxPayResultReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.Carry_S.ACTION_WXPAY_RESULT");
        // Registered with the app's local broadcasts, so no other app can send it a result.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxResultReceiver, filter);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_pay_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        infoText = (TextView) findViewById(R.id.activity_pay_info);
        moneyText = (TextView) findViewById(R.id.activity_pay_money);
        aliLayout = (LinearLayout) findViewById(R.id.activity_pay_ali);
        wxLayout = (LinearLayout) findViewById(R.id.activity_pay_wx);
        aliPic = (ImageView) findViewById(R.id.activity_pay_ali_pic);
        wxPic = (ImageView) findViewById(R.id.activity_pay_wx_pic);
        startButton = (Button) findViewById(R.id.activity_pay_start);
    }

    private void initClickListeners() {
        findViewById(R.id.activity_pay_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_pay_start).setOnClickListener(clickListener);
        findViewById(R.id.activity_pay_ali).setOnClickListener(clickListener);
        findViewById(R.id.activity_pay_wx).setOnClickListener(clickListener);
    }

    private void initLoadingDialog() {
        payLoadingDialog = new GeneralProgressDialog.ProgressDialogBuilder(this)
                .setMessage("正在处理中...")
                .create();
    }

    private void showIndentInfo() {
        infoText.setText(indent.getTitle());
        // Always shows two decimals. For example, an amount of 12.5 is displayed as "¥ 12.50".
        moneyText.setText("¥ " + String.format("%.2f", indent.getMoney()));
    }

    private void pay() {
        // WeChat pay needs an installed WeChat with a high enough API level
        if (payType == PayClient.TYPE_PAY_WX && wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            new MessageDialog.MessageDialogBuilder(this)
                    .setTitle("提示")
                    .setMessage("您没有安装微信或已安装的微信版本过低,请您选择其他的付款方式.")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {
            // The dialog cannot be cancelled and the button is disabled so that a second tap
            // cannot start another payment. Both are undone when resultHandler receives what 0 or
            // -1.
            payLoadingDialog.setCancelable(false);
            payLoadingDialog.show();
            startButton.setEnabled(false);
            // Only bill type 0 starts a payment request.
            switch (indent.getType()) {
                case 0: {
                    payClient.toPayMent(payType, resultHandler);
                    break;
                }
            }
        }
    }

    /**
     * Returns the same bill under "entity" with RESULT_OK. Every successful path, whether Alipay
     * or WeChat, ends here.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", indent);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_pay_back:
                    new MessageDialog.MessageDialogBuilder(PayActivity.this)
                            .setTitle("提示")
                            .setMessage("确认取消支付吗?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create()
                            .show();
                    break;
                case R.id.activity_pay_ali:
                    payType = PayClient.TYPE_PAY_ALI;
                    aliPic.setImageResource(R.drawable.activity_pay_select);
                    wxPic.setImageResource(R.drawable.activity_pay_unselect);
                    break;
                case R.id.activity_pay_wx:
                    payType = PayClient.TYPE_PAY_WX;
                    wxPic.setImageResource(R.drawable.activity_pay_select);
                    aliPic.setImageResource(R.drawable.activity_pay_unselect);
                    break;
                case R.id.activity_pay_start:
                    pay();
                    break;
                default:
                    break;
            }
        }
    };

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // arg1 carries the channel that was requested, and obj holds that channel's
                    // payload: an order string for Alipay, or a prepared PayReq for WeChat.
                    switch (msg.arg1) {
                        case PayClient.TYPE_PAY_ALI: {
                            final String orderInfo = (String) msg.obj;
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // PayTask.pay blocks until the Alipay flow ends, so it runs on
                                    // a new thread. Its raw result string is posted back as what 1
                                    // instead of being handled on that thread.
                                    PayTask alipay = new PayTask(PayActivity.this);
                                    String result = alipay.pay(orderInfo, true);
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    msg.obj = result;
                                    resultHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                            break;
                        }
                        case PayClient.TYPE_PAY_WX: {
                            // This only hands the request to WeChat. The outcome comes back
                            // separately through WxPayResultReceiver as what 2.
                            wxApi.sendReq((PayReq) msg.obj);
                            break;
                        }
                    }
                    // The dialog is dismissed and the button re-enabled as soon as the payment has
                    // been handed off, before any result is known.
                    payLoadingDialog.dismiss();
                    startButton.setEnabled(true);
                    break;
                }
                case 1: {
                    AlipayResult alipayResult = new AlipayResult((String) msg.obj);
                    // Statuses 9000 and 8000 both count as done and return the bill. 6001 leaves
                    // the screen as it is without a message, and 6002, 6004 and 4000 each show an
                    // error dialog. Any other status does nothing.
                    switch (alipayResult.getResultStatus()) {
                        case "9000":
                            finishWithResult();
                            break;
                        case "8000":
                            finishWithResult();
                            break;
                        case "6001":
                            break;
                        case "6002":
                            new MessageDialog.MessageDialogBuilder(PayActivity.this)
                                    .setTitle("提示")
                                    .setMessage("支付错误,请您稍后再试.")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                            break;
                        case "6004":
                            new MessageDialog.MessageDialogBuilder(PayActivity.this)
                                    .setTitle("提示")
                                    .setMessage("未知错误,请您稍后再试.")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                            break;
                        case "4000":
                            new MessageDialog.MessageDialogBuilder(PayActivity.this)
                                    .setTitle("提示")
                                    .setMessage("支付失败了,请您稍后再试.")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                            break;
                    }
                    break;
                }
                // The request to PayClient failed, so the dialog asks the user to check the
                // network and the Pay button works again.
                case -1: {
                    new MessageDialog.MessageDialogBuilder(PayActivity.this)
                            .setTitle("提示")
                            .setMessage("发起支付失败了,请检查网络后重试.")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create()
                            .show();
                    payLoadingDialog.dismiss();
                    startButton.setEnabled(true);
                    break;
                }
                case 2: {
                    PayResp resp = (PayResp) msg.obj;
                    // Only WeChat pay responses are handled. errCode 0 returns the bill, -2 shows
                    // a cancelled toast, -1 shows an error dialog, and other codes are ignored.
                    if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                        switch (resp.errCode) {
                            case 0:
                                finishWithResult();
                                break;
                            case -2:
                                Toast.makeText(PayActivity.this, "支付已经取消!", Toast.LENGTH_SHORT).show();
                                break;
                            case -1:
                                new MessageDialog.MessageDialogBuilder(PayActivity.this)
                                        .setTitle("提示")
                                        .setMessage("支付错误,请您稍后再试.")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();
                                break;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Rebuilds the PayResp from the broadcast extras and forwards it as what 2, so WeChat outcomes
     * are handled by the same switch as the others.
     */
    private class WxPayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PayResp resp = new PayResp(intent.getExtras());
            Message message = Message.obtain();
            message.what = 2;
            message.obj = resp;
            resultHandler.sendMessage(message);
        }
    }

    /**
     * Splits the raw Alipay string on ";" into parts of the form key={value}. If the raw string is
     * empty or null, every field stays null.
     */
    private class AlipayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public AlipayResult(String rawResult) {
            if (!TextUtils.isEmpty(rawResult)) {
                String[] resultParams = rawResult.split(";");
                for (String resultParam : resultParams) {
                    if (resultParam.startsWith("resultStatus")) {
                        resultStatus = parseField(resultParam, "resultStatus");
                    }
                    if (resultParam.startsWith("result")) {
                        result = parseField(resultParam, "result");
                    }
                    if (resultParam.startsWith("memo")) {
                        memo = parseField(resultParam, "memo");
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        /**
         * Takes the text after "key={" up to the last "}". For example, with "memo={ok}" the
         * prefix "memo={" starts at 0 and has length 6, and the last "}" is at 8, so substring(6,
         * 8) gives "ok".
         */
        private String parseField(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }
}
