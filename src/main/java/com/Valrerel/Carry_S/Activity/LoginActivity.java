/*
 * Phone-number login screen: the user enters a phone number, requests an SMS code, then submits
 * the number and the code to log in through the shared app manager. One click listener handles
 * every button, and the SMS and login requests report back through Handler callbacks keyed on
 * `msg.what`. A separate `timerHandler` steps the send-code button through sending, countdown and
 * reset. A launch extra called "mode" decides what the back key does. On a successful login the
 * screen returns RESULT_OK and closes.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.MessageDialog;
import com.Valrerel.Carry_S.R;

public class LoginActivity extends AppCompatActivity
{
	private String className = this.getClass().getName();

	private EditText phoneInput;
	private EditText codeInput;
	private Button sendAuthButton;
	private Button submitButton;
	private CheckBox agreementCheckBox;

	/**
	 * Read from the launching Intent's "mode" extra, defaulting to 0; onKeyDown branches on it.
	 */
	private int mode = 0;

	/**
	 * Seconds left before the send-code button unlocks; only `timerHandler` reads and writes it.
	 */
	private int countdown = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		loadMode();
		setupToolbar();
		bindViews();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always reported as consumed, even when mode matches no case and nothing
		// happens.
		boolean handled = true;

		if(keyCode == KeyEvent.KEYCODE_BACK) {
			switch(mode) {
				case 0:
					finish();
					break;
				// Mode 1 opens MainActivity without calling finish, so this screen stays on the
				// back stack beneath it.
				case 1:
					startActivity(new Intent(LoginActivity.this,MainActivity.class));
					break;
				default:
					break;
			}
		}
		else handled = super.onKeyDown(keyCode,event);

		return handled;
	}

	private void loadMode()
	{
		mode = getIntent().getIntExtra("mode",0);
	}

	private void setupToolbar()
	{
		Toolbar toolbar = (Toolbar)findViewById(R.id.activity_login_toolbar);
		setSupportActionBar(toolbar);
	}

	private void bindViews()
	{
		phoneInput = (EditText)findViewById(R.id.activity_login_phone);
		codeInput = (EditText)findViewById(R.id.activity_login_code);
		sendAuthButton = (Button)findViewById(R.id.activity_login_sendauth);
		submitButton = (Button)findViewById(R.id.activity_login_submit);

		agreementCheckBox = (CheckBox)findViewById(R.id.activity_login_read);

		// Prefills the number last saved by the app manager; when it is non-empty, focus jumps
		// straight to the code field.
		phoneInput.setText(ApplicationEx.getAppManager().getSavedPhone());
		if(!phoneInput.getText().toString().equals(""))
			codeInput.requestFocus();
	}

	private void bindListeners()
	{
		findViewById(R.id.activity_login_back).setOnClickListener(clickListener);
		findViewById(R.id.activity_login_contact).setOnClickListener(clickListener);
		findViewById(R.id.activity_login_sendauth).setOnClickListener(clickListener);
		findViewById(R.id.activity_login_agreement).setOnClickListener(clickListener);
		findViewById(R.id.activity_login_submit).setOnClickListener(clickListener);

		// Only the code field is watched; the phone field has no watcher.
		codeInput.addTextChangedListener(new CodeTextWatcher());
	}

	// Hides the soft keyboard once a full code has been entered
	private class CodeTextWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable editable)
		{
			String number = editable.toString();
			// Uses >= rather than == so that pasting a longer string still hides the keyboard.
			if(number.length() >= 6){
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(getCurrentFocus()!=null) inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	// 1: sending, 2: start countdown, 3: countdown tick, 4: reset button
	private Handler timerHandler = new Handler()
	{
		// Button label saved by message 1 and restored once the countdown ends; message 3 assumes
		// message 1 has already run.
		String originalText;

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch(msg.what) {
				case 1:
					sendAuthButton.setEnabled(false);
					originalText = sendAuthButton.getText().toString();
					sendAuthButton.setText("发送中");
					break;
				case 2:
					// Trace: "60s" is shown now; each tick with countdown > 1 reschedules itself
					// and decrements, so the label runs 59…1. The tick that finds countdown at 1
					// restores the label, about 60 seconds after this.
					countdown = 60;
					sendAuthButton.setText(countdown + "s");
					timerHandler.sendEmptyMessageDelayed(3,1000);
					break;
				case 4:
					// Zeroing the counter makes the immediate message 3 take the restore branch at
					// once.
					countdown = 0;
					timerHandler.sendEmptyMessage(3);
					break;
				case 3:
					if(countdown>1){
						timerHandler.sendEmptyMessageDelayed(3,1000);
						countdown--;
						sendAuthButton.setText(countdown + "s");

					}else{
						sendAuthButton.setText(originalText);
						sendAuthButton.setEnabled(true);
					}
					break;

			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Both fields are read on every click, including back and contact, though only the
			// send and submit cases use them.
			String phoneStr = phoneInput.getText().toString();
			String codeStr = codeInput.getText().toString();
			switch(v.getId()) {
				case R.id.activity_login_back:
					// Passing a null event works because the back branch of onKeyDown never
					// touches the event.
					onKeyDown(KeyEvent.KEYCODE_BACK,null);
					break;
				case R.id.activity_login_contact:
					MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(LoginActivity.this);
					builder.setTitle("拨号");
					builder.setMessage("4000-000-000");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
							startActivity(new Intent("android.intent.action.DIAL",Uri.parse("tel:4000000000")));
						}
					});
					builder.setNegativeButton("取消",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
					break;
				case R.id.activity_login_sendauth:
					// Needs 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine more.
					// For example 13812345678 passes, while 12812345678 and any 10-digit number
					// fail.
					if(phoneStr.matches("1[34578]\\d{9}")){
						ApplicationEx.getAppManager().sendSms(phoneStr,new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								super.handleMessage(msg);
								switch(msg.what) {
									case 0:
										Toast.makeText(ApplicationEx.getAppContext(),"验证码发送成功,请注意查收短信!",Toast.LENGTH_SHORT).show();
										// The countdown starts only on a success reply; until then
										// the button stays in the "sending" state set by message
										// 1.
										timerHandler.sendEmptyMessage(2); break;
									// Every failure, including -1 (no toast), re-enables the send
									// button through message 4.
									case UserClient.STATE_SENDSMS_NOPHONE:
										timerHandler.sendEmptyMessage(4);
										Toast.makeText(ApplicationEx.getAppContext(),"手机号码有误,请核对后重试!",Toast.LENGTH_SHORT).show(); break;
									case UserClient.STATE_SENDSMS_FAILURE:
										timerHandler.sendEmptyMessage(4);
										Toast.makeText(ApplicationEx.getAppContext(),"验证码发送失败,请稍后重试!",Toast.LENGTH_SHORT).show(); break;
									case -1:
										timerHandler.sendEmptyMessage(4);
										break;
								}
							}
						});
						// This goes to the back of the UI queue, so the button is disabled only
						// after onClick returns. If the SMS callback were delivered first, message
						// 1 would disable it again with nothing to unlock it.
						timerHandler.sendEmptyMessage(1);
					}
					else
						Toast.makeText(LoginActivity.this,"手机号码格式不正确,请核对后重试!",Toast.LENGTH_SHORT).show();
					break;
				case R.id.activity_login_agreement:
					Intent intent_a = new Intent(LoginActivity.this,BrowserActivity.class);
					intent_a.putExtra("url","http://www.app.example/agreement/index.html");
					startActivity(intent_a);
					break;
				case R.id.activity_login_submit:
					// Checks run in order: phone format, then a six-digit code, then the agreement
					// box. The first failure shows its toast and stops.
					if(!phoneStr.matches("1[34578]\\d{9}")){
						Toast.makeText(LoginActivity.this,"手机号码格式不正确,请核对后重试!",Toast.LENGTH_SHORT).show();
						break;
					}
					if(!codeStr.matches("\\d{6}")){
						Toast.makeText(LoginActivity.this,"验证码格式不正确,请核对后重试!",Toast.LENGTH_SHORT).show();
						break;
					}
					if(!agreementCheckBox.isChecked()){
						Toast.makeText(LoginActivity.this,"您必须了解并同意《服务协议》!",Toast.LENGTH_SHORT).show();
						break;
					}
					// The button is disabled after this call; a reply cannot be handled before
					// this click handler returns, since both run on the UI thread.
					ApplicationEx.getAppManager().login(phoneStr,codeStr,new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							super.handleMessage(msg);
							switch(msg.what) {
								case 0:
									Toast.makeText(ApplicationEx.getAppContext(),"登录成功!",Toast.LENGTH_SHORT).show();
									// The result is set before finish so the caller receives
									// RESULT_OK. The device submission and the one-shot location
									// broadcast are fired first, without waiting for either.
									LoginActivity.this.setResult(RESULT_OK);
									ApplicationEx.getAppManager().submitDevice();
									LoginActivity.this.sendBroadcast(new Intent("com.Valrerel.Carry_S.ACTION_SUBMITLOCATION_ONCE"));
									finish();
									break;
								case UserClient.STATE_LOGIN_NOPHONE:
									Toast.makeText(ApplicationEx.getAppContext(),"登录失败!\n错误码:0xF000",Toast.LENGTH_SHORT).show();
									break;
								case UserClient.STATE_LOGIN_NOTYPE:
									Toast.makeText(ApplicationEx.getAppContext(),"登录失败!\n错误码:0xF002",Toast.LENGTH_SHORT).show();
									break;
								case UserClient.STATE_LOGIN_NODRIVER:
									Toast.makeText(ApplicationEx.getAppContext(),"登录失败!该用户已经在车主端注册.",Toast.LENGTH_SHORT).show();
									break;
								case UserClient.STATE_LOGIN_NOCARGO:
									Toast.makeText(ApplicationEx.getAppContext(),"登录失败!该用户已经在货主端注册.",Toast.LENGTH_SHORT).show();
									break;
								case UserClient.STATE_LOGIN_NOCODE:
									Toast.makeText(ApplicationEx.getAppContext(),"登录失败!验证码错误.\n错误码:0xF001",Toast.LENGTH_SHORT).show();
								default:
									break;
							}
							// Runs for every reply, including success just before the activity
							// closes, so a failed login always leaves the button usable again.
							submitButton.setEnabled(true);
							submitButton.setText("登录");
						}
					});
					submitButton.setText("登录中...");
					submitButton.setEnabled(false);
					break;
			}
		}
	};

}
