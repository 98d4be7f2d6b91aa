/*
 * Shows one published vehicle schedule and lets the viewer act on it. onCreate reads the schedule,
 * a waybill and a mode from the intent, binds and fills the views, marks the schedule read and
 * prepares a progress dialog. The mode decides both the layout and the operation button. Mode 0
 * shows the route and opens WSelectActivity to pick a waybill to push. Mode 1 hides the route and
 * asks WaybillClient to assign this vehicle to the passed waybill. Calling and the operation are
 * gated on authentication and then login, while complaining is gated on login only.
 */
package com.Valrerel.Carry_S.Activity;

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
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.dao.LengthTypeDao;
import com.Valrerel.Carry_S.dao.OwnerDao;
import com.Valrerel.Carry_S.dao.VehicleTypeDao;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.VehicleSchedule;

public class VInfoActivity extends AppCompatActivity {

    //region <Field>

    private String className = getClass().getName();
    /**
     * The schedule being shown; it is also handed on to UInfoActivity and ComplainActivity.
     */
    private VehicleSchedule ownerEntity;
    /**
     * Passed to ComplainActivity in any mode and to selectDriver in mode 1; its state is set to 4
     * locally once the server accepts the selection.
     */
    private Order waybillEntity;
    // 0: push a waybill to this vehicle, 1: choose this vehicle for the waybill
    private int mode;

    /**
     * Each activity instance holds its own client, used only by the mode 1 selection.
     */
    private WaybillClient waybillClient = new WaybillClient();

    private GeneralProgressDialog loadingDialog;

    private LinearLayout whereLayout;
    private View lineView;
    private TextView beginText;
    private TextView beginAddrText;
    private TextView endText;

    private TextView nameText;
    private TextView licenceText;
    private TextView typeText;
    private TextView lengthText;
    private TextView weightText;

    private TextView remarkText;

    private TextView complainText;

