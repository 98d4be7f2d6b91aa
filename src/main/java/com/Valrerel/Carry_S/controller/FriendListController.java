/*
 * Shows one of three nested levels of invited friends. Level 0 lists the signed-in user's friends,
 * and each deeper level lists the friends of a user chosen from the level above. levelFriends
 * holds the user whose friends each level shows, and friendsByLevel keeps each level's first page
 * so exitLevel can restore the parent list without a request. Results reach the caller's Handler
 * as codes 101 and 102 for a first-page load and 111 and 112 for load-more. The constructor loads
 * nothing; the caller starts loading with loadFriends.
 */
package com.Valrerel.Carry_S.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;

import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.DividerDecoration;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.FriendAdapter;
import com.Valrerel.Carry_S.listener.ListStateListener;
import com.Valrerel.Carry_S.model.User;
import com.Valrerel.XRecyclerView.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类管理分级的朋友列表。
 */

public class FriendListController implements FriendAdapter.OnFriendClickListener {
    private String className = this.getClass().getName();
    private UserClient userClient= ApplicationEx.getAppManager().getClient();

    /**
     * The rows the adapter shows, always for the current level; changed in place.
     */
    private List<User> friends;
    /**
     * Indexed by level. Slot 0 is set to the app's user info in initLists, and later slots are set
     * by enterLevel.
     */
    private User levelFriends[]=new User[3];
    /**
     * Holds first pages only. Rows added by loadMoreFriends are not stored here, so returning to a
     * level shows just its first page.
     */
    private List<User> friendsByLevel[]=new ArrayList[3];
    /**
     * Current depth, from 0 to 2, starting at 0.
     */
    private int level;

    public FriendListController(Context c, XRecyclerView rv, ListStateListener l) {
        this.context = c;
        this.recyclerView = rv;
        this.listener=l;
        initLists();
        initRecycler();
    }

    @Override
    public void onFriendClicked(User friend) {
        // setFriendClickListener must be called before the first click, because the field is used
        // directly.
        friendClickListener.onFriendClicked(friend);
    }

    public void setFriendClickListener(FriendAdapter.OnFriendClickListener listener) {
        this.friendClickListener = listener;
    }

    /**
     * Fields declared after the constructor are still initialized before its body runs.
     */
    private FriendAdapter.OnFriendClickListener friendClickListener;
    private FriendAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Context context;
    private XRecyclerView recyclerView;
    private ListStateListener listener;

    private void initLists(){
        friends = new ArrayList<>();
        levelFriends[0]= ApplicationEx.getAppManager().getUserInfo();
        friendsByLevel[0]=new ArrayList<>();
        friendsByLevel[1]=new ArrayList<>();
        friendsByLevel[2]=new ArrayList<>();
    }

    // 初始化recycler
    private void initRecycler() {
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        // No loading listener is set here, so loading happens only through loadFriends and
        // loadMoreFriends.
        recyclerView.setHasFixedSize(true);
        adapter = new FriendAdapter(friends, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(context,LinearLayoutManager.VERTICAL, R.drawable.general_massage_partline));
    }

    /**
     * 进入下级。
     */
    public void enterLevel(User u,Handler handler){
        // At level 2 the call does nothing, which keeps the index inside the three-slot arrays.
        if(canEnterLevel()){
            level++;
            // Stores the chosen user before loading, since loadFriends asks for the friends of
            // levelFriends[level].
            levelFriends[level]=u;
            friends.clear();
            adapter.notifyDataSetChanged();
            // The old rows are cleared and the empty tip is shown until the new level's reply
            // arrives.
            listener.showTip(true,"");
            loadFriends(handler);
        }
    }

    /**
     * 返回上级。
     */
    public void exitLevel(Handler handler){
        if(canExitLevel()){
            level--;
            friends.clear();
            // Restores the parent level's cached first page without making a request.
            for(User f:friendsByLevel[level]) friends.add(f);
            // Re-enables load-more, since the cached page may not be the last one.
            recyclerView.setNoMore(false);
            Message message=Message.obtain();
            // Uses the same code 101 as a successful load, and carries the parent level's user in
            // obj.
            message.what=101;
            message.obj=levelFriends[level];
            handler.sendMessage(message);
            if(listener!=null) listener.showTip(friends.isEmpty(),"您还没有邀请成功的朋友~");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载朋友。
     */
    public void loadFriends(final Handler handler){
        Handler callback=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case -1:
                        // Code 102 reports failure, and the current rows stay.
                        handler.sendEmptyMessage(102);
                        if(listener!=null) listener.showTipWithExt(friends.isEmpty(),"","");
                        break;
                    case 0:
                        friends.clear();
                        // A successful load replaces both the shown rows and this level's cache.
                        friendsByLevel[level].clear();
                        List<User> list=(List<User>)msg.obj;
                        for(User u:list) {
                            friends.add(u);
                            friendsByLevel[level].add(u);
                        }
                        switch (msg.arg1){
                            case 0:
                                recyclerView.setNoMore(false);
                                break;
                            case 1:
                                recyclerView.setNoMore(true);
                                break;
                        }
                        handler.sendEmptyMessage(101);
                        if(listener!=null) listener.showTip(friends.isEmpty(),"没有成功邀请朋友~");
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        };
        // Asks for page 0 of ten friends of the current level's user, passing that user's type and
        // the current depth.
        userClient.friend(levelFriends[level].getId(),levelFriends[level].getType(),level,0,10, callback);
    }

    /**
     * 加载更多朋友。
     */
    public void loadMoreFriends(final Handler handler){
        Handler callback=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case -1:
                        // 112 reports a load-more failure, and 111 reports success.
                        handler.sendEmptyMessage(112);
                        break;
                    case 0:
                        List<User> list=(List<User>)msg.obj;
                        for(User u:list) {
                            friends.add(u);
                        }
                        switch (msg.arg1){
                            case 0:
                                recyclerView.setNoMore(false);
                                break;
                            case 1:
                                recyclerView.setNoMore(true);
                                break;
                        }
                        handler.sendEmptyMessage(111);
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        };
        // The page index comes from the rows held; for example, 20 rows ask for page 2.
        userClient.friend(levelFriends[level].getId(),levelFriends[level].getType(),level,friends.size()/10,10, callback);
    }

    /**
     * 是否可以进入下级，不能超过3。
     */
    public boolean canEnterLevel() {
        // True only at levels 0 and 1, so the depth never goes past 2.
        return level < 2;
    }

    /**
     * 是否可以返回上级，不能小于0。
     */
    public boolean canExitLevel() {
        return level > 0;
    }
}
