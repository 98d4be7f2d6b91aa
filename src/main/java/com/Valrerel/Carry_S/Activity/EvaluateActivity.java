/*
 * Lets the user rate the owner of an Order passed in under "entity". It first reloads that order
 * through WaybillClient, and refreshView then fills in the owner's picture, name, phone and price.
 * refreshView also decides whether rating is still open by looking for an existing comment. Commit
 * turns the star rating into a score and sends it, and the reply code decides whether the commit
 * button and rating bar stay usable. An IntegralReceiver is live only between onStart and onStop,
 * and share sends a plain-text invitation through the system chooser.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.WaybillClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Receiver.IntegralReceiver;
import com.Valrerel.Carry_S.model.Order;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class EvaluateActivity extends AppCompatActivity {
	private String className = getClass().getName();
	private Order waybill;
	private IntegralReceiver integralReceiver;
	
	private WaybillClient waybillClient = new WaybillClient();
	private RatingBar ratingBar;
	private ImageView headerImage;
	private TextView nameText, phoneText, ratingText, moneyText;
	private Button commitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		// This must run before loadWaybill, which reads waybill.getId(), and findViews must run
		// before bindListeners, which uses the ratingBar field.
		readIntentEntity();
		initToolbar();
		findViews();
		bindListeners();
		// This runs after findViews because the reply calls refreshView, which writes to every
		// looked-up view.
		loadWaybill();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// This pairs with registerIntegralReceiver in onStart, so each visible period has its own
		// receiver and none stays registered after stop.
		unregisterIntegralReceiver();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		registerIntegralReceiver();
	}
	
	private void loadWaybill() {
		// Only reply 0 is used, and it replaces the intent's order with the queried one. Any other
		// code leaves the views unfilled and the commit button as the layout set it.
		waybillClient.queryWaybill(waybill.getId(), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						waybill = (Order) msg.obj;
						refreshView();
						break;
				}
			}
		});
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.activity_evaluate_back:
					finish();
					break;
				case R.id.activity_evaluate_share:
					share("分享给朋友",
					"快运宝",
					"我刚刚在快运宝上成功发了一单货，没想到还送了我一份货运保险，你也来试试吧！"
					+"\n点击链接下载：\nhttp://www.cargo-app.example/m/app.html",
					null);
					break;
				// The cast truncates, so a rating of 3.5 sends 3.5*8+60 = 88, and a rating of 0
				// would send 60.
				case R.id.activity_evaluate_commit:
					// rating 1..5 is sent as a score from 68 to 100
					waybillClient.evaluate(waybill, (int) (ratingBar.getRating()*8+60), new Handler(){
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
								// Code -1 reopens the commit button and unlocks the bar so the
								// user can retry; every other handled code locks both.
								case -1:
									commitButton.setVisibility(View.VISIBLE);
									ratingBar.setIsIndicator(false);
									break;
								case 0:
									commitButton.setVisibility(View.GONE);
									ratingBar.setIsIndicator(true);
									Toast.makeText(ApplicationEx.getAppContext(), "评价成功.", Toast.LENGTH_SHORT).show();
									break;
								case WaybillClient.STATE_EVALUATE_NOCARGO:
									commitButton.setVisibility(View.GONE);
									ratingBar.setIsIndicator(true);
									Toast.makeText(ApplicationEx.getAppContext(), "评价错误.\n错误码:0xF006", Toast.LENGTH_SHORT).show();
									break;
								case WaybillClient.STATE_EVALUATE_NODRIVER:
									commitButton.setVisibility(View.GONE);
									ratingBar.setIsIndicator(true);
									Toast.makeText(ApplicationEx.getAppContext(), "评价错误.\n错误码:0xF007", Toast.LENGTH_SHORT).show();
									break;
								case WaybillClient.STATE_EVALUATE_NOCOMMENT:
									commitButton.setVisibility(View.GONE);
									ratingBar.setIsIndicator(true);
									Toast.makeText(ApplicationEx.getAppContext(), "该运单目前不能评价.", Toast.LENGTH_SHORT).show();
									break;
								case WaybillClient.STATE_EVALUATE_COMMENTED:
									commitButton.setVisibility(View.GONE);
									ratingBar.setIsIndicator(true);
									Toast.makeText(ApplicationEx.getAppContext(), "评价已经完成.", Toast.LENGTH_SHORT).show();
									break;
							}
						}
					});
					break;
			}
		}
	};
	
	private RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			// The cast truncates, so 3.5 shows the text for 3, and 0 leaves the previous text in
			// place.
			switch ((int)rating) {
				case 1:
					ratingText.setText("当前的用户评价：太糟了");
					break;
				case 2:
					ratingText.setText("当前的用户评价：不太好");
					break;
				case 3:
					ratingText.setText("当前的用户评价：不错哦");
					break;
				case 4:
					ratingText.setText("当前的用户评价：很好哦");
					break;
				case 5:
					ratingText.setText("当前的用户评价：太棒了");
					break;
			}
		}
	};
	
	private void refreshView() {
		// A null or empty picture URL falls back to the bundled default header image.
		if (waybill.getOwner().getHeadPicUrl() != null && waybill.getOwner().getHeadPicUrl().length() > 0)
		ImageLoader.getInstance().displayImage(waybill.getOwner().getHeadPicUrl(), headerImage);
		else headerImage.setImageResource(R.drawable.fragment_centre_header_normal);
		nameText.setText(waybill.getOwner().getVerifyName());
		phoneText.setText(waybill.getOwner().getPhone());
		// A money value of 0 shows a fixed text instead of an amount.
		moneyText.setText(waybill.getMoney()==0 ? "面议" : waybill.getMoney()+"元");
		// A comment with score 0 counts as an existing evaluation. Its total is mapped back to
		// stars, for example (84-60)/8 = 3, and the screen is locked.
		if (waybill.getComments() != null)
		for (Order.Rating commentEntity : waybill.getComments()) {
			if (commentEntity.getScore() == 0) {
				commitButton.setVisibility(View.GONE);
				ratingBar.setIsIndicator(true);
				ratingBar.setRating((commentEntity.getTotal()-60)/8);
				ratingText.setText("感谢您的宝贵评价!");
				return;
			}
		}
		// This is reached when the comment list is null or has no score-0 entry, so the user may
		// rate.
		ratingBar.setIsIndicator(false);
		commitButton.setVisibility(View.VISIBLE);
	}
	
	private void readIntentEntity() {
		try {
			waybill = (Order) getIntent().getExtras().getSerializable("entity");
		} catch (ClassCastException e) {
			// Only a wrong extra type is caught, and it is rethrown with a message naming this
			// activity.
			throw new ClassCastException(toString() + " must put entity on WaybillEntity");
		}
	}
	
	private void initToolbar() {
		Toolbar toolBar = (Toolbar) findViewById(R.id.activity_evaluate_toolbar);
		setSupportActionBar(toolBar);
	}
	
	private void findViews() {
		ratingBar = (RatingBar) findViewById(R.id.activity_evaluate_ratingbar);
		headerImage = (ImageView) findViewById(R.id.activity_evaluate_header);
		nameText = (TextView) findViewById(R.id.activity_evaluate_name);
		phoneText = (TextView) findViewById(R.id.activity_evaluate_phone);
		ratingText = (TextView) findViewById(R.id.activity_evaluate_ratingbar_text);
		moneyText = (TextView) findViewById(R.id.activity_evaluate_money);
		commitButton = (Button) findViewById(R.id.activity_evaluate_commit);
	}
	
	private void bindListeners() {
		findViewById(R.id.activity_evaluate_back).setOnClickListener(clickListener);
		findViewById(R.id.activity_evaluate_share).setOnClickListener(clickListener);
		findViewById(R.id.activity_evaluate_commit).setOnClickListener(clickListener);
		ratingBar.setOnRatingBarChangeListener(ratingListener);
	}
	
	public void share(String activityTitle, final String msgTitle, final String msgText,
	final String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain");
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/*");
				
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(Intent.createChooser(intent, activityTitle));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "找不到关联的程序,链接打开失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void registerIntegralReceiver() {
		// The receiver gets this activity, nameText and a listener; a click on the details view
		// opens BankActivity.
		integralReceiver = new IntegralReceiver(
		this, nameText, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.general_popupwindow_obtainintegral_details:
						startActivity(new Intent(EvaluateActivity.this, BankActivity.class));
						break;
				}
			}
		});
		// Only broadcasts with this action in the default category reach the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.Valrerel.Carry_S.ACTION_INTEGRAL_SHOW");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(integralReceiver, filter);
	}
	
	public void unregisterIntegralReceiver() {
		unregisterReceiver(integralReceiver);
	}
}
