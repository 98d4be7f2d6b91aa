/*
 * Pages notifications of one type from the local MessageDao into an XRecyclerView, ten per page.
 * Loads are synchronous, so refresh and load-more stop their spinner and notify the adapter right
 * after the query returns. Refresh reloads page 0 and replaces the list, while load-more appends
 * the next page.
 */
package com.Valrerel.Carry_S.controller;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import com.Valrerel.Carry_S.Expand.DividerDecoration;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.MessageAdapter;
import com.Valrerel.Carry_S.dao.MessageDao;
import com.Valrerel.Carry_S.listener.ListStateListener;
import com.Valrerel.Carry_S.model.Notification;
import com.Valrerel.XRecyclerView.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MessageListController implements MessageAdapter.OnMessageClickListener,
        XRecyclerView.LoadingListener {
    private String className = this.getClass().getName();

    /**
     * Given to MessageAdapter at construction and changed in place.
     */
    private List<Notification> messages = new ArrayList<>();
    // 当前消息类型
    private int messageType;
    // 进入消息的监听器
    private MessageAdapter.OnMessageClickListener messageClickListener;
    private Context context;
    private XRecyclerView recyclerView;
    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ListStateListener listener;

    public MessageListController(Context ctx, XRecyclerView rv, int mt, ListStateListener l) {
        this.context = ctx;
        this.recyclerView = rv;
        this.messageType = mt;
        this.listener=l;
        initRecycler();
        // Needs initRecycler first, because onRefresh stops the recycler's indicator and notifies
        // the adapter.
        onRefresh();
    }

    @Override
    public void onMessageClicked(Notification message) {
        // setMessageClickListener must be called before the first click, because the field is used
        // directly.
        messageClickListener.onMessageClicked(message);
    }

    /**
     * 下拉刷新。
     */
    @Override
    public void onRefresh() {
        loadMessages(0, 10);
        recyclerView.refreshComplete();
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载更多。
     */
    @Override
    public void onLoadMore() {
        // The page index comes from the rows held; for example, 20 rows ask for page 2.
        loadMessages(messages.size()/10, 10);
        recyclerView.loadMoreComplete();
        adapter.notifyDataSetChanged();
    }

    // 初始化recycler
    private void initRecycler() {
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setLoadingListener(this);
        recyclerView.setHasFixedSize(true);
        adapter = new MessageAdapter(messages, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.general_massage_partline));
    }

    /**
     * 加载消息。
     *
     * @param pageIndex 第几页
     * @param pageSize  多大页
     */
    private void loadMessages(int pageIndex, int pageSize) {
        List<Notification> page = MessageDao.getInstance().queryMessages(messageType, pageIndex, pageSize);
        // 如果从第一页开始，就去清空原消息
        if (pageIndex == 0)
            messages.clear();
        // Because only page 0 clears, later pages are added after the existing rows.
        for (Notification message : page) {
            messages.add(message);
        }
        // Shows the empty tip with blank text when nothing has been loaded.
        if(listener!=null) listener.showTip(messages.isEmpty(),"");
    }

    public void setMessageClickListener(MessageAdapter.OnMessageClickListener listener) {
        this.messageClickListener = listener;
    }
}
