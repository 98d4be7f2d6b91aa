/*
 * Shows a list of Position objects as single-line text rows in a RecyclerView and reports which
 * one the user taps. onCreateViewHolder inflates a row and gives it the adapter's listener.
 * onBindViewHolder hands the holder the Position at that index. A tap on the row passes the
 * holder's most recently bound Position to OnGeneralItemClickListener.
 */
package com.Valrerel.Carry_S.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.model.Position;

import java.util.List;

public class GeneralItemAdapter extends RecyclerView.Adapter {

    private String                      tag       = getClass().getName();
    private List<Position> items;
    private OnGeneralItemClickListener listener;

    public GeneralItemAdapter(List<Position> items, OnGeneralItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_general_recyclerview_item, null);
        return new GeneralItemViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GeneralItemViewHolder viewHolder = (GeneralItemViewHolder) holder;
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created or bound.
        return items == null ? 0 : items.size();
    }

    /**
     * Holders are recycled across positions, so item is replaced on every bind and a tap reports
     * the Position the row currently shows.
     */
    private class GeneralItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View   itemView;
        private Position  item;
        private TextView textView;

        private OnGeneralItemClickListener listener;

        public GeneralItemViewHolder(View itemView, OnGeneralItemClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            // The text view is looked up once here and kept, so later binds only change its text.
            textView = (TextView) this.itemView.findViewById(R.id.fragment_general_recycleview_item_text);
            this.itemView.setOnClickListener(this);
            this.listener = listener;
        }

        public void bind(Position position) {
            this.item = position;
            textView.setText(this.item.getName());
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(item);
        }
    }

    /**
     * Implemented by whoever owns the list; it receives the Position of the tapped row.
     */
    public interface OnGeneralItemClickListener {
        void onItemClick(Position item);
    }
}
