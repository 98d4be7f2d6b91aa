/*
 * Keeps a paged list of transactions in an XRecyclerView, using type 0 for recharges and type 1
 * for withdrawals; any other type sends no request. Pull-to-refresh asks for page 0 of ten rows
 * and replaces the list, while load-more asks for the page after the rows already held and appends
 * it. Each request answers through a Handler: what 0 carries the rows, with arg1 1 meaning no more
 * pages, and what -1 only ends the spinner. The constructor builds the recycler before the first
 * refresh because both callbacks use the adapter.
 */
package com.Valrerel.Carry_S.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;

import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.DividerDecoration;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.BillAdapter;
import com.Valrerel.Carry_S.listener.ListStateListener;
import com.Valrerel.Carry_S.model.Transaction;
import com.Valrerel.XRecyclerView.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类管理着一个账单列表。
 */
public class BillListController implements BillAdapter.OnBillClickListener, XRecyclerView.LoadingListener {
    private String className = this.getClass().getName();

    private BillAdapter.OnBillClickListener billClickListener;
    private Context context;
    private XRecyclerView recyclerView;
    private BillAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Given to BillAdapter at construction, so it is changed in place and each change is followed
     * by notifyDataSetChanged.
     */
    private List<Transaction> bills = new ArrayList<>();
    // 当前账单类型
    private int billType;
    private UserClient userClient = ApplicationEx.getAppManager().getClient();
    private ListStateListener listener;

    public BillListController(Context ctx, XRecyclerView rv, int type, ListStateListener l) {
        this.context = ctx;
        this.recyclerView = rv;
        this.listener = l;
        this.billType = type;
        initRecycler();
        onRefresh();
    }

    /**
     * 下拉刷新，重新加载第一页。
     */
    @Override
    public void onRefresh() {
        // Created on the calling thread, so the reply is handled on that thread.
        Handler callback=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // On failure the rows already shown are kept, and only the refresh indicator
                    // is stopped.
                    case -1:
                        recyclerView.refreshComplete();
                        adapter.notifyDataSetChanged();
                        break;
                    case 0:
                        // A successful first page replaces everything, dropping any pages loaded
                        // earlier.
                        bills.clear();
                        List<Transaction> list=(List<Transaction>)msg.obj;
                        for(Transaction tra:list) bills.add(tra);
                        switch (msg.arg1){
                            case 0:
                                recyclerView.setNoMore(false);
                                break;
                            case 1:
                                recyclerView.setNoMore(true);
                                break;
                        }
                        // Shows the empty-list tip, with "pull down to retry" text, when the page
                        // came back empty.
                        if(listener!=null) listener.showTipWithExt(bills.isEmpty(),"","下拉刷新重试");
                        recyclerView.refreshComplete();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        switch (billType){
            case 0:
                userClient.rechargeList(0,10, callback);
                break;
            case 1:
                userClient.withdrawList(0,10, callback);
                break;
        }
    }

    /**
     * 加载更多。
     */
    @Override
    public void onLoadMore() {
        Handler callback=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case -1:
                        recyclerView.loadMoreComplete();
                        adapter.notifyDataSetChanged();
                        break;
                    case 0:
                        // Appended after the existing rows; arg1 then decides whether load-more
                        // stays enabled.
                        List<Transaction> list=(List<Transaction>)msg.obj;
                        for(Transaction tra:list) bills.add(tra);
                        switch (msg.arg1){
                            case 0:
                                recyclerView.setNoMore(false);
                                break;
                            case 1:
                                recyclerView.setNoMore(true);
                                break;
                        }
                        recyclerView.loadMoreComplete();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        switch (billType){
            case 0:
                // The page index is the number of rows held divided by ten. For example, 25 rows
                // ask for page 2 with size 10.
                userClient.rechargeList(bills.size()/10,10, callback);
                break;
            case 1:
                userClient.withdrawList(bills.size()/10,10, callback);
                break;
        }
    }

    @Override
    public void onBillClicked(Transaction bill) {
        // setBillClickListener must be called before the first click, because the field is used
        // directly.
        billClickListener.onBillClicked(bill);
    }

    public void setBillClickListener(BillAdapter.OnBillClickListener listener) {
        this.billClickListener = listener;
    }

    // 初始化recycler
    private void initRecycler() {
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        // Registers this object so pull and load-more gestures reach onRefresh and onLoadMore.
        recyclerView.setLoadingListener(this);
        recyclerView.setHasFixedSize(true);
        adapter = new BillAdapter(bills, this, billType);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(context,LinearLayoutManager.VERTICAL, R.drawable.general_massage_partline));
    }
}
