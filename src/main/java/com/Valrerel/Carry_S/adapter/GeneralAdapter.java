/*
 * Shows a list of ShipTypeFilter entries as single-text recycler rows and reports which one was
 * tapped. Each holder finds its text view once, bind stores the filter and shows its name, and a
 * click on the row passes that stored filter to the OnGeneralClickListener given to the
 * constructor.
 */
package com.Valrerel.Carry_S.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.model.ShipTypeFilter;

import java.util.List;

public class GeneralAdapter extends RecyclerView.Adapter {
    private String tag = getClass().getName();
    private List<ShipTypeFilter> items;
    private OnGeneralClickListener listener;

    public GeneralAdapter(List<ShipTypeFilter> list, OnGeneralClickListener listener){
        items = list;
        this.listener = listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No layout params are set on the parentless row, so RecyclerView gives it its layout
        // manager's defaults.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_general_recyclerview_item,null);
        return new GeneralViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GeneralViewHolder h = (GeneralViewHolder) holder;
        h.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }


    private class GeneralViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private View itemView;
        private ShipTypeFilter item;
        private TextView textView;
        private OnGeneralClickListener listener;

        public GeneralViewHolder(View itemView,OnGeneralClickListener listener){
            super(itemView);
            this.itemView = itemView;
            textView = (TextView) this.itemView.findViewById(R.id.fragment_general_recycleview_item_text);
            this.itemView.setOnClickListener(this);
            this.listener = listener;
        }

        public void bind(ShipTypeFilter g){
            // Kept for onClick, so a tap reports whichever filter this recycled holder now shows.
            item = g;
            textView.setText(item.getName());
        }

        @Override
        public void onClick(View v) {
            // The listener is called directly with the stored filter, so the adapter needs a
            // listener from its constructor.
            listener.onGeneralClicked(item);
        }
    }

    public interface OnGeneralClickListener {
        public void onGeneralClicked(ShipTypeFilter g);
    }
}
