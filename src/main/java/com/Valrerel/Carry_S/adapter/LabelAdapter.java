/*
 * Lists VehicleTypeFilter labels as single-text recycler rows and reports the tapped one. It
 * reuses the general row layout and its text view id. Each holder looks that view up once, bind
 * keeps the filter and shows its name, and a row click hands the kept filter to the
 * OnLabelClickListener passed in.
 */
package com.Valrerel.Carry_S.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.model.VehicleTypeFilter;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter {
    private String tag = getClass().getName();
    private List<VehicleTypeFilter> items;
    private OnLabelClickListener listener;

    public LabelAdapter(List<VehicleTypeFilter> list, OnLabelClickListener listener){
        items = list;
        this.listener = listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parentless row gets no params here, so RecyclerView falls back to its layout
        // manager's defaults.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_general_recyclerview_item,null);
        return new LabelViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LabelViewHolder h = (LabelViewHolder) holder;
        h.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return items == null ? 0 : items.size();
    }


    private class LabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private View itemView;
        private VehicleTypeFilter label;
        private TextView textView;
        private OnLabelClickListener listener;

        public LabelViewHolder(View itemView,OnLabelClickListener listener){
            super(itemView);
            this.itemView = itemView;
            textView = (TextView) this.itemView.findViewById(R.id.fragment_general_recycleview_item_text);
            this.itemView.setOnClickListener(this);
            this.listener = listener;
        }

        public void bind(VehicleTypeFilter filter){
            // Remembered so that a later click names the filter this holder currently shows.
            label = filter;
            textView.setText(label.getName());
        }

        @Override
        public void onClick(View v) {
            // The listener receives the kept filter directly, so the adapter relies on one being
            // given when it is built.
            listener.onLabelClicked(label);
        }
    }

    public interface OnLabelClickListener{
        public void onLabelClicked(VehicleTypeFilter l);
    }
}
