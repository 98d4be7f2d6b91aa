/*
 * Shows one list of pushed messages: it inflates its layout, wraps the layout in a ListTipView
 * loading tip and finds the XRecyclerView. It then hands both, with the value 200, to a
 * MessageListController, which fills the list. Message clicks come back to this fragment and are
 * relayed to the host activity. The host must implement MessageAdapter.OnMessageClickListener.
 */
package com.Valrerel.Carry_S.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Expand.ListTipView;
import com.Valrerel.Carry_S.adapter.MessageAdapter;
import com.Valrerel.Carry_S.controller.MessageListController;
import com.Valrerel.Carry_S.model.Notification;
import com.Valrerel.XRecyclerView.XRecyclerView;

public class MessagePushFragment extends Fragment implements MessageAdapter.OnMessageClickListener{
    private String tag=getClass().getName();

    private MessageAdapter.OnMessageClickListener listener;
    private MessageListController presenter;
    private ListTipView loadingDialog;
    private XRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_message_push,container,false);
        // initViews must come first, because initPresenter passes recyclerView and loadingDialog
        // into the controller.
        initViews(view);
        initPresenter();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener=(MessageAdapter.OnMessageClickListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement OnMessageClickListener");
        }
    }

    @Override
    public void onMessageClicked(Notification message) {
        // Relays the click unchanged to the host set in onAttach.
        listener.onMessageClicked(message);
    }

    private void initViews(View view){
        loadingDialog=new ListTipView(view,"加载数据中...");
        recyclerView=(XRecyclerView) view.findViewById(R.id.fragment_message_push_xrecyclerview);
    }

    private void initPresenter(){
        // Only the value 200 sets this list apart from MessageSystemFragment, which passes 100 to
        // the same controller.
        presenter=new MessageListController(getContext(),recyclerView,200,loadingDialog);
        presenter.setMessageClickListener(this);
    }
}
