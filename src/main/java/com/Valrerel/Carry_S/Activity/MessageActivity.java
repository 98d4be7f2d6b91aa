/*
 * Shows a two-tab message screen whose tabs are push messages and system messages, each a fragment
 * hosted by a FragmentTabHost. The tab titles come from string resources and also serve as the tab
 * tags. The tab shown first comes from the launching intent's "index" extra. A message click from
 * the adapter passes the notification's data to SerialNetReceiver, which handles it as an opened
 * notification.
 */
package com.Valrerel.Carry_S.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Receiver.SerialNetReceiver;
import com.Valrerel.Carry_S.adapter.MessageAdapter;
import com.Valrerel.Carry_S.fragment.MessagePushFragment;
import com.Valrerel.Carry_S.fragment.MessageSystemFragment;
import com.Valrerel.Carry_S.model.Notification;

public class MessageActivity extends AppCompatActivity implements MessageAdapter.OnMessageClickListener {

    private String          className       =   getClass().getName();

    private FragmentTabHost tabHost;

    /**
     * Placeholders until initTabs fills them from resources; entry i titles the fragment class at
     * the same index of tabClasses.
     */
    private String[]        tabTitles       =   {"",""};
    private Class[]         tabClasses      =   {MessagePushFragment.class, MessageSystemFragment.class};

    private View.OnClickListener backClickListener       = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_message_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initToolbar();
        initTabs();
        bindBackButton();
    }

    @Override
    public void onMessageClicked(Notification message) {
        SerialNetReceiver.handleOpenedNotification(this, message.getData());
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.activity_message_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initTabs(){
        tabTitles[0] = getResources().getString(R.string.activity_message_put);
        tabTitles[1] = getResources().getString(R.string.activity_message_system);
        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must come before addTab, since it gives the host the fragment manager and the
        // container that the tab fragments are placed in.
        tabHost.setup(this, getSupportFragmentManager(), R.id.activity_message_content);
        for (int i=0;i<tabClasses.length;i++){
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabIndicator(i));
            tabHost.addTab(tabSpec, tabClasses[i], null);
        }
        // 0 selects the push tab and 1 the system tab, following the tabClasses order; a missing
        // extra opens the push tab.
        int index = getIntent().getIntExtra("index", 0x00);
        tabHost.setCurrentTab(index);
    }

    private void bindBackButton(){
        findViewById(R.id.activity_message_back).setOnClickListener(backClickListener);
    }

    private View createTabIndicator(int index){
        View view = LayoutInflater.from(this).inflate(R.layout.general_tab_item, null);
        TextView textView = (TextView)view.findViewById(R.id.general_tab_item_textview);
        textView.setText(tabTitles[index]);
        return view;
    }

}
