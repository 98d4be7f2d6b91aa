/*
 * Lists past waybills in an XRecyclerView, with pull-to-refresh and load-more passed to a
 * WaybillController. Type 3 is used throughout: for the controller, for every load call and for
 * the detail screen. The controller reports loading state to a ListTipView. It signals that a load
 * has finished by sending codes to the handler, which stops the list's refresh or load-more
 * indicator. Item actions come back through WaybillAdapter.OnWaybillActionListener: calling the
 * owner, evaluating, or opening the details.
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

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.ListTipView;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.WaybillAdapter;
import com.Valrerel.Carry_S.controller.WaybillController;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.XRecyclerView.XRecyclerView;

public class RecordActivity extends AppCompatActivity implements
        WaybillAdapter.OnWaybillActionListener, XRecyclerView.LoadingListener {
    private String tag = getClass().getName();
    private XRecyclerView recordList;
    private WaybillController recordPresenter;
    /**
     * Passed to the controller as its status listener, so it reflects loading state without the
     * activity driving it.
     */
    private ListTipView loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        initToolbar();
        initViews();
        // The controller is built after initViews because it takes recordList and loadingDialog.
        // onRefresh comes last because it needs recordPresenter.
        initPresenter();
        initListeners();
        // The first load reuses the pull-to-refresh path.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The handler is passed so the controller can tell the list to stop its refresh indicator.
        recordPresenter.loadWaybills(3, handler);
    }

    @Override
    public void onLoadMore() {
        recordPresenter.loadMoreWaybills(3, handler);
    }

    @Override
    public void onCallClick(Order entity) {
        // requireLogin decides whether to go on. ACTION_DIAL opens the dialer with the owner's
        // number filled in but does not place the call.
        if(ApplicationEx.getAppManager().requireLogin(this)){// 已登录
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + entity.getOwner().getPhone()));
            startActivity(intent);
        }
    }

    @Override
    public void onOperationClick(Order entity) {
        if(ApplicationEx.getAppManager().requireLogin(this)){// 判断是否已登录
            // State 7 opens EvaluateActivity with the order, and state 8 only shows a toast. Any
            // other state does nothing.
            switch(entity.getState()){
                case 7:// 评价
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("entity", entity);
                    intent.putExtras(bundle);
                    intent.setClass(this, EvaluateActivity.class);
                    startActivity(intent);
                    break;
                case 8:
                    Toast.makeText(this, "该运单已取消,禁止操作.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Header clicks are received but ignored on this screen.
     */
    @Override
    public void onHeaderClick(Order entity) {

    }

    @Override
    public void onItemClick(Order entity) {
        // 跳转至详情页
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        // The detail screen gets the same type 3 alongside the order.
        bundle.putInt("type", 3);
        intent.putExtras(bundle);
        intent.setClass(this, CInfoActivity.class);
        startActivity(intent);
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_record_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews(){
        loadingDialog = new ListTipView(this, "加载数据中...");
        recordList = (XRecyclerView) findViewById(R.id.activity_record_xrecyclerview);
        // Pull and scroll gestures call back into onRefresh and onLoadMore.
        recordList.setLoadingListener(this);
    }

    private void initPresenter(){
        // The controller is bound to this list and to type 3, matching the loads in onRefresh and
        // onLoadMore.
        recordPresenter = new WaybillController(this, recordList, 3);
        recordPresenter.setListener(this);
        recordPresenter.setStatusListener(loadingDialog);
    }

    private void initListeners(){
        findViewById(R.id.activity_record_back).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.activity_record_back:
                    finish();
                    break;
                default:break;
            }
        }
    };

    /**
     * The handler is created while the activity is constructed, so its messages are handled on
     * that thread's looper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 10 and 11 both end a refresh, and 20 and 21 both end a load-more. Any other
            // code is ignored and leaves the indicator running.
            switch(msg.what){
                case 10:
                    recordList.refreshComplete();
                    break;
                case 11:
                    recordList.refreshComplete();
                    break;
                case 20:
                    recordList.loadMoreComplete();
                    break;
                case 21:
                    recordList.loadMoreComplete();
                    break;
            }
        }
    };
}
