/*
 * Hosts two fragment tabs for the order steps, titled from string resources, and tracks which tab
 * is selected. Each tab's tag is its title, so currentTab, which the change listener sets, can be
 * compared with stepTitles. The starting tab comes from the "index" extra of the launching intent.
 * Row callbacks from the order adapter either open the dialer or open the owner's user page.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.Valrerel.Carry_S.Client.WaybillClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.GeneralProgressDialog;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.WaybillAdapter;
import com.Valrerel.Carry_S.fragment.WaybillStep1Fragment;
import com.Valrerel.Carry_S.fragment.WaybillStep2Fragment;
import com.Valrerel.Carry_S.model.Order;

/**
 * Implements the order adapter's callbacks; only onCallClick and onHeaderClick do anything.
 */
public class WaybillActivity extends AppCompatActivity
        implements WaybillAdapter.OnWaybillActionListener{
    // FragmentTabHost
    private FragmentTabHost tabHost;
    // 对话框
    private GeneralProgressDialog progressDialog;
    // 当前窗口
    private String currentTab;
    // 获取本类名称
    private String className = this.getClass().getName();
    // 网络请求模型
    private WaybillClient waybillClient = new WaybillClient();
    // 界面 Tabs(Fragment) 名称和显示
    private String[] stepTitles = {
            "",
            ""
    };
    /**
     * Index-aligned with stepTitles: entry i is the fragment shown under stepTitles[i], and
     * initTabs loops over the length of this array.
     */
    private Class[] tabFragments = {
        WaybillStep1Fragment.class,
        WaybillStep2Fragment.class
    };
    // 按钮事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.activity_waybill_back:    // 返回
                    // 返回
                    finish();
                    break;

                case R.id.activity_waybill_record:  // 历史运单记录
                    // 跳转到历史运单
                    startActivity(new Intent(WaybillActivity.this, RecordActivity.class));
                    break;
            }
        }
    };
    // Tab 切换改变时
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // tabId is the tag that was passed to newTabSpec, which is the tab's title text.
            currentTab = tabId;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waybill);
        // 界面初始化
        initToolbar();
        // initTabs fills stepTitles and registers the change listener before adding tabs, so
        // currentTab is set as soon as the first tab is added.
        initTabs();
        // 绑定点击事件
        bindClickListeners();
        // 初始化对话窗口
        initDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 100:   // 刷新运单
                // Compares by title, because the tab tag and stepTitles hold the same strings.
                if(currentTab.equals(stepTitles[0])) {
                }
                else if(currentTab.equals(stepTitles[1])) {
                }
                break;
        }
    }

    /**
     *  初始化
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_waybill_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initTabs() {
        // 读取资源文件,初始化 Tabs
        stepTitles[0] = getResources().getString(R.string.activity_waybill_step1);
        stepTitles[1] = getResources().getString(R.string.activity_waybill_step2);
        // 初始化 Tabhost 视图
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab; the fragments are placed into the
        // activity_waybill_content container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.activity_waybill_content);
        tabHost.setOnTabChangedListener(tabChangeListener);
        // Tabs 实例化和管理
        for(int i = 0; i < tabFragments.length; i++) {
            TabHost.TabSpec tabSpec =
                    tabHost.newTabSpec(stepTitles[i]).setIndicator(createTabView(i));
            // FragmentTabHost creates each fragment from its class with no arguments, because the
            // argument bundle is null.
            tabHost.addTab(tabSpec, tabFragments[i], null);
        }
        // 启动初始化页面
        int index = getIntent().getIntExtra("index", 0);
        // TabHost ignores an index outside 0 to 1, which leaves the first tab selected.
        tabHost.setCurrentTab(index);
    }

    /**
     *  绑定监听事件
     */
    private void bindClickListeners() {
        // 对目标按钮添加监听事件
        findViewById(R.id.activity_waybill_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_waybill_record).setOnClickListener(clickListener);
    }

    // Tab 界面信息更新(Inflate), 更新自带底层布局
    private View createTabView(int index) {
        // The view is inflated without a parent, so the layout parameters on the item layout's
        // root are not applied here.
        View tabview = LayoutInflater.from(this).inflate(
                R.layout.general_tab_item, null);
        TextView tv = (TextView) tabview
                .findViewById(R.id.general_tab_item_textview);
        tv.setText(stepTitles[index]);
        return tabview;
    }

    /**
     *  初始化对话窗口
     */
    private void initDialog() {
        // 初始化 GeneralProgressDialog 对话框
        progressDialog = new GeneralProgressDialog.ProgressDialogBuilder(this)
                .setMessage("正在处理中...").create();
    }

    /************************************************************************
     * 货运信息监听接口
     */
    @Override
    public void onCallClick(Order waybill) {
        // 拨打电话
        if(ApplicationEx.getAppManager().checkNetwork(this)) {
            // Unlike VehicleActivity, only the network is checked, not the login, before the
            // dialer opens with the order owner's number.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + waybill.getOwner().getPhone()));
            startActivity(intent);
        }
    }

    @Override
    public void onOperationClick(Order waybill) {
    }

    @Override
    public void onItemClick(Order waybill) {
    }

    @Override
    public void onHeaderClick(Order waybill) {
        // 用户信息界面, 启动用户信息 activity
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Passes the order's owner under "entity", not the order itself.
        bundle.putSerializable("entity", waybill.getOwner());
        intent.putExtras(bundle);
        intent.setClass(this, UInfoActivity.class);
        startActivity(intent);
    }
}
