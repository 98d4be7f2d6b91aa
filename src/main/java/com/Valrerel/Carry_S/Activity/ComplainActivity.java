/*
 * Lets a user file a complaint about an order. The user and order come from the "uentity" and
 * "wentity" extras, and the reason tags come from a string-array resource shown in a FlowLayout.
 * Checking or unchecking a tag adds or removes its text in selectedTags. Submit needs at least one
 * tag or some text. It then joins the tags and text, sends them through TalkingClient with the
 * user and order, and keeps the button disabled until the Handler replies; success clears the
 * text, shows a toast and closes the screen.
 */
package com.Valrerel.Carry_S.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.TalkingClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.User;
import com.galvolor.FlowLayout.FlowLayout;
import com.galvolor.FlowLayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

public class ComplainActivity extends AppCompatActivity {

    private String className = getClass().getName();

    private TalkingClient talkingClient;

    private User userEntity;
    private Order waybillEntity;

    private FlowLayout tagLayout;
    private List<String> tagItems;
    private List<String> selectedTags;

    private EditText contentEdit;

    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);

        readEntities();
        initToolbar();
        initViews();
        initTags();
        bindClicks();
        initClient();
    }

    /**
     * A wrong type under either key is rethrown as a ClassCastException whose message names the
     * expected entities.
     */
    private void readEntities() {
        try {
            userEntity = (User) getIntent().getExtras().getSerializable("uentity");
            waybillEntity = (Order) getIntent().getExtras().getSerializable("wentity");
        } catch (ClassCastException ex) {
            throw new ClassCastException(toString() + " must put entity on UserEntity/WaybillEntity");
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_complain_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        tagLayout = (FlowLayout) findViewById(R.id.activity_complain_flowlayout);
        contentEdit = (EditText) findViewById(R.id.activity_complain_text);
        submitButton = (Button) findViewById(R.id.activity_complain_submit);
    }

    /**
     * tagItems keeps the order of the resource array, so the positions FlowLayout reports index
     * straight into it. selectedTags keeps the order in which tags were checked.
     */
    private void initTags() {
        tagItems = new ArrayList<>();
        String[] strings = getResources().getStringArray(R.array.activity_complain_text);
        for (String string : strings) {
            tagItems.add(string);
        }
        selectedTags = new ArrayList<>();
        tagLayout.setAdapter(new TagAdapter(this, tagItems));
        tagLayout.setTagItemClickListener(tagClickListener);
    }

    private void bindClicks() {
        findViewById(R.id.activity_complain_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_complain_submit).setOnClickListener(clickListener);
    }

    private void initClient() {
        talkingClient = new TalkingClient();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_complain_back:
                    finish();
                    break;

                case R.id.activity_complain_submit:
                    // The text length is measured before trimming, so text made only of spaces
                    // counts as input and sends just the tag part.
                    if (selectedTags.size() == 0 && contentEdit.getText().length() == 0) {
                        // 如果选项为空且文本框为空，则弹出提示信息

                        Toast.makeText(ComplainActivity.this, "请您选择或输入一个投诉理由,谢谢您的支持.", Toast.LENGTH_SHORT).show();
                    } else {
                        // 合成所有选中的items和自定义文本框的文本合成文本contents

                        StringBuffer content = new StringBuffer();
                        // Each tag is followed by "|" and then the trimmed text is added. For
                        // example, tags A and B with text " late " give "A|B|late"; tags alone
                        // give "A|B|", and text alone gives "late".
                        for (String string : selectedTags)
                            content.append(string + "|");
                        content.append(contentEdit.getText().toString().trim());
                        String contents = content.toString();

                        // 调用TalkingClient提交投诉理由
                        talkingClient.complain(userEntity, waybillEntity, contents, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what) {
                                    // A failure only re-enables the button, keeps the typed text
                                    // and shows no message.
                                    case -1:
                                        submitButton.setText("确认提交");
                                        submitButton.setEnabled(true);
                                        break;

                                    case 0:
                                        contentEdit.setText("");
                                        submitButton.setText("确认提交");
                                        submitButton.setEnabled(true);
                                        Toast.makeText(ApplicationEx.getAppContext(), "提交成功,我们尽可能在短时间给您答复,请您保持联系.", Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                                }
                            }
                        });
                        submitButton.setText("提交中...");
                        submitButton.setEnabled(false);
                    }
                    break;
            }
        }
    };

    private FlowLayout.TagItemClickListener tagClickListener = new FlowLayout.TagItemClickListener() {
        @Override
        public void onTagChecked(int position, boolean ischecked) {
            // Unchecking removes the first equal string from selectedTags.
            if (ischecked)
                selectedTags.add(tagItems.get(position));
            else
                selectedTags.remove(tagItems.get(position));
        }
    };

}
