/*
 * Binds a list of Transaction records to recycler rows for one of two bill kinds, fixed by the
 * type passed to the constructor. onCreateViewHolder inflates a row and gives it a holder that
 * finds its text views once. onBindViewHolder then hands each holder the transaction at that
 * position, and bind fills in the date, time, amount, order code, title and a state label chosen
 * by type and state. A tap on a row passes the last bound transaction to the OnBillClickListener.
 */
package com.Valrerel.Carry_S.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.model.Transaction;

import java.text.DecimalFormat;
import java.util.List;

public class BillAdapter extends RecyclerView.Adapter {
    private String tag = getClass().getName();
    private List<Transaction> bills;
    private int type;
    private OnBillClickListener listener;

    public BillAdapter(List<Transaction> list,OnBillClickListener listener,int type){
        this.type = type;
        bills = list;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, the row loses its layout's root params, so full-width,
        // wrap-height params are set by hand.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bill_recyclerview_item,null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new BillViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BillViewHolder h = (BillViewHolder) holder;
        h.bind(bills.get(position));
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }


    private class BillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView dateView,timeView;
        private TextView titleView,stateView,numberView,amountView;
        private View itemView;
        /**
         * Set by each bind and read by onClick, so a tap reports the row's current transaction
         * even after the holder is recycled.
         */
        private Transaction bill;
        private OnBillClickListener listener;

        public BillViewHolder(View itemView,OnBillClickListener listener){
            super(itemView);
            this.itemView = itemView;
            dateView = (TextView) itemView.findViewById(R.id.activity_bill_date);
            timeView = (TextView) itemView.findViewById(R.id.activity_bill_time);
            titleView = (TextView) itemView.findViewById(R.id.activity_bill_title);
            stateView = (TextView) itemView.findViewById(R.id.activity_bill_state);
            numberView = (TextView) itemView.findViewById(R.id.activity_bill_number);
            amountView = (TextView) itemView.findViewById(R.id.activity_bill_acount);
            this.itemView.setOnClickListener(this);
            this.listener = listener;
        }

        public void bind(Transaction b){
            bill = b;
            dateView.setText(bill.formatDate());
            timeView.setText(bill.formatClock());
            // The pattern groups thousands and keeps up to two decimals, and its negative part
            // only adds a minus sign: 1234.5 shows as 1,234.5, 12.0 as 12, and -3 as -3.
            amountView.setText(new DecimalFormat("#,##0.##;-#").format(bill.getAmount()));
            // The order code and both titles below come from the transaction's indent, which must
            // not be null.
            numberView.setText(bill.getIndent().getCode());

            // type 0: recharge, type 1: cash withdrawal
            switch (type){
                case 0:
                    titleView.setText(bill.getIndent().getTitle());
                    // Recharge rows label only states 0, 3 and 4; other state values set no label.
                    switch (bill.getState()){
                        case 0:
                            stateView.setText("尚未支付");
                            break;
                        case 3:
                            stateView.setText("充值完成");
                            break;
                        case 4:
                            stateView.setText("充值失败");
                            break;
                    }
                    break;
                case 1:
                    // A withdrawal with no title falls back to a generic label, and its states 0
                    // to 2 read processing, rejected and approved.
                    titleView.setText(bill.getIndent().getTitle() == null ? "普通提现" : bill.getIndent().getTitle());
                    switch (bill.getState()){
                        case 0: stateView.setText("处理中...");
                            break;
                        case 1: stateView.setText("审核失败");
                            break;
                        case 2: stateView.setText("审核通过");
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // With a null listener the tap does nothing.
            if (listener != null)
                listener.onBillClicked(bill);
        }
    }

    public interface OnBillClickListener{
        void onBillClicked(Transaction transaction);
    }
}
