/*
 * Shows the step 2 waybill list and handles taps on its rows. A WaybillController built for step 2
 * loads and pages the list, and a shared handler stops the refresh and load-more spinners. Call
 * and header taps are passed on to the host activity, which onAttach requires to implement
 * OnWaybillActionListener. The operation button branches on waybill state: state 0 opens vehicle
 * selection, while states 4 and 6 ask for confirmation and then finish the waybill through the
 * controller's client, with a progress dialog shown until the reply arrives. A successful finish
 * reloads the list and can show a popup with the integral earned, from which the user can open
 * BankActivity.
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

import com.Valrerel.Carry_S.Activity.BankActivity;
import com.Valrerel.Carry_S.Activity.CInfoActivity;
import com.Valrerel.Carry_S.Activity.OSelectActivity;
import com.Valrerel.Carry_S.Client.WaybillClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.GeneralProgressDialog;
import com.Valrerel.Carry_S.Expand.ListTipView;
import com.Valrerel.Carry_S.Expand.MessageDialog;
import com.Valrerel.Carry_S.Expand.ObtainIntegralPopupWindow;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.WaybillAdapter;
import com.Valrerel.Carry_S.controller.WaybillController;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.XRecyclerView.XRecyclerView;

public class WaybillStep2Fragment extends Fragment implements WaybillAdapter.OnWaybillActionListener , XRecyclerView.LoadingListener{

    private String tag = this.getClass().getName();

    private WaybillController controller;
    private WaybillAdapter.OnWaybillActionListener listener;

    private XRecyclerView recyclerView;
    private ListTipView loadingHelper;
    private GeneralProgressDialog processingDialog;

    /**
     * Receives the controller's load replies. Codes 10 and 11 end the pull-to-refresh indicator,
     * and codes 20 and 21 end the load-more indicator. Any other code does nothing.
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
        // bindViews must run before initController because the controller takes recyclerView and
        // loadingHelper. onRefresh comes last because it calls the controller.
        // initProcessingDialog runs before any row can be tapped.
        View target = inflater.inflate(R.layout.fragment_waybill_step2, container, false);
        bindViews(target);
        initController();
        initProcessingDialog();
        onRefresh();
        return target;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload, from either the detail screen (100) or vehicle
        // selection (102). A cancelled screen or any other request code leaves the list unchanged.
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
        try {
            // The host is stored so that onCallClick and onHeaderClick can forward to it. A host
            // that does not implement the interface makes attaching fail with a
            // ClassCastException.
            listener = (WaybillAdapter.OnWaybillActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnWaybillClickListener");
        }
    }

    //RecyclerView
    @Override
    public void onRefresh() {
        // Step 2 here matches the step given to the controller's constructor. The reply reaches
        // handler, which ends the refresh indicator.
        controller.loadWaybills(2 , handler);
    }

    @Override
    public void onLoadMore() {
        controller.loadMoreWaybills(2 , handler);
    }

    //WaybillAdapter.OnWaybillActionListener implements
    @Override
    public void onCallClick(Order waybill) {
        // Call taps are not handled in this fragment: they go to the host activity, and nothing
        // happens while listener is null.
        if(listener != null){
            listener.onCallClick(waybill);
        }
    }

    /**
     * 操作按钮
     * 1.选择运单车辆
     * 2.运单结束发起
     */
    @Override
    public void onOperationClick(final Order waybill) {
        // Does nothing unless requireAuthentication passes. States other than 0, 4 and 6 have no
        // operation.
        if(ApplicationEx.getAppManager().requireAuthentication(getContext())){
            // States 4 and 6 run the same confirm-then-finish flow. Only state 0 leaves the
            // screen, and every other state is ignored.
            switch (waybill.getState()){
                case 0 : {
                    //跳转选择运单车辆界面
                    Intent intent_r = new Intent();
                    Bundle bundle_r = new Bundle();
                    bundle_r.putSerializable("entity" , waybill);
                    intent_r.putExtras(bundle_r);
                    intent_r.setClass(getContext() , OSelectActivity.class);
                    // Request 102 means that a confirmed vehicle choice returns RESULT_OK and
                    // reloads the list.
                    startActivityForResult(intent_r , 102);
                }; break;
                case 4 : {
                    //运单结束发起流程
                    new MessageDialog.MessageDialogBuilder(getContext())
                            .setTitle("提示")
                            .setMessage("请确认货物已经送达后,再完成运单.确认结束吗?\n(结束之后将不能查看车辆位置)")
                            .setPositiveButton("继续结束", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //调用运单结束接口
                                    controller.getClient().finish(waybill, new Handler(){
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            // Code 0 means finished: it reloads the list and may
                                            // show the integral popup. Code -1 shows a failure
                                            // toast without reloading. STATE_FINISH_ERROR shows the
                                            // state-changed toast and reloads. Any other code only
                                            // closes the progress dialog.
                                            switch (msg.what){
                                                case 0 : {
                                                    Toast.makeText(ApplicationEx.getAppContext() , "运单已经成功结束,感谢您的使用!." , Toast.LENGTH_SHORT).show();
                                                    onRefresh();
                                                    //显示获得积分
                                                    final int integral = msg.arg1;
                                                    //获得积分弹出界面监听
                                                    View.OnClickListener listener = new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            switch (v.getId()){
                                                                case R.id.general_popupwindow_obtainintegral_details : {
                                                                    //跳转到积分详情
                                                                    startActivity(new Intent(getActivity() , BankActivity.class));
                                                                }; break;
                                                            }
                                                        }
                                                    };
                                                    if(integral != 0){
                                                        //显示
                                                        ObtainIntegralPopupWindow.show(getActivity(), getView(), integral , listener);
                                                    }
                                                }; break;
                                                case -1 : {
                                                    Toast.makeText(ApplicationEx.getAppContext() , "发起失败.请稍后重试." , Toast.LENGTH_SHORT).show();
                                                }; break;
                                                case WaybillClient.STATE_FINISH_ERROR : {
                                                    Toast.makeText(ApplicationEx.getAppContext() , "运单状态已经更新,请刷新后重试." , Toast.LENGTH_SHORT).show();
                                                    onRefresh();
                                                }; break;
                                            }
                                            // This runs after every reply code, including unknown
                                            // ones, so the progress dialog closes as soon as the
                                            // client answers.
                                            processingDialog.dismiss();
                                        }
                                    });
                                    //提示正在处理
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
                }; break;
                // State 6 repeats the state 4 flow exactly: confirm, call finish, and handle the
                // reply codes the same way.
                case 6 : {
                    //运单结束发起流程
                    new MessageDialog.MessageDialogBuilder(getContext())
                            .setTitle("提示")
                            .setMessage("请确认货物已经送达后,再完成运单.确认结束吗?\n(结束之后将不能查看车辆位置)")
                            .setPositiveButton("继续结束", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //调用运单结束接口
                                    controller.getClient().finish(waybill, new Handler(){
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            // The reply codes get the same handling as in the
                                            // state 4 handler, including the reload on 0 and on
                                            // STATE_FINISH_ERROR.
                                            switch (msg.what){
                                                case 0 : {
                                                    Toast.makeText(ApplicationEx.getAppContext() , "运单已经成功结束,感谢您的使用!." , Toast.LENGTH_SHORT).show();
                                                    onRefresh();
                                                    //显示获得积分
                                                    final int integral = msg.arg1;
                                                    //获得积分弹出界面监听
                                                    View.OnClickListener listener = new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            switch (v.getId()){
                                                                case R.id.general_popupwindow_obtainintegral_details : {
                                                                    //跳转到积分详情
                                                                    startActivity(new Intent(getActivity() , BankActivity.class));
                                                                }; break;
                                                            }
                                                        }
                                                    };
                                                    // As in state 4, a zero integral means no popup,
                                                    // even though the finish succeeded and the list is
                                                    // reloading.
                                                    if(integral != 0){
                                                        //显示
                                                        ObtainIntegralPopupWindow.show(getActivity(), getView(), integral , listener);
                                                    }
                                                }; break;
                                                case -1 : {
                                                    Toast.makeText(ApplicationEx.getAppContext() , "发起失败.请稍后重试." , Toast.LENGTH_SHORT).show();
                                                }; break;
                                                case WaybillClient.STATE_FINISH_ERROR : {
                                                    Toast.makeText(ApplicationEx.getAppContext() , "运单状态已经更新,请刷新后重试." , Toast.LENGTH_SHORT).show();
                                                    onRefresh();
                                                }; break;
                                            }
                                            // Runs for any reply code, so the progress dialog
                                            // never outlives the client's answer.
                                            processingDialog.dismiss();
                                        }
                                    });
                                    //提示正在处理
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
        // Header taps go to the host activity instead of opening the detail screen here. Nothing
        // happens while listener is null.
        if(listener != null){
            listener.onHeaderClick(waybill);
        }
    }

    /**
     * 绑定视图
     */
    private void bindViews(View target){
        loadingHelper = new ListTipView(target , "加载数据中...");
        recyclerView = (XRecyclerView)target.findViewById(R.id.fragment_waybill_step2_xrecyclerview);
        recyclerView.setLoadingListener(this);
    }

    /**
     * 初始化Controller
     */
    private void initController(){
        // The controller is built for step 2, the same value that onRefresh and onLoadMore pass.
        // This fragment receives the row actions, and loadingHelper receives the load status.
        controller = new WaybillController(getContext() , recyclerView , 2);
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
