/*
 * Shows the recharge bill list. onCreateView binds an XRecyclerView and a loading tip, then hands
 * both to a BillListController with list type 0, which loads and renders the bills. A tapped bill
 * travels from the controller to this fragment and on to the host activity.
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

/**
 * 显示充值账单信息
 */
public class BillRechargeFragment extends Fragment implements BillAdapter.OnBillClickListener {

    private String tag = this.getClass().getName();

    private BillAdapter.OnBillClickListener billClickListener;

    private XRecyclerView recyclerView;
    private ListTipView loadingView;

    private BillListController presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bill_recharge, container, false);
        findViews(rootView);
        setupPresenter();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // onAttach runs before onCreateView, so the host listener is set before the controller
            // can report a click. A host lacking the interface fails here with a
            // ClassCastException.
            billClickListener = (BillAdapter.OnBillClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("BillActivity must implement BillAdapter.OnBillClickListener");
        }
    }

    @Override
    public void onBillClicked(Transaction bill) {
        billClickListener.onBillClicked(bill);
    }

    private void findViews(View rootView) {
        loadingView = new ListTipView(rootView, "加载数据中...");
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.fragment_bill_recharge_xrecyclerview);
    }

    private void setupPresenter() {
        // Type 0 selects the bill kind this list shows; the withdraw fragment passes 1 for its
        // list.
        presenter = new BillListController(getContext(), recyclerView,
                0, // 限制账单列表显示的项目类型
                loadingView);
        presenter.setBillClickListener(this);
    }
}
