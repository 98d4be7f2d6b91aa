/*
 * Shows the system message list. It is built like MessagePushFragment from its own layout and
 * recycler view id, and it passes 100 instead of 200 to MessageListController. The controller
 * fills the list, and clicks come back here through the adapter's listener interface. From here
 * they are relayed to the host activity, whose type onAttach checks.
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

public class MessageSystemFragment extends Fragment implements MessageAdapter.OnMessageClickListener{
    private String tag=getClass().getName();

    private MessageAdapter.OnMessageClickListener listener;
    private MessageListController presenter;
    private ListTipView loadingDialog;
    private XRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_message_system,container,false);
        // The views are created before the controller, since initPresenter reads both fields.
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
        // The fragment sits between the controller and the host, so the controller never needs the
        // activity.
        listener.onMessageClicked(message);
    }

    private void initViews(View view){
        loadingDialog=new ListTipView(view,"加载数据中...");
        recyclerView=(XRecyclerView)view.findViewById(R.id.fragment_message_system_xrecyclerview);
    }

    private void initPresenter(){
        // The controller gets the loading tip to show while it fetches, and this fragment as its
        // click target.
        presenter=new MessageListController(getContext(),recyclerView,100,loadingDialog);
        presenter.setMessageClickListener(this);
    }
}
