/*
 * Shows a pageable list of vehicle schedules, filtered by a start place, a destination and two
 * filter entities, and lets the user call, open or push an order to a schedule. Each filter button
 * launches a picker that gets the current entity under "entity" and a request code from 100 to
 * 103. onActivityResult stores the returned entity, updates its label and queries again. onRefresh
 * and onLoadMore pass the same four filter values and the shared handler to OwnerController, whose
 * completion messages stop the list's refresh or load-more animation. onCreate must finish
 * initViews and initPresenter before loadDefaults, because loadDefaults ends by querying through
 * the controller.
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
import android.widget.TextView;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.ListTipView;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.OwnerAdapter;
import com.Valrerel.Carry_S.controller.OwnerController;
import com.Valrerel.Carry_S.model.Position;
import com.Valrerel.Carry_S.model.VehicleLengthFilter;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.Valrerel.Carry_S.model.VehicleTypeFilter;
import com.Valrerel.XRecyclerView.XRecyclerView;

/**
 * Both interfaces route into this activity: row actions come from the adapter, and pull-to-refresh
 * and load-more events come from the list.
 */
public class VehicleActivity extends AppCompatActivity implements OwnerAdapter.OnOwnerActionListener,
        XRecyclerView.LoadingListener{
    // 界面变量
    private XRecyclerView vehicleList;
    /**
     * After a picker returns, these labels show getName() of the chosen positions; loadDefaults
     * also gives the begin label its starting text.
     */
    private TextView beginText, endText;
    private TextView typeText, lengthText;
    // 数据控制器
    private OwnerController vehiclePresenter;
    // 交互提示窗口
    private ListTipView loadingDialog;
    // 实体类
    private Position beginEntity, endEntity;
    /**
     * typeEntity comes back from VTypeActivity (request 102) and lengthEntity from LengthActivity
     * (request 103); their getId() values become the third and fourth query arguments.
     */
    private VehicleLengthFilter typeEntity;
    private VehicleTypeFilter lengthEntity;
    // 获取本类名称
    private String className = this.getClass().getName();
    // 按钮事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The four picker cases differ only in the entity, the target activity and the request
            // code, and onActivityResult uses that code to decide which filter to replace.
            switch(v.getId()) {
                case R.id.activity_vehicle_back:    // 返回
                    // 返回
                    finish();
                    break;

                case R.id.activity_vehicle_circum:  // 附近车源
                    // 附近
                    startActivity(new Intent(VehicleActivity.this, CircumActivity.class));
                    break;

                case R.id.activity_vehicle_begin:   // 起始地点
                    // 选择起始地点
                    Intent beginIntent = new Intent();
                    Bundle beginBundle = new Bundle();
                    // loadDefaults creates every entity during onCreate, so each picker always
                    // receives a non-null current selection.
                    beginBundle.putSerializable("entity", beginEntity);
                    beginIntent.putExtras(beginBundle);
                    beginIntent.setClass(VehicleActivity.this, PositionActivity.class);
                    startActivityForResult(beginIntent, 100);
                    break;

                case R.id.activity_vehicle_end:     // 目的地点
                    // 选择目的地点
                    Intent endIntent = new Intent();
                    Bundle endBundle = new Bundle();
                    endBundle.putSerializable("entity", endEntity);
                    endIntent.putExtras(endBundle);
                    endIntent.setClass(VehicleActivity.this, PositionActivity.class);
                    startActivityForResult(endIntent, 101);
                    break;

                case R.id.activity_vehicle_type:    // 车型选择
                    // 跳转到车型选择
                    Intent typeIntent = new Intent();
                    Bundle typeBundle = new Bundle();
                    typeBundle.putSerializable("entity", typeEntity);
                    typeIntent.putExtras(typeBundle);
                    typeIntent.setClass(VehicleActivity.this, VTypeActivity.class);
                    startActivityForResult(typeIntent, 102);
                    break;

                case R.id.activity_vehicle_length:  // 车长选择
                    // 跳转到车长选择
                    Intent lengthIntent = new Intent();
                    Bundle lengthBundle = new Bundle();
                    lengthBundle.putSerializable("entity", lengthEntity);
                    lengthIntent.putExtras(lengthBundle);
                    lengthIntent.setClass(VehicleActivity.this, LengthActivity.class);
                    startActivityForResult(lengthIntent, 103);
                    break;
            }
        }
    };
    // 数据更新处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 10 and 11 both stop the refresh header, and codes 20 and 21 both stop the
            // load-more footer; any other code is ignored.
            switch(msg.what) {
                case 10:    // 数据更新结束
                    vehicleList.refreshComplete();
                    break;

                case 11:    // 数据更新结束
                    vehicleList.refreshComplete();
                    break;

                case 20:    // 数据载入结束
                    vehicleList.loadMoreComplete();
                    break;

                case 21:    // 数据载入结束
                    vehicleList.loadMoreComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every init step looks up its views in it.
        setContentView(R.layout.activity_vehicle);
        // 界面初始化
        initToolbar();
        initViews();
        initPresenter();
        bindClickListeners();
        // Runs last because it calls onRefresh, which needs vehiclePresenter and all four entities
        // to exist.
        loadDefaults();
    }

    /**
     *  初始化
     */
    private void initToolbar() {
        // 设置界面标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_vehicle_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        // 初始化动画类
        loadingDialog = new ListTipView(this, "正在搜索...");
        // 初始化列表类
        vehicleList = (XRecyclerView) findViewById(R.id.activity_vehicle_xrecyclerview);
        // Sends the list's pull and scroll-to-end events to onRefresh and onLoadMore below.
        vehicleList.setLoadingListener(this);
        // 初始化地点文本信息
        beginText = (TextView) findViewById(R.id.activity_vehicle_begin_text);
        endText = (TextView) findViewById(R.id.activity_vehicle_end_text);
        // 初始化车源类型, 长度信息
        typeText = (TextView) findViewById(R.id.activity_vehicle_type_text);
        lengthText = (TextView) findViewById(R.id.activity_vehicle_length_text);
    }

    private void initPresenter() {
        // 初始化 Presenter 模型
        vehiclePresenter = new OwnerController(this, vehicleList, 0);
        // 设置回调
        vehiclePresenter.setWaybillListener(this);
        // loadingDialog and vehicleList are created in initViews, so initViews has to run before
        // this method.
        vehiclePresenter.setStateListener(loadingDialog);
    }

    private void bindClickListeners() {
        // 对目标按钮添加监听事件
        findViewById(R.id.activity_vehicle_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_vehicle_circum).setOnClickListener(clickListener);
        findViewById(R.id.activity_vehicle_begin).setOnClickListener(clickListener);
        findViewById(R.id.activity_vehicle_end).setOnClickListener(clickListener);
        findViewById(R.id.activity_vehicle_type).setOnClickListener(clickListener);
        findViewById(R.id.activity_vehicle_length).setOnClickListener(clickListener);
    }

    /**
     *  加载默认页面资源
     */
    private void loadDefaults() {
        // 启动一次定位
        Intent intent = new Intent("com.Valrerel.Carry_S.ACTION_SUBMITLOCATION_ONCE");
        // Sends a single broadcast with this action; nothing in this activity waits for a reply.
        sendBroadcast(intent);
        // 初始化实体类
        if(beginEntity == null)
            beginEntity = new Position();
        // Only the begin label gets default text; the end label keeps whatever text the layout
        // defines.
        beginText.setText("全国");
        // Both positions start with the same mode and rank values, so the first query uses
        // matching defaults for start and destination.
        beginEntity.setMode(3);
        beginEntity.setRank(1);
        if(endEntity == null)
            endEntity = new Position();
        endEntity.setMode(3);
        endEntity.setRank(1);
        if(typeEntity == null)
            typeEntity = new VehicleLengthFilter().setAll(true);
        if(lengthEntity == null)
            lengthEntity = new VehicleTypeFilter().setAll(true);
        // 加载默认页面
        onRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从信息界面返回时刷新列表
        if(requestCode == 104) {
            // Request 104 comes from onItemClick. This check runs before the result check, so the
            // rows redraw even when the info screen closes without RESULT_OK.
            vehiclePresenter.getAdapter().notifyDataSetChanged();
        }
        // 仅在选择确认后更新筛选条件
        if(resultCode == RESULT_OK) {
            // A cancelled picker returns a different result code and leaves the filter, its label
            // and the list unchanged.
            switch(requestCode) {
                case 100:   // 起始地点
                    // Expects the picker to put an entity under "entity" in its result; that
                    // entity's name then replaces the label, and the list is queried again from
                    // the start.
                    beginEntity = (Position) data.getSerializableExtra("entity");
                    beginText.setText(beginEntity.getName());
                    onRefresh();
                    break;

                case 101:   // 目的地点
                    endEntity = (Position) data.getSerializableExtra("entity");
                    endText.setText(endEntity.getName());
                    onRefresh();
                    break;

                case 102:   // 车源类型
                    typeEntity = (VehicleLengthFilter) data.getSerializableExtra("entity");
                    typeText.setText(typeEntity.getName());
                    onRefresh();
                    break;

                case 103:   // 车源长度
                    lengthEntity = (VehicleTypeFilter) data.getSerializableExtra("entity");
                    lengthText.setText(lengthEntity.getName());
                    onRefresh();
                    break;
            }
        }
    }

    // 刷新车源列表
    @Override
    public void onRefresh() {
        // Starts a fresh query with all four current filters; the controller reports completion to
        // handler with code 10 or 11.
        vehiclePresenter.findWaybills(beginEntity.getCode(), endEntity.getCode(), typeEntity.getId(), lengthEntity.getId(), handler);
    }

    // 载入更多
    @Override
    public void onLoadMore() {
        // Uses the same filters as onRefresh, so the next page continues the same query;
        // completion arrives as code 20 or 21.
        vehiclePresenter.loadMoreWaybills(beginEntity.getCode(), endEntity.getCode(), typeEntity.getId(), lengthEntity.getId(), handler);
    }

    @Override
    public void onCallClick(VehicleSchedule owner) {
        // 拨打电话
        if (ApplicationEx.getAppManager().requireLogin(this) &&
                ApplicationEx.getAppManager().checkNetwork(this)) {
            // Reached only when requireLogin succeeds and then checkNetwork succeeds; the network
            // check is skipped if the login check fails. ACTION_DIAL opens the dialer with the
            // number filled in and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + owner.getPhone()));
            startActivity(intent);
        }
    }

    @Override
    public void onOperationClick(VehicleSchedule owner) {
        // 推荐货源给车主
        if (ApplicationEx.getAppManager().requireLogin(this) &&
                ApplicationEx.getAppManager().checkNetwork(this)) {
            // WSelectActivity reads this schedule from "entity" in readIntentEntity and uses its
            // id when it pushes an order.
            Intent intent = new Intent(this, WSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", owner);
            intent.putExtras(bundle);
            startActivityForResult(intent, 106);
        }
    }

    @Override
    public void onItemClick(VehicleSchedule owner) {
        // 信息界面
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", owner);
        // The value 0 is stored under "type" as a boxed Integer for VInfoActivity.
        bundle.putSerializable("type", 0);
        intent.putExtras(bundle);
        intent.setClass(this, VInfoActivity.class);
        // Request 104 makes onActivityResult refresh the adapter when this screen returns.
        startActivityForResult(intent, 104);
    }

    @Override
    public void onHeaderClick(VehicleSchedule owner) {
        // 用户信息界面, 启动用户信息 activity
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", owner);
        intent.putExtras(bundle);
        // Started without a request code, so returning from the user page causes no refresh.
        intent.setClass(this, UInfoActivity.class);
        startActivity(intent);
    }
}
