/*
 * Shows two tabs hosted by a FragmentTabHost, one with BillRechargeFragment and one with
 * BillWithdrawFragment, each shown in activity_bill_content. The starting tab comes from the
 * "index" intent extra and defaults to 0. onBillClicked has no body, so bill clicks from the
 * adapter do nothing here.
 */
package com.Valrerel.Carry_S.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.fragment.BillRechargeFragment;
import com.Valrerel.Carry_S.fragment.BillWithdrawFragment;
import com.Valrerel.Carry_S.model.Transaction;

/**
 * 欠条活动 BillActivity
 */
public class BillActivity extends AppCompatActivity
implements com.Valrerel.Carry_S.adapter.BillAdapter.OnBillClickListener{

    private String className = getClass().getName();
    /**
     * 方法:活动创建
     * @param savedInstanceState (已保存实例状态)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        initToolbar();
        initTabs();
        bindListeners();
    }

    /**
     * 方法:初始化工具条
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_bill_toolbar);
        setSupportActionBar(toolbar);
    }

    /** 片段:标签主机 */
    private FragmentTabHost tabHost;
    /** 数组:标签标题 */
    private String[] tabTitles = new String[2];
        /** 数组:标签类 */
    private Class[] tabClasses = new Class[] { BillRechargeFragment.class, BillWithdrawFragment.class };
    /**
     * 方法:初始化标签
     */
    private void initTabs() {
        // Titles must be filled before the loop, which uses them as tab tags and indicator text.
        tabTitles[0] = this.getResources().getString(R.string.activity_bill_recharge);
        tabTitles[1] = this.getResources().getString(R.string.activity_bill_withdraw);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab call, and it names the container the tab fragments are
        // placed in.
        tabHost.setup(this, getSupportFragmentManager(), R.id.activity_bill_content);
        for (int i = 0; i < tabClasses.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabIndicator(i));
            // The host gets the fragment class rather than an instance, and no arguments bundle.
            tabHost.addTab(tabSpec,tabClasses[i],null);
        }
        // 使用Intent对象获得指定的块
        int index = getIntent().getIntExtra("index",0);
        tabHost.setCurrentTab(index);

    }

    /**
     * 方法:绑定侦听器
     */
    private void bindListeners() {
        findViewById(R.id.activity_bill_back).setOnClickListener(backClickListener);
    }

    /** 事件:欠条被点击 */
    @Override
    public void onBillClicked(Transaction bill) {
    }

    /** 方法:返回侦听器 */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            switch (v.getId()) {
                case R.id.activity_bill_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * 方法:生成标签
     */
    private View createTabIndicator(int i) {
        // Inflated with no parent, so each tab gets its own indicator view.
        View view = LayoutInflater.from(this).inflate(R.layout.general_tab_item, null);
        TextView textView = (TextView) view.findViewById(R.id.general_tab_item_textview);
        textView.setText(tabTitles[i]);
        return view;
    }
}
