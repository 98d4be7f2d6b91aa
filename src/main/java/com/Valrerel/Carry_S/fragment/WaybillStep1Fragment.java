/*
 * Shows the step 1 waybill list in an XRecyclerView and handles taps on its rows. On view creation
 * it builds a WaybillController for step 1, gives it this fragment as the row-action listener and
 * a ListTipView as its status view, and starts the first load. Refresh and load-more always
 * request step 1 through the controller, and the shared handler stops the matching spinner. A row
 * or header tap opens the detail screen, the operation button opens vehicle selection, and the
 * call button cancels the waybill after the user confirms. A RESULT_OK from either launched screen
 * reloads the list.
 */
package com.Valrerel.Carry_S.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.Valrerel.Carry_S.Activity.CInfoActivity;
import com.Valrerel.Carry_S.Activity.OSelectActivity;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.GeneralProgressDialog;
import com.Valrerel.Carry_S.Expand.ListTipView;
import com.Valrerel.Carry_S.Expand.MessageDialog;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.WaybillAdapter;
import com.Valrerel.Carry_S.controller.WaybillController;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.XRecyclerView.XRecyclerView;

public class WaybillStep1Fragment extends Fragment implements WaybillAdapter.OnWaybillActionListener , XRecyclerView.LoadingListener{

    private String tag = this.getClass().getName();

    private WaybillController controller;
    private WaybillAdapter.OnWaybillActionListener listener;

    private XRecyclerView recyclerView;
    private ListTipView loadingHelper;
    private GeneralProgressDialog processingDialog;

    /**
     * Receives load replies from the controller. Codes 10 and 11 both end the pull-to-refresh
     * indicator, and codes 20 and 21 both end the load-more indicator. Any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //刷新结束
                case 10 : {
                    recyclerView.refreshComplete();
                }; break;
                case 11 : {
                    recyclerView.refreshComplete();
                }; break;
                //加载更多结束
                case 20 : {
                    recyclerView.loadMoreComplete();
                }; break;
                case 21 : {
                    recyclerView.loadMoreComplete();
                }; break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters. bindViews creates recyclerView and loadingHelper, which
        // initController hands to the controller, and onRefresh needs that controller. So the
        // first load runs only after all the setup is done.
        View target = inflater.inflate(R.layout.fragment_waybill_step1, container, false);
        bindViews(target);
        initController();
        initProcessingDialog();
        onRefresh();
        return target;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads the list, so backing out of the detail screen (100) or vehicle
        // selection (102) leaves it as it is. Any other request code is ignored.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 100 : {
                    //运单信息修改之后的返回结果
                    onRefresh();
                }; break;
                case 102 : {
                    //车辆选择之后的返回结果
                    onRefresh();
                }; break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnWaybillActionListener. If it does not, attaching
        // fails with a ClassCastException that names the host.
        try {
            listener = (WaybillAdapter.OnWaybillActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnWaybillClickListener");
        }
    }


    //RecyclerView
    @Override
    public void onRefresh() {
        // Step 1 selects which waybills the controller loads. The reply comes back to handler,
        // which then ends the refresh indicator.
        controller.loadWaybills(1 , handler);
    }

    @Override
    public void onLoadMore() {
        controller.loadMoreWaybills(1 , handler);
    }


    //WaybillAdapter.OnWaybillActionListener implements
    @Override
    public void onCallClick(final Order waybill) {
        // Only the positive button calls cancel. The negative button just closes the confirm
        // dialog.
        new MessageDialog.MessageDialogBuilder(getContext())
                .setTitle("提示")
                .setMessage("确认取消吗?")
                .setPositiveButton("关闭运单", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        /**
                         * 调用接口 : 取消运单
                          */
                        controller.getClient().cancel(waybill, new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                // Whatever code comes back, the list reloads and the progress
                                // dialog closes. Only code 0 shows the success toast.
                                switch (msg.what){
                                    case 0 : {
                                        Toast.makeText(ApplicationEx.getAppContext(), "运单已成功关闭.", Toast.LENGTH_SHORT).show();
                                    }; break;
                                    default:break;
                                }
                                onRefresh();
                                processingDialog.dismiss();
                            }
                        });
                        //提示处理中...
                        processingDialog.show();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 操作按钮
     */
    @Override
    public void onOperationClick(final Order waybill) {
        // Does nothing unless requireAuthentication passes. Only state 0 has an operation: it opens
        // vehicle selection with the waybill under "entity", and request 102 makes a confirmed
        // selection reload the list.
        if(ApplicationEx.getAppManager().requireAuthentication(getContext())){
            switch (waybill.getState()){
                case 0 : {
                    //跳转到车辆选择界面
                    Intent intent_r = new Intent();
                    Bundle bundle_r = new Bundle();
                    bundle_r.putSerializable("entity" , waybill);
                    intent_r.putExtras(bundle_r);
                    intent_r.setClass(getContext() , OSelectActivity.class);
                    startActivityForResult(intent_r , 102);
                }; break;
            }
        }
    }

    /**
     * 运单信息
     */
    @Override
    public void onItemClick(Order waybill) {
        //跳转到完整的运单信息展示界面
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity" , waybill);
        //按运单状态区分展示类型
        switch (waybill.getState()){
            case 0 : {
                bundle.putInt("type" , 1);
            }break;
            case 4 : {
                bundle.putInt("type" , 2);
            }break;
            case 6: {
                bundle.putInt("type" , 2);
            }break;
        }
        intent.putExtras(bundle);
        intent.setClass(getContext() , CInfoActivity.class);
        startActivityForResult(intent , 100);
    }

    @Override
    public void onHeaderClick(Order waybill) {
        // A header tap does the same as a row tap and opens the same detail screen.
        onItemClick(waybill);
    }



    /**
     * 绑定视图
     */
    private void bindViews(View target){
        loadingHelper = new ListTipView(target , "加载数据中...");
        recyclerView = (XRecyclerView)target.findViewById(R.id.fragment_waybill_step1_xrecyclerview);
        recyclerView.setLoadingListener(this);
    }

    /**
     * 初始化Controller
     */
    private void initController(){
        // The controller is built for step 1, the same value that onRefresh and onLoadMore pass.
        // This fragment receives the row actions, and loadingHelper receives the load status.
        controller = new WaybillController(getContext() , recyclerView , 1);
        controller.setListener(this);
        controller.setStatusListener(loadingHelper);
    }

    /**
     * 处理中对话框
     */
    private void initProcessingDialog(){
        //设置processingDialog
        processingDialog = new GeneralProgressDialog.ProgressDialogBuilder(getContext())
                .setMessage("正在处理中...")
                .create();
    }

}
