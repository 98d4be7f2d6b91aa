/*
 * Shows a friends list that can be stepped into level by level. FriendListController owns the
 * levels and the list data, and this activity passes it the XRecyclerView and a loading
 * ListTipView. Tapping a friend enters that friend's level when the controller allows it. Both the
 * back key and the toolbar back button step out one level, or finish the activity at the top
 * level. The title is updated on entry and again when the exit handler gets message 101.
 */
package com.Valrerel.Carry_S.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.ListTipView;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.adapter.FriendAdapter;
import com.Valrerel.Carry_S.controller.FriendListController;
import com.Valrerel.Carry_S.model.User;
import com.Valrerel.XRecyclerView.XRecyclerView;

/**
 * Browses friends level by level, entering a friend's friends and backing out again. onRefresh and
 * onLoadMore are the list's loading callbacks. onRefresh also performs the first load.
 */
public class FriendActivity extends AppCompatActivity implements XRecyclerView.LoadingListener {
	private String className = getClass().toString();
	private FriendListController friendManager;
	
	private ListTipView loadingDialog;
	private XRecyclerView recyclerView;
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		initToolbar();
		initViews();
		bindListeners();
		// loadFriends requests the user's own info, passing null, before creating the controller
		// and attaching the click listener.
		loadFriends();
		// Must run after loadFriends, because onRefresh uses the controller created there.
		onRefresh();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so goBack alone decides between leaving a level and
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else return super.onKeyDown(keyCode, event);
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.activity_friend_back:
					goBack();
					break;
			}
		}
	};
	
	private FriendAdapter.OnFriendClickListener friendClickListener = new FriendAdapter.OnFriendClickListener() {
		@Override
		public void onFriendClicked(final User friendEntity) {
			// When the controller refuses a deeper level, a toast naming the friend is shown and
			// nothing else changes.
			if (!friendManager.canEnterLevel()) {
				Toast.makeText(FriendActivity.this, String.format("不能继续查看%s的朋友了~", friendEntity.getVerifyName()), Toast.LENGTH_SHORT).show();
			} else {
				// This handler acts on no message, so the title below changes at once rather than
				// when loading ends.
				Handler handler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
						
						}
					}
				};
				friendManager.enterLevel(friendEntity, handler);
				// A null or empty verified name falls back to "Ta" in the title.
				titleText.setText((friendEntity.getVerifyName()==null||friendEntity.getVerifyName().length()==0 ? "Ta" : friendEntity.getVerifyName())+"的朋友");
			}
		}
	};
	
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.activity_friend_toolbar);
		setSupportActionBar(toolbar);
	}
	
	private void initViews() {
		titleText = (TextView) findViewById(R.id.activity_friend_title);
		loadingDialog = new ListTipView(this, "正在获取...");
		recyclerView = (XRecyclerView) findViewById(R.id.activity_friend_xrecyclerview);
		recyclerView.setLoadingListener(this);
	}
	
	private void bindListeners() {
		findViewById(R.id.activity_friend_back).setOnClickListener(backClickListener);
	}
	
	private void loadFriends() {
		ApplicationEx.getAppManager().loadSelfInfo(null);
		friendManager = new FriendListController(this, recyclerView, loadingDialog);
		friendManager.setFriendClickListener(friendClickListener);
	}
	
	private void goBack() {
		if (friendManager.canExitLevel()) {
			Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
						case 101:
							User friendEntity = (User) msg.obj;
							// Message 101 carries the user whose friends are now shown. A match
							// with the signed-in user's id restores the own-friends title;
							// otherwise the same naming rule as on entry is used.
							if (friendEntity.getId() == ApplicationEx.getAppManager().getUserInfo().getId()){
								titleText.setText("我的朋友");
								break;
							}
							titleText.setText((friendEntity.getVerifyName()==null||friendEntity.getVerifyName().length()==0 ? "Ta" : friendEntity.getVerifyName())+"的朋友");
							break;
					}
				}
			};
			friendManager.exitLevel(handler);
		} else finish();
	}
	
	@Override
	public void onRefresh() {
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Any reply ends the refresh indicator, whatever its what value, and
				// loadMoreComplete is used the same way below.
				recyclerView.refreshComplete();
			}
		};
		friendManager.loadFriends(handler);
	}
	
	@Override
	public void onLoadMore() {
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				recyclerView.loadMoreComplete();
			}
		};
		friendManager.loadMoreFriends(handler);
	}
}
