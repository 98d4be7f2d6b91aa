/*
 * Shows the withdraw bill list, built like the recharge list but with its own layout and list type
 * 1. A BillListController drives the XRecyclerView and loading tip, and bill taps pass through
 * this fragment to the host activity.
 */
package com.Valrerel.Carry_S.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.BillAdapter;
import com.Valrerel.Carry_S.controller.BillListController;
import com.Valrerel.Carry_S.Expand.ListTipView;
import com.Valrerel.Carry_S.model.Transaction;
import com.Valrerel.XRecyclerView.XRecyclerView;

public class BillWithdrawFragment extends Fragment implements BillAdapter.OnBillClickListener {

    private XRecyclerView recyclerView;
    private ListTipView loadingView;

    private BillListController presenter;

    private BillAdapter.OnBillClickListener billClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bill_withdraw, container, false);
        findViews(rootView);
        setupPresenter();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Not wrapped in a try, so a host without BillAdapter.OnBillClickListener fails at attach
        // with a ClassCastException carrying no custom message.
        billClickListener = (BillAdapter.OnBillClickListener) context;
    }

    @Override
    public void onBillClicked(Transaction bill) {
        billClickListener.onBillClicked(bill);
    }

    private void findViews(View rootView) {
        loadingView = new ListTipView(rootView, "加载数据中...");
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.fragment_bill_withdraw_xrecyclerview);
    }

    private void setupPresenter() {
        presenter = new BillListController(getContext(), recyclerView,
                1,
                loadingView);
        presenter.setBillClickListener(this);
    }
}
