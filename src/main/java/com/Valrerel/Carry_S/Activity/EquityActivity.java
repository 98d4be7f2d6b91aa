/*
 * Shows a join screen for a protection plan, with a button that follows the protect state kept in
 * the user info held by ApplicationEx. Tapping join builds a 200.0 BillItem and opens PayActivity
 * with request code 0. When that returns RESULT_OK, the state is set to 1, the button is refreshed
 * and a success dialog appears. onResume re-reads the state, so the button matches it whenever the
 * screen comes back.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.MessageDialog;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.model.BillItem;

public class EquityActivity extends AppCompatActivity {
	private String className = getClass().getName();
	private Button joinButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equity);
		initToolbar();
		initViews();
		bindListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here, rather than only in onCreate, picks up state changes made while another
		// screen was in front.
		refreshJoinButton();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled, so a cancelled payment leaves both the
		// state and the button unchanged.
		switch(requestCode) {
			case 0:
				switch(resultCode) {
					case RESULT_OK:
						// The state is set locally to 1, the same value refreshJoinButton maps to
						// the disabled "joined" label.
						ApplicationEx.getAppManager().getUserInfo().setProtectState(1);
						refreshJoinButton();
						new MessageDialog.MessageDialogBuilder(this)
						.setTitle("提示")
						.setMessage("支付成功,感谢您的加入!")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						})
						.create().show();
						break;
				}
				break;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.activity_equity_back:
					finish();
					break;
				case R.id.activity_equity_join:
					// The bill is one unit of the plan at 200.0, with an empty code and type 0.
					BillItem entity = new BillItem()
					.setType(0)
					.setCode("")
					.setTitle("权益保障金")
					.setInfo("客户权益保障计划资金")
					.setCount(1)
					.setMoney(200.0);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity", entity);
					// The bill goes in under "entity" with type 10, and request code 0 links the
					// reply back to onActivityResult.
					bundle.putInt("type", 10);
					intent.putExtras(bundle);
					intent.setClass(EquityActivity.this, PayActivity.class);
					startActivityForResult(intent, 0);
					break;
			}
		}
	};
	
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.activity_equity_toolbar);
		setSupportActionBar(toolbar);
	}
	
	private void initViews() {
		joinButton = (Button) findViewById(R.id.activity_equity_join);
	}
	
	private void bindListeners() {
		findViewById(R.id.activity_equity_back).setOnClickListener(clickListener);
		findViewById(R.id.activity_equity_join).setOnClickListener(clickListener);
	}
	
	private void refreshJoinButton() {
		// State -1 disables the button as unknown, 0 enables it to join and 1 disables it as
		// joined; any other value leaves the button as it was.
		switch (ApplicationEx.getAppManager().getUserInfo().getProtectState()) {
			case -1:
				joinButton.setEnabled(false);
				joinButton.setText("状态未知");
				break;
			case 0:
				joinButton.setEnabled(true);
				joinButton.setText("立即加入");
				break;
			case 1:
				joinButton.setEnabled(false);
				joinButton.setText("已经加入");
				break;
		}
	}
}
