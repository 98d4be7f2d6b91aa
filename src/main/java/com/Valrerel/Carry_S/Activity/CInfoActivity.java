/*
 * Shows one waybill (an Order passed in by the caller) and offers the single action that fits its
 * state and the launch mode. onCreate reads the extras, binds the views, fills them through the
 * geocode and type DAOs, and then builds a shared progress dialog. One click listener routes every
 * tap. The waybill state drives both the button label in refreshViews and the action in the
 * listener, so the two switches must be changed together. Finishing a waybill goes through
 * WaybillClient with a Handler callback; sub-screens that return under request codes 106 and 107
 * close this screen with RESULT_OK.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.WaybillClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.GeneralProgressDialog;
import com.Valrerel.Carry_S.Expand.MessageDialog;
import com.Valrerel.Carry_S.Expand.ObtainIntegralPopupWindow;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.dao.CargoTypeDao;
import com.Valrerel.Carry_S.dao.GeocodeDao;
import com.Valrerel.Carry_S.dao.LengthTypeDao;
import com.Valrerel.Carry_S.dao.VehicleTypeDao;
import com.Valrerel.Carry_S.model.Order;

/**
 * 运单详情
 */
public class CInfoActivity extends AppCompatActivity {
    private String className = getClass().getName();

    /**
     * Used only to send the finish request from the confirmation dialog.
     */
    private WaybillClient waybillClient = new WaybillClient();// 运单请求类

    /**
     * Created last in onCreate and only used after a click: shown once the finish request is sent,
     * and dismissed by the handler whatever code comes back.
     */
    private GeneralProgressDialog progressDialog;// 共用的不确定进度条

    /* ----- 组件对象 ----- */
    private TextView uinfoText;// 用户信息
    private TextView codeText;// 运单编号
    private TextView bcityText;// 起始市区
    private TextView baddrText;// 起始地点
    private TextView ecityText;// 目的市区
    private TextView eaddrText;// 目的地点
    private TextView mapText;// 起始地路线图
    private TextView contactText;// 联系人
    private TextView loadtimeText;// 装运时间
    private TextView ctypeText;// 货物类型
    private TextView ccountText;// 货物重量
    private TextView moneyText;// 运费
    private TextView remarkText;// 备注信息

    private TextView vtypeText;// 所需车型
    private TextView vlengthText;// 所需车长
    private Button complainButton;// 投诉按钮
    private LinearLayout buttonLayout;// 按钮布局
    private Button callButton;// 拨打按钮
    private View lineView;// 按钮分割块
    private Button operationButton;// 操作按钮

