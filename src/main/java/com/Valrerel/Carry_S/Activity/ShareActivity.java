/*
 * Lets the user send one of two preset messages by SMS or through any app that accepts shared
 * text. Every click first reads the radio button activity_share_s and stores the chosen message in
 * selectedMessage, which later sends reuse. The phone number comes either from the text field or
 * from a contact picked in the system contacts picker. A picked contact returns through
 * onActivityResult with request code 101, is resolved to a mobile number by readPhoneNumber and
 * passed to sendSms. Social sharing offers a chooser over ACTION_SEND.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.Valrerel.Carry_S.R;

import java.io.File;

public class ShareActivity extends AppCompatActivity {

    private String className = getClass().getName();

    private String orderShareText = "我刚刚在速配宝上成功发了一单货，没想到还送了我一份货运保险，你也来试试吧！\n点击链接下载：\nhttp://www.supeibao.example/m/hzb.html";
    private String usageShareText = "我正在使用速配宝配货，这平台不仅靠谱，而且还送货运险，据说后期还有更多活动，赶紧来试试！\n点击链接下载：\nhttp://www.supeibao.example/m/czb.html";

    //选中的分享信息
    private String selectedMessage;

    //控件
    private EditText friendNumberInput;//朋友的手机号码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        initFriendNumberInput();
        initToolbar();
        bindListeners();
    }

    private void initFriendNumberInput(){
        friendNumberInput = (EditText)findViewById(R.id.activity_share_friendnum);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_share_toolbar);
        setSupportActionBar(toolbar);
    }

    private void bindListeners() {
        findViewById(R.id.activity_share_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_share_list).setOnClickListener(clickListener);
        findViewById(R.id.activity_share_friends).setOnClickListener(clickListener);
        findViewById(R.id.activity_share_social).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //选中的分享Message
            selectedMessage = ((RadioButton)ShareActivity.this.findViewById(R.id.activity_share_s)).isChecked() ? orderShareText : usageShareText;

            switch (v.getId()) {
                case R.id.activity_share_back://返回
                    finish();
                    break;
                case R.id.activity_share_list://通讯录
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    // Request code 101 is matched in onActivityResult to route the picked contact
                    // back into sendSms.
                    startActivityForResult(intent, 101);
                    break;
                case R.id.activity_share_friends://发送给朋友
                    sendSms(friendNumberInput.getText().toString().trim());
                    break;
                case R.id.activity_share_social://分享给社交平台
                    shareContent("分享给朋友", "速配宝", selectedMessage, null);
                    break;
            }
        }
    };

    /*
      处理通讯录选择结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK, so nothing is sent.
        if(resultCode == RESULT_OK ){
            switch (requestCode){
                case 101://通讯录
                    //先取出电话号码
                    Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
                    cursor.moveToFirst();
                    String number = readPhoneNumber(cursor);
                    cursor.close();
                    sendSms(number);
                    break;
            }
        }
    }

    /*
      发送短信
     */
    private void sendSms(String number){
        // An empty number yields "smsto:", which opens the messaging app with no recipient filled
        // in.
        Uri uri = Uri.parse("smsto:" + number);
        //uri可为空，但是使用该方法的话，还是设置手机号较好
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);

        // sms短信内容
        smsIntent.putExtra("sms_body", selectedMessage);
        try {
            startActivity(smsIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(this, "找不到关联的程序,链接打开失败!",Toast.LENGTH_SHORT).show();
        }
    }

    /* 分享功能
     * @param activityTitle Activity的名字
     * @param msgTitle 消息标题
     * @param msgText 消息内容
     * @param imgPath 图片路径，不分享图片则传null
     */
    public void shareContent(String activityTitle, String msgTitle,
                             String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // NEW_TASK starts the chooser in a separate task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(Intent.createChooser(intent, activityTitle));
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(this, "找不到关联的程序,链接打开失败!",Toast.LENGTH_SHORT).show();
        }
    }


    /*
      通讯录中取出号码
     */
    private String readPhoneNumber(Cursor cursor) {
        // HAS_PHONE_NUMBER is read from the picked contact's row. When it is 0, the phone table is
        // not queried and an empty string is returned.
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int hasPhoneNumber = cursor.getInt(phoneColumn);//取出电话的int值
        String phoneResult = "";
        //如果有电话的话，使用contacts这个id来过滤，然后到Phone这张表去找所有的电话号码
        if (hasPhoneNumber >0) {
            //取得联系人的ID,相当于外键
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                    , null
                    , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?"
                    , new String[]{contactId}
                    , null);

            //取得联系人的所有电话
            if (phones.moveToFirst()){
                while (!phones.isAfterLast()) {
                    int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phones.getInt(typeindex);
                    String phoneNumber = phones.getString(index);
                    switch (phone_type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE://手机
                            phoneResult = phoneNumber;
                        break;
                    }
                    phones.moveToNext();
                }
            }

            if (!phones.isClosed()) {
                phones.close();
            }

        }

        // Strips spaces and hyphens, so "12 34-56" becomes "123456".
        return phoneResult.replace(" ", "").replace("-", "");
    }
}
