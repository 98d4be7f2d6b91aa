/*
 * Hosts one fragment chosen by the current user's type: AutonymShipperFragment for type 0 and
 * RechargeFragment for type 1, placed in activity_autonym_content. Any other type adds nothing and
 * leaves the container empty. The back button finishes the activity.
 */
package com.Valrerel.Carry_S.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.fragment.AutonymShipperFragment;
import com.Valrerel.Carry_S.fragment.RechargeFragment;

public class AutonymActivity extends AppCompatActivity {

    private String className = getClass().getName();

    private Fragment shipperFragment = new AutonymShipperFragment();

    private Fragment rechargeFragment = new RechargeFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autonym);
        initToolbar();
        initFragments();
        bindListeners();
    }

    /** 初始化工具条 */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.activity_autonym_toolbar);
        setSupportActionBar(toolbar);
    }

    /** 初始化片段 */
    private void initFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // After a recreation the fragment manager has already restored the fragment.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.activity_autonym_content);
        // Adopting the restored instance makes the isAdded checks below see it as added, so a
        // second copy is not stacked on top.
        if (restored instanceof AutonymShipperFragment) shipperFragment = restored;
        if (restored instanceof RechargeFragment) rechargeFragment = restored;
        // getUserInfo must already be loaded here, or this line fails with a NullPointerException.
        switch (ApplicationEx.getAppManager().getUserInfo().getType()){
            case 0:
                if(!shipperFragment.isAdded())
                    ft.add(R.id.activity_autonym_content, shipperFragment);
                break;
            case 1:
                if(!rechargeFragment.isAdded())
                    ft.add(R.id.activity_autonym_content, rechargeFragment);
                break;
        }
        // Committed even when nothing was added, which leaves an empty transaction.
        ft.commit();
    }

    /** 绑定侦听器 */
    private void bindListeners() {
        findViewById(R.id.activity_autonym_back).setOnClickListener(backClickListener);
    }

    /** 返回按钮点击侦听器 */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_autonym_back:
                    finish();
                    break;
            }
        }
    };
}
