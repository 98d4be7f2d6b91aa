/*
 * Lists the user's orders so that one can be pushed to the vehicle schedule this activity was
 * started with. The schedule is read from the intent before any view work. Orders load through
 * WaybillController with pull-to-refresh and load-more. The operation button on a row sends the
 * schedule id and the order id to UserClient.pushWaybill, and the reply is shown as a toast. A new
 * order can be published through ReleaseActivity, after which the list loads again.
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

import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.ListTipView;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.WaybillAdapter;
import com.Valrerel.Carry_S.controller.WaybillController;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.Valrerel.XRecyclerView.XRecyclerView;

/**
 * Row callbacks from the adapter and refresh events from the list both arrive in this activity.
 */
public class WSelectActivity extends AppCompatActivity
        implements WaybillAdapter.OnWaybillActionListener, XRecyclerView.LoadingListener{
    // 网络请求模型
    private UserClient userClient = ApplicationEx.getAppManager().getClient();
    // 界面视图
    private XRecyclerView waybillList;
    // 数据控制器
    private WaybillController waybillPresenter;
    // 交互提示窗口
    private ListTipView loadingDialog;
    // 实体类
    private VehicleSchedule owner;
    // 获取本类名称
    private String className = this.getClass().getName();
    // 按钮事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Request 100 opens the screen for publishing an order; onActivityResult loads the
                // list again when it returns.
                case R.id.activity_wselect_new: // 添加新货源
                    // 跳转到货源发布界面
                    startActivityForResult(new Intent(WSelectActivity.this, ReleaseActivity.class), 100);
                    break;

                case R.id.activity_wselect_back:    // 返回
                    // 返回
                    finish();
                    break;
            }
        }
    };
    // 数据更新处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 10 and 11 stop the refresh header, and codes 20 and 21 stop the load-more
            // footer; other codes are ignored.
            switch(msg.what) {
                case 10:    // 数据更新结束
                    waybillList.refreshComplete();
                    break;

                case 11:    // 数据更新结束
                    waybillList.refreshComplete();
                    break;

                case 20:    // 数据载入结束
                    waybillList.loadMoreComplete();
                    break;

                case 21:    // 数据载入结束
                    waybillList.loadMoreComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntentEntity runs before the list loads, so owner is already set by the time a push
        // can be made.
        setContentView(R.layout.activity_wselect);
        // 读取 Intent 内容
        readIntentEntity();
        // 界面初始化
        initToolbar();
        initViews();
        initPresenter();
        // 绑定点击事件
        bindClickListeners();
        // 读取数据
        onRefresh();
    }

    /**
     *  读取 Intent 内容
     */
    private void readIntentEntity() {
        try {
            Intent intent = getIntent();
            // Expects a VehicleSchedule under "entity", which VehicleActivity.onOperationClick
            // supplies.
            owner = (VehicleSchedule) intent.getExtras().getSerializable("entity");
        }
        catch (ClassCastException e) {
            // A value of the wrong type is rethrown with this activity's name in the message,
            // which ends onCreate.
            throw new ClassCastException(this.toString()
                    + " must put entity on OwnerEntity");
        }
    }

    /**
     *  初始化
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_wselect_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        // 初始化动画类
        loadingDialog = new ListTipView(this, "正在获取...");
        // 初始化列表控件
        waybillList = (XRecyclerView) findViewById(R.id.activity_wselect_xrecyclerview);
        // Sends pull and scroll-to-end events to onRefresh and onLoadMore.
        waybillList.setLoadingListener(this);
    }

    private void initPresenter() {
        // 初始化 Presenter 模型
        waybillPresenter = new WaybillController(this, waybillList, 11);
        waybillPresenter.setListener(this);
        // loadingDialog must already exist; initViews ensures this by running before
        // initPresenter.
        waybillPresenter.setStatusListener(loadingDialog);
    }

    private void bindClickListeners() {
        // 对目标按钮添加监听事件
        findViewById(R.id.activity_wselect_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_wselect_new).setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel, makes request 100 load the list again.
        switch(requestCode) {
            case 100:   // 发布货源信息
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // onRefresh and onLoadMore pass the same argument 1, so both pages belong to one query.
        waybillPresenter.loadWaybills(1, handler);
    }

    @Override
    public void onLoadMore() {
        waybillPresenter.loadMoreWaybills(1, handler);
    }

    @Override
    public void onCallClick(Order waybill) {
        // 拨打电话
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + waybill.getShipper().getPhone()));
        // Dials the order's shipper; ACTION_DIAL only fills in the number and does not place the
        // call.
        startActivity(intent);
    }

    @Override
    public void onOperationClick(Order waybill) {
        // 推荐货源
        userClient.pushWaybill(owner.getId(), waybill.getId(), new Handler() {
            // Replies arrive on this handler. Code 0 shows the success toast and -1 shows the
            // failure toast; any other code shows nothing.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: // 操作成功
                        Toast.makeText(ApplicationEx.getAppContext(),
                                "推送成功,请等待司机抢单!", Toast.LENGTH_SHORT).show();
                        break;

                    case -1:    // 操作失败
                        Toast.makeText(ApplicationEx.getAppContext(),
                                "推送失败,请稍后重试.", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Row taps and header taps do nothing on this screen.
     */
    @Override
    public void onItemClick(Order waybill) {
    }

    @Override
    public void onHeaderClick(Order waybill) {
    }
}