    /* ----- 本界面对象 ----- */
    private Order waybillEntity;// 运单实体类
    /**
     * Launch mode from the "type" extra, 0 when absent. It is only read for state 0, where 10, 11
     * and 1 choose the button label; any other value leaves those views as the layout declares
     * them.
     */
    private int mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinfo);

        // loadExtras must run before refreshViews, which dereferences waybillEntity. bindViews
        // must run before it too, or the text fields are still null.
        loadExtras();
        initToolbar();
        bindViews();
        bindClickListeners();
        refreshViews();
        createProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 107 (the bank screen opened from the points popup) closes this screen whatever
        // the result code, so leaving that screen with back also ends here. Results for 105
        // (complaint) are not handled.
        if (requestCode == 107) {
            setResult(RESULT_OK);
            finish();
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only RESULT_OK closes; a cancelled vehicle selection leaves this screen open.
                case 106:// 选择车辆成功,关闭界面
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /* ----- 私有化方法 ----- */
    /* 加载extra */
    private void loadExtras() {
        // The caller must put an Order under "entity". Only a wrong type is rethrown with a
        // message. The lists send no "type" for states other than 0, 4 and 6: mode is then 0.
        try {
            // If the intent has no extras at all, getExtras returns null and the resulting
            // NullPointerException is not caught here.
            waybillEntity = (Order) getIntent().getExtras().getSerializable("entity");
            mode = getIntent().getIntExtra("type", 0);
        } catch (ClassCastException e) {
            throw new ClassCastException(this.toString() + " must put entity on WaybillEntity");
        }
    }

    /* 初始化头部toolbar */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.activity_cinfo_toolbar);
        setSupportActionBar(toolbar);
    }

    /* 绑定View */
    private void bindViews() {
        this.uinfoText = findViewById(R.id.activity_cinfo_uinfo);
        this.codeText = findViewById(R.id.activity_cinfo_code_text);
        this.bcityText = findViewById(R.id.activity_cinfo_bcity_text);
        this.baddrText = findViewById(R.id.activity_cinfo_baddr_text);
        this.ecityText = findViewById(R.id.activity_cinfo_ecity_text);
        this.eaddrText = findViewById(R.id.activity_cinfo_eaddr_text);
        this.mapText = findViewById(R.id.activity_cinfo_map_text);
        this.contactText = findViewById(R.id.activity_cinfo_contact_text);
        this.loadtimeText = findViewById(R.id.activity_cinfo_loadtime_text);
        this.ctypeText = findViewById(R.id.activity_cinfo_ctype_text);
        this.ccountText = findViewById(R.id.activity_cinfo_ccount_text);
        this.moneyText = findViewById(R.id.activity_cinfo_money_text);
        this.remarkText = findViewById(R.id.activity_cinfo_remark_text);
        this.vtypeText = findViewById(R.id.activity_cinfo_vtype_text);
        this.vlengthText = findViewById(R.id.activity_cinfo_vlength_text);
        this.complainButton = findViewById(R.id.activity_cinfo_complain);
        this.buttonLayout = findViewById(R.id.activity_cinfo_button);
        this.callButton = findViewById(R.id.activity_cinfo_call);
        this.lineView = findViewById(R.id.activity_cinfo_line);
        this.operationButton = findViewById(R.id.activity_cinfo_operation);
    }

    /* 绑定临时监听事件 */
    private void bindClickListeners() {
        findViewById(R.id.activity_cinfo_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_cinfo_uinfo).setOnClickListener(clickListener);
        findViewById(R.id.activity_cinfo_complain).setOnClickListener(clickListener);
        findViewById(R.id.activity_cinfo_map).setOnClickListener(clickListener);
        findViewById(R.id.activity_cinfo_call).setOnClickListener(clickListener);
        findViewById(R.id.activity_cinfo_operation).setOnClickListener(clickListener);
    }

    /* 填充View属性 */
    private void refreshViews() {
        codeText.setText(waybillEntity.getCode());
        // Shows the region name looked up from the begin code, then the begin point's own name,
        // joined as "region - name"; the end line below is built the same way.
        bcityText.setText(GeocodeDao.getInstance().getGeocodeByRegion(waybillEntity.getBegin().getCode(), 0).getName() + " - " + waybillEntity.getBegin().getName());
        baddrText.setText(waybillEntity.getBegin().getAddr());
        ecityText.setText(GeocodeDao.getInstance().getGeocodeByRegion(waybillEntity.getEnd().getCode(), 0).getName() + " - " + waybillEntity.getEnd().getName());
        eaddrText.setText(waybillEntity.getEnd().getAddr());
        contactText.setText(waybillEntity.getContact());
        loadtimeText.setText(waybillEntity.getDate().getText());
        ctypeText.setText(CargoTypeDao.getInstance().getCargoType(waybillEntity.getCtype()).getName());
        // cmode 0 means tons and any other value means cubic metres, e.g. count 12 with cmode 1
        // shows "12 方".
        ccountText.setText(waybillEntity.getCount() + (waybillEntity.getCmode() == 0 ? " 吨" : " 方"));
        // A money value of 0 shows the negotiable label instead of a price, e.g. 800 shows "800元".
        moneyText.setText(waybillEntity.getMoney() == 0 ? "面议" : waybillEntity.getMoney() + "元");
        // A remark that is null, empty or only whitespace is replaced by the no-remark
        // placeholder.
        remarkText.setText((waybillEntity.getRemark() == null) || waybillEntity.getRemark().trim().equals("") ? "无备注信息" : waybillEntity.getRemark());
        vtypeText.setText(VehicleTypeDao.getInstance().getVehicleType(waybillEntity.getVtype()).getName());
        vlengthText.setText(LengthTypeDao.getInstance().getLengthType(waybillEntity.getVlength()).getName());

        // Only the user info, call button, divider and operation button are toggled here. States
        // without a case keep the visibility set in the layout, and complainButton and
        // buttonLayout are never changed.
        switch (waybillEntity.getState()) {
            case 0:
                // Mode 10 shows the owner's info and the call button; modes 11 and 1 hide them.
                if (mode == 10) {
                    uinfoText.setVisibility(View.VISIBLE);
                    callButton.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    operationButton.setVisibility(View.VISIBLE);
                    operationButton.setText("抢单");
                } else if (mode == 11) {
                    uinfoText.setVisibility(View.GONE);
                    callButton.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                    operationButton.setVisibility(View.VISIBLE);
                    operationButton.setText("推送运单");
                } else if (mode == 1) {
                    uinfoText.setVisibility(View.GONE);
                    callButton.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                    operationButton.setVisibility(View.VISIBLE);
                    operationButton.setText("选择车辆");
                }
                break;
            case 4:
                uinfoText.setVisibility(View.VISIBLE);
                callButton.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                operationButton.setVisibility(View.VISIBLE);
                operationButton.setText("完成运单");
                break;

            // State 6 is displayed exactly like 4, and the listener handles both with the same
            // finish flow.
            case 6:
                uinfoText.setVisibility(View.VISIBLE);
                callButton.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                operationButton.setVisibility(View.VISIBLE);
                operationButton.setText("完成运单");
                break;
            case 7:
                uinfoText.setVisibility(View.VISIBLE);
                callButton.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                operationButton.setVisibility(View.VISIBLE);
                operationButton.setText("互相评价");
                break;
            // The button stays visible with a cancelled label; tapping it only shows a toast.
            case 8:
                uinfoText.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                operationButton.setVisibility(View.VISIBLE);
                operationButton.setText("已被取消");
                break;
        }
    }

    /* 创建共用不确定进度条 */
    private void createProgressDialog() {
        progressDialog = new GeneralProgressDialog.ProgressDialogBuilder(this)
                .setMessage("正在处理中...")
                .create();
    }


    /* ----- 临时监听事件 ----- */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_cinfo_back:// 返回按钮
                    finish();
                    break;
                case R.id.activity_cinfo_uinfo:// 用户资料
                    Intent intent_u = new Intent();
                    Bundle bundle_u = new Bundle();
                    // The owner object, not the whole waybill, goes to the profile screen under
                    // "entity".
                    bundle_u.putSerializable("entity", waybillEntity.getOwner());
                    intent_u.putExtras(bundle_u);
                    intent_u.setClass(CInfoActivity.this, UInfoActivity.class);
                    startActivity(intent_u);
                    break;
                case R.id.activity_cinfo_map:// 查看运送路线
                    Intent intent_m = new Intent();
                    Bundle bundle_m = new Bundle();
                    bundle_m.putSerializable("entity", waybillEntity);
                    intent_m.putExtras(bundle_m);
                    intent_m.setClass(CInfoActivity.this, JourneyActivity.class);
                    startActivity(intent_m);
                    break;
                case R.id.activity_cinfo_complain:// 发起投诉
                    // Complaint, call and operation go ahead only when requireLogin returns true;
                    // the profile and route entries do not check login.
                    if (ApplicationEx.getAppManager().requireLogin(CInfoActivity.this)) {
                        Intent intent_c = new Intent();
                        Bundle bundle_c = new Bundle();
                        bundle_c.putSerializable("uentity", waybillEntity.getOwner());
                        bundle_c.putSerializable("wentity", waybillEntity);
                        intent_c.putExtras(bundle_c);
                        intent_c.setClass(CInfoActivity.this, ComplainActivity.class);
                        startActivityForResult(intent_c, 105);
                    }
                    break;
                case R.id.activity_cinfo_call:// 拨打电话
                    if (ApplicationEx.getAppManager().requireLogin(CInfoActivity.this)) {
                        // ACTION_DIAL opens the dialer with the owner's number filled in but does
                        // not place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + waybillEntity.getOwner().getPhone()));
                        startActivity(intent);
                    }
                    break;
                case R.id.activity_cinfo_operation:// 操作按钮
                    if (ApplicationEx.getAppManager().requireLogin(CInfoActivity.this)) {
                        // Mirrors the label switch in refreshViews. State 0 opens vehicle
                        // selection whatever the mode. State 7 opens evaluation without waiting
                        // for a result, and states without a case do nothing.
                        switch (waybillEntity.getState()) {
                            case 7:// 待评价,进入直接评价界面
                                Intent intent_f = new Intent();
                                Bundle bundle_f = new Bundle();
                                bundle_f.putSerializable("entity", waybillEntity);
                                intent_f.putExtras(bundle_f);
                                intent_f.setClass(CInfoActivity.this, EvaluateActivity.class);
                                startActivity(intent_f);
                                break;
                            case 0:// 待接单 选择车辆
                                Intent intent_r = new Intent();
                                Bundle bundle_r = new Bundle();
                                bundle_r.putSerializable("entity", waybillEntity);
                                intent_r.putExtras(bundle_r);
                                intent_r.setClass(CInfoActivity.this, OSelectActivity.class);
                                // Request 106 lets onActivityResult close this screen once a
                                // vehicle is chosen.
                                startActivityForResult(intent_r, 106);
                                break;
                            case 6:
                            case 4:// 已接单 尝试完成运单
                                new MessageDialog.MessageDialogBuilder(CInfoActivity.this)
                                        .setTitle("提示")
                                        .setMessage("请确认货物已经送达后,再完成运单.确认结束吗?\n(结束之后将不能查看车辆位置)")
                                        .setPositiveButton("继续结束", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // The confirmation is closed before the request
                                                // starts, so only the progress dialog is shown while
                                                // waiting.
                                                dialogInterface.dismiss();
                                                waybillClient.finish(waybillEntity, new Handler() {
                                                    @Override
                                                    public void handleMessage(Message msg) {
                                                        super.handleMessage(msg);
                                                        switch (msg.what) {
                                                            // Codes: 0 means done, STATE_FINISH_ERROR means the server state
                                                            // has already changed, and -1 means the request
                                                            // failed. Any other code only dismisses the progress
                                                            // dialog.
                                                            case 0:// 完成运单成功
                                                                Toast.makeText(ApplicationEx.getAppContext(), "运单已经成功结束,感谢您的使用!.", Toast.LENGTH_SHORT).show();
                                                                // Updates the local copy to state 7, so while the
                                                                // points popup keeps this screen open, a tap on the
                                                                // operation button goes to evaluation. refreshViews
                                                                // is not run again, so the label is unchanged.
                                                                waybillEntity.setState(7);
                                                                // arg1 carries the points earned by finishing; 0
                                                                // means there is nothing to show.
                                                                int integral = msg.arg1;
                                                                View.OnClickListener listener = new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        switch (view.getId()) {
                                                                            // The details entry opens the bank screen under 107,
                                                                            // whose return closes this screen; any other view in
                                                                            // the popup closes it at once with RESULT_OK.
                                                                            case R.id.general_popupwindow_obtainintegral_details:
                                                                                startActivityForResult(new Intent(CInfoActivity.this, BankActivity.class), 107);
                                                                                break;
                                                                            default:// 关闭界面
                                                                                setResult(RESULT_OK);
                                                                                finish();
                                                                                break;
                                                                        }
                                                                    }
                                                                };
                                                                // With no points the screen closes right away.
                                                                // Otherwise the popup is anchored on uinfoText, and
                                                                // closing is left to the popup's listener.
                                                                if (integral == 0) {
                                                                    setResult(RESULT_OK);
                                                                    finish();
                                                                } else {
                                                                    ObtainIntegralPopupWindow.show(CInfoActivity.this, uinfoText, integral, listener);
                                                                }
                                                                break;
                                                            // The server reports a state change, so the screen
                                                            // closes with RESULT_OK and the caller can reload.
                                                            case WaybillClient.STATE_FINISH_ERROR:// 运单状态已更新
                                                                Toast.makeText(ApplicationEx.getAppContext(), "运单状态已经更新,请刷新后重试.", Toast.LENGTH_SHORT).show();
                                                                setResult(RESULT_OK);
                                                                finish();
                                                                break;
                                                            case -1:// 发起失败
                                                                Toast.makeText(ApplicationEx.getAppContext(), "发起失败.请稍后重试.", Toast.LENGTH_SHORT).show();
                                                                break;
                                                        }
                                                        // Runs for every code, including after finish() was
                                                        // called above.
                                                        progressDialog.dismiss();
                                                    }
                                                });
                                                // Shown after finish() returns; the handler above is
                                                // what dismisses it.
                                                progressDialog.show();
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
                            case 8:
                                // A cancelled waybill allows no action beyond this toast.
                                Toast.makeText(CInfoActivity.this, "该运单已取消,禁止操作.", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    break;
            }
        }
    };
}
