/*
 * Binds Notification messages to recycler rows with an icon, title, info text and time.
 * onCreateViewHolder inflates a row with full-width params and creates a holder that finds its
 * views once. onBindViewHolder gives each holder the message at its position, and bind picks the
 * icon by message type and fills in the texts. A tap on the row passes the last bound message to
 * the OnMessageClickListener.
 */
package com.Valrerel.Carry_S.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.model.Notification;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
    private String tag = getClass().getName();
    private List<Notification> messages;
    private OnMessageClickListener listener;

    public MessageAdapter(List<Notification> message, OnMessageClickListener listener){
        messages = message;
        this.listener = listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_recyclerview_item,null);
        // A row inflated with no parent keeps none of its layout's root params, so full-width,
        // wrap-height params are supplied here.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new MessageViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder h = (MessageViewHolder) holder;
        h.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return messages == null ? 0 : messages.size();
    }


    private class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView iconView;
        private TextView titleView,infoView,timeView;
        private View itemView;
        /**
         * Replaced on each bind, so a click reports the message currently shown in this recycled
         * row.
         */
        private Notification message;
        private OnMessageClickListener listener;

        public MessageViewHolder(View itemView,OnMessageClickListener listener){
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.fragment_message_recycleview_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.fragment_message_recycleview_item_title);
            infoView = (TextView) itemView.findViewById(R.id.fragment_message_recycleview_item_info);
            timeView = (TextView) itemView.findViewById(R.id.fragment_message_recycleview_item_time);
            this.itemView.setOnClickListener(this);
            this.listener = listener;

        }

        public void bind(Notification m){
            message = m;
            // type 200 is a pushed message, anything else a system message
            iconView.setImageResource(message.getType() == 200 ? R.drawable.fragment_message_push : R.drawable.fragment_message_system);
            titleView.setText(message.getTitle());
            infoView.setText(message.getInfo());
            timeView.setText(message.formatTime());
        }

        @Override
        public void onClick(View v) {
            // Only clicks whose view id equals the row's id are reported, and none are reported
            // when no listener is set; the click listener is registered on the row view itself.
            if (listener != null && v.getId() == itemView.getId())
                listener.onMessageClicked(message);
        }
    }

    public interface OnMessageClickListener{
        void onMessageClicked(Notification message);
    }
}