    private LinearLayout buttonLayout;
    private Button callButton;
    private Button operationButton;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vinfo);

        // readArguments must run first and initViews must precede showDetails, which writes into
        // those views; the dialog is built last because only a click uses it.
        readArguments();
        initToolbar();
        bindListeners();

        initViews();
        showDetails();
        createLoadingDialog();
    }

    //region <Initialization>

    private void readArguments(){
        try {
            ownerEntity = (VehicleSchedule) getIntent().getExtras().getSerializable("entity");
            waybillEntity = (Order) getIntent().getExtras().getSerializable("wentity");
            // The "type" extra is unboxed into mode; a value other than 0 or 1 leaves the route
            // layout as inflated and the button text unset.
            mode = (Integer) getIntent().getExtras().getSerializable("type");
        }catch (ClassCastException e){
            // Rethrown with this activity's name so an extra of the wrong type fails at creation.
            throw new ClassCastException(this.toString() + " must put entity on OwnerEntity");
        }
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_vinfo_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews(){
        whereLayout = (LinearLayout) findViewById(R.id.activity_vinfo_where);
        lineView = findViewById(R.id.activity_vinfo_line);
        beginText = (TextView) findViewById(R.id.activity_vinfo_begin);
        beginAddrText = (TextView) findViewById(R.id.activity_vinfo_begin_addr);
        endText = (TextView) findViewById(R.id.activity_vinfo_end);
        nameText = (TextView) findViewById(R.id.activity_vinfo_name);
        licenceText = (TextView) findViewById(R.id.activity_vinfo_licence);
        typeText = (TextView) findViewById(R.id.activity_vinfo_type);
        lengthText = (TextView) findViewById(R.id.activity_vinfo_length);
        weightText = (TextView) findViewById(R.id.activity_vinfo_weight);
        remarkText = (TextView) findViewById(R.id.activity_vinfo_remark);
        complainText = (TextView) findViewById(R.id.activity_vinfo_complain);
        buttonLayout = (LinearLayout) findViewById(R.id.activity_vinfo_button);
        callButton = (Button) findViewById(R.id.activity_vinfo_call);
        lineView = findViewById(R.id.activity_vinfo_line);
        operationButton = (Button) findViewById(R.id.activity_vinfo_operation);
    }

    private void bindListeners(){
        findViewById(R.id.activity_vinfo_back).setOnClickListener(onClickListener);
        findViewById(R.id.activity_vinfo_uinfo).setOnClickListener(onClickListener);
        findViewById(R.id.activity_vinfo_complain).setOnClickListener(onClickListener);
        findViewById(R.id.activity_vinfo_call).setOnClickListener(onClickListener);
        findViewById(R.id.activity_vinfo_operation).setOnClickListener(onClickListener);
    }

    private void showDetails(){
        // Opening the details counts as reading the schedule, so it is marked in OwnerDao before
        // anything is shown.
        OwnerDao.getInstance().markRead(ownerEntity);

        nameText.setText(ownerEntity.getVerifyName());
        licenceText.setText(ownerEntity.getVehicle().getLicence());
        // The vehicle stores codes for type and length, and the DAOs turn each code into its
        // display name.
        typeText.setText(
                VehicleTypeDao.getInstance().getVehicleType(ownerEntity.getVehicle().getType()).getName());
        lengthText.setText(
                LengthTypeDao.getInstance().getLengthType(ownerEntity.getVehicle().getLength()).getName());
        // Weight is shown with the 吨 unit appended; for example, 10 becomes 10吨.
        weightText.setText(ownerEntity.getVehicle().getWeight() + "吨");

        // Null, empty and whitespace-only remarks all fall back to the no-remark text, so a remark
        // of only spaces is never shown as blank.
        remarkText.setText((ownerEntity.getReleaseRemark() == null || ownerEntity.getReleaseRemark().trim().equals("")) ?
                "无备注信息" :
                ownerEntity.getReleaseRemark());

        // Mode 0 pushes a waybill to this vehicle, so the schedule's route matters and is shown;
        // mode 1 chooses a vehicle for a known waybill, so the route is hidden.
        if(mode == 0){
            whereLayout.setVisibility(View.VISIBLE);
            beginText.setText(ownerEntity.getReleaseBegin().getName());
            beginAddrText.setText(ownerEntity.getReleaseBegin().getAddr());
            endText.setText(ownerEntity.getReleaseEnd().getName());
            operationButton.setText("推送货单");
        }else if(mode == 1){
            whereLayout.setVisibility(View.GONE);
            operationButton.setText("选择此车");
        }

        // The complaint link is hidden from guests, and the click handler still checks login
        // again.
        complainText.setVisibility(ApplicationEx.getAppManager().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    private void createLoadingDialog(){
        // Built once and reused for every selection request; it is shown before the call and
        // dismissed by the reply Handler.
        loadingDialog = new GeneralProgressDialog.ProgressDialogBuilder(this)
                .setMessage("正在处理中...")
                .create();
    }

    //endregion

    //region <Listener>

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.activity_vinfo_back:
                    finish();
                    break;
                // Opens the poster's profile with the schedule under "entity", which UInfoActivity
                // sees as a VehicleSchedule and resolves through its owner query.
                case R.id.activity_vinfo_uinfo:
                    Intent uinfoIntent = new Intent();
                    Bundle uinfoBundle = new Bundle();
                    uinfoBundle.putSerializable("entity", ownerEntity);
                    uinfoIntent.putExtras(uinfoBundle);

                    uinfoIntent.setClass(VInfoActivity.this, UInfoActivity.class);
                    startActivity(uinfoIntent);
                    break;
                case R.id.activity_vinfo_complain:
                    // requireLogin is given this activity, and a false result stops the click here.
                    if(!ApplicationEx.getAppManager().requireLogin(VInfoActivity.this)) break;
                    Intent complainIntent = new Intent();
                    Bundle complainBundle = new Bundle();
                    // ComplainActivity receives the schedule and the waybill under separate keys.
                    complainBundle.putSerializable("uentity", ownerEntity);
                    complainBundle.putSerializable("wentity", waybillEntity);
                    complainIntent.putExtras(complainBundle);

                    complainIntent.setClass(VInfoActivity.this, ComplainActivity.class);
                    startActivity(complainIntent);
                    break;
                case R.id.activity_vinfo_call:
                    // Authentication is checked before login; either check returning false ends
                    // the click without dialling.
                    if(!ApplicationEx.getAppManager().requireAuthentication(VInfoActivity.this)) break;
                    if(!ApplicationEx.getAppManager().requireLogin(VInfoActivity.this)) break;

                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    startActivity(new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + ownerEntity.getPhone())));
                    break;
                case R.id.activity_vinfo_operation:
                    if(!ApplicationEx.getAppManager().requireAuthentication(VInfoActivity.this)) break;
                    if(!ApplicationEx.getAppManager().requireLogin(VInfoActivity.this)) break;

                    if(mode == 0){
                        Intent intent = new Intent(VInfoActivity.this, WSelectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("entity", ownerEntity);
                        intent.putExtras(bundle);

                        // Request code 100 tags the result that comes back from the waybill
                        // picker.
                        startActivityForResult(intent, 100);
                    }else if(mode == 1){

                        // The dialog blocks further taps until the Handler receives a reply.
                        loadingDialog.show();
                        waybillClient.selectDriver(
                            waybillEntity,
                            ownerEntity.getId(),
                            new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    switch (msg.what){
                                        // Success moves the local waybill to state 4, reports
                                        // RESULT_OK to the caller and closes this screen.
                                        case 0:
                                            waybillEntity.setState(4);

                                            Toast.makeText(
                                                    ApplicationEx.getAppContext(),
                                                    "选择成功,平台将通知车主.",
                                                    Toast.LENGTH_SHORT).show();
                                            setResult(RESULT_OK);
                                            finish();
                                            break;
                                        // Code -1 is a plain failure; the screen stays open so the
                                        // user can try again.
                                        case -1:
                                            Toast.makeText(
                                                    ApplicationEx.getAppContext(),
                                                    "选择失败,请稍后重试.",
                                                    Toast.LENGTH_SHORT).show();
                                            break;
                                        // This code must differ from 0 and -1, since duplicate
                                        // case labels would not compile. It is reported as a
                                        // selection that had already succeeded, but unlike code 0
                                        // it neither sets a result nor finishes.
                                        case WaybillClient.STATE_SELECTDRIVER_ERROR:
                                            Toast.makeText(
                                                    ApplicationEx.getAppContext(),
                                                    "选择已经成功,平台将通知车主.",
                                                    Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                    // Dismissed after every reply code, including codes that match
                                    // no case.
                                    loadingDialog.dismiss();
                                }
                            }
                        );
                    }

                    break;
            }
        }
    };

    //endregion

}
