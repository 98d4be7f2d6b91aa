/*
 * Shows the owners (vehicle schedules) who can take one order, and lets the user pick one. The
 * order arrives in the launching intent and its id drives both refresh and paged loading through
 * OwnerController, which fills the XRecyclerView and reports taps back through the
 * OnOwnerActionListener callbacks. Tapping an item opens VInfoActivity for a result, while the
 * operation button submits the choice directly through WaybillClient. Either kind of success sets
 * RESULT_OK and closes this screen, so the caller learns that a choice was made.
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
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.WaybillClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.GeneralProgressDialog;
import com.Valrerel.Carry_S.Expand.ListTipView;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.OwnerAdapter;
import com.Valrerel.Carry_S.controller.OwnerController;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.Valrerel.XRecyclerView.XRecyclerView;

/**
 * 描述  货主选择
 */
public class OSelectActivity extends AppCompatActivity implements OwnerAdapter.OnOwnerActionListener, XRecyclerView.LoadingListener {

    private String className = getClass().getName();

    /**
     * The order passed in under "entity". Its id is used for every list request, and the same
     * object is sent on to VInfoActivity and to selectDriver.
     */
    private Order waybill;
    private OwnerController listController;
    private ListTipView loadingView;
    private GeneralProgressDialog loadingDialog;
    private WaybillClient waybillClient = new WaybillClient();

    private XRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oselect);
        // The order of these calls matters. The waybill must be loaded before onRefresh reads its
        // id, and initViews must run before initListController, which takes the recycler view and
        // the loading tip view it creates.
        loadWaybill();
        initToolbar();
        initViews();
        initListController();
        initBackButton();
        initLoadingDialog();
        // Starts the first load at once, using the same request a pull-to-refresh makes.
        onRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one onItemClick uses. When VInfoActivity returns RESULT_OK, the
        // success is passed on to this screen's own caller and this screen closes too. Other codes
        // and non-OK results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    private void loadWaybill() {
        try {
            // The extras must exist and hold an Order under "entity". A value of the wrong type is
            // rethrown as a ClassCastException whose message names the entity that is required.
            waybill = (Order) this.getIntent().getExtras().getSerializable("entity");
        } catch (ClassCastException e) {
            throw new ClassCastException(this.toString()
                    + " must put entity on WaybillEntity");
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_oselect_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        loadingView = new ListTipView(OSelectActivity.this, "加载数据中...");
        recyclerView = (XRecyclerView) findViewById(R.id.activity_oselect_xrecyclerview);
        recyclerView.setLoadingListener(this);
    }

    private void initListController() {
        // The controller fills recyclerView, sends item, call and operation taps back to this
        // activity, and reports its loading state to loadingView.
        listController = new OwnerController(this, recyclerView, 1);
        listController.setWaybillListener(this);
        listController.setStateListener(loadingView);
    }

    private void initBackButton() {
        findViewById(R.id.activity_oselect_back).setOnClickListener(backClickListener);
    }

    private void initLoadingDialog() {
        loadingDialog = new GeneralProgressDialog.ProgressDialogBuilder(this)
                .setMessage("正在处理中...")
                .create();
    }

    @Override
    public void onRefresh() {
        // Completion codes come back to resultHandler, which only ends the recycler view's refresh
        // or load-more animation.
        listController.findVehicleWaybills(waybill.getId(), resultHandler);
    }

    @Override
    public void onLoadMore() {
        listController.loadMoreVehicleWaybills(waybill.getId(), resultHandler);
    }

    @Override
    public void onItemClick(VehicleSchedule owner) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Sends the chosen schedule, the order and the Integer 1 under "type" to VInfoActivity.
        // Request code 0 links its result to onActivityResult.
        bundle.putSerializable("entity", owner);
        bundle.putSerializable("wentity", waybill);
        bundle.putSerializable("type", 1);
        intent.putExtras(bundle);
        intent.setClass(OSelectActivity.this, VInfoActivity.class);
        this.startActivityForResult(intent, 0);
    }

    @Override
    public void onHeaderClick(VehicleSchedule owner) {

    }

    @Override
    public void onCallClick(VehicleSchedule owner) {
        Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + owner.getPhone()));
        startActivity(phoneIntent);
    }

    @Override
    public void onOperationClick(VehicleSchedule owner) {
        // The progress dialog stays up until the callback below dismisses it. It is dismissed for
        // every code, including ones not listed.
        loadingDialog.show();
        waybillClient.selectDriver(waybill, owner.getId(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Only this local copy of the order is set to state 4 before the screen
                        // closes. RESULT_OK tells the caller to react.
                        waybill.setState(4);
                        // The application context keeps the toast showing after finish() ends this
                        // activity.
                        Toast.makeText(ApplicationEx.getAppContext(), "选择成功,平台将通知车主.", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                        break;
                    // This code only shows a toast, and the screen stays open.
                    case WaybillClient.STATE_SELECTDRIVER_ERROR:
                        Toast.makeText(ApplicationEx.getAppContext(), "选择已经成功,平台将通知车主.", Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Toast.makeText(ApplicationEx.getAppContext(), "选择失败,请稍后重试.", Toast.LENGTH_SHORT).show();
                        break;
                }
                loadingDialog.dismiss();
            }
        });
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_oselect_back:
                    OSelectActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The handler is created while the activity is constructed on the main thread, so its messages
     * run there and may touch views. Codes 20 and 21 end a load-more, 10 and 11 end a refresh, and
     * any other code is ignored.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20:
                    recyclerView.loadMoreComplete();
                    break;
                case 21:
                    recyclerView.loadMoreComplete();
                    break;
                case 10:
                    recyclerView.refreshComplete();
                    break;
                case 11:
                    recyclerView.refreshComplete();
                    break;
            }
        }
    };
}
