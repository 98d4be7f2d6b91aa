/*
 * Shows plain strings as single-text recycler rows and tells a listener which string was tapped.
 * It inflates the shared general row layout. Each holder looks up the text view once, bind keeps
 * and displays the string, and a row click passes the kept string to the OnStringClickListener
 * given to the constructor.
 */
package com.Valrerel.Carry_S.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;

import java.util.List;

public class StringAdapter extends RecyclerView.Adapter {
    private String tag = getClass().getName();
    private List<String> items;
    private OnStringClickListener listener;

    public StringAdapter(List<String> list, OnStringClickListener listener){
        items = list;
        this.listener = listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No params are set on this parentless row, so RecyclerView assigns its layout manager's
        // defaults.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_general_recyclerview_item,null);
        return new StringViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StringViewHolder h = (StringViewHolder) holder;
        h.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives a count of 0.
        return items == null ? 0 : items.size();
    }


    private class StringViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private View itemView;
        private String text;
        private TextView textView;
        private OnStringClickListener listener;

        public StringViewHolder(View itemView,OnStringClickListener listener){
            super(itemView);
            this.itemView = itemView;
            textView = (TextView) this.itemView.findViewById(R.id.fragment_general_recycleview_item_text);
            this.itemView.setOnClickListener(this);
            this.listener = listener;
        }

        public void bind(String s){
            // Stored for onClick, so the reported string matches what the recycled row now shows.
            text = s;
            textView.setText(text);
        }

        @Override
        public void onClick(View v) {
            // The listener is invoked directly, so the adapter expects one from its constructor.
            listener.onStringClicked(text);
        }
    }

    public interface OnStringClickListener {
        public void onStringClicked(String s);
    }
}
