/*
 * Shows a read-only profile of another user. onCreate takes a User from the launching intent.
 * loadEntity then opens a loading dialog and asks the shared client for the profile, choosing the
 * query by whether that user is a Driver or a VehicleSchedule. The reply arrives on a Handler,
 * which replaces entity with the fetched User and fills the header image, badges, phone, grade bar
 * and status rows. When nobody is logged in, an eleven-digit phone such as 13812345678 keeps its
 * first seven digits and shows as 1381234****. The views must be bound by initViews before any
 * reply is handled, and each Handler closes the dialog whatever reply code arrives.
 */
package com.Valrerel.Carry_S.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.GeneralProgressDialog;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.model.Driver;
import com.Valrerel.Carry_S.model.User;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.Valrerel.Library.RoundProgressbar.TextRoundCornerProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UInfoActivity extends AppCompatActivity {

    //region <Field>

    private String className = getClass().getName();
    /**
     * Starts as the User passed in under the "entity" key and is overwritten by the fetched User
     * on a successful reply; its runtime class picks which query loadEntity sends.
     */
    private User entity;

    private ImageView headerImage;
    private ImageView autonymImage;
    private ImageView protectImage;
    private ImageView signatureImage;
    private TextView nameText;
    private TextView phoneText;
    private TextView equityText;
    private TextRoundCornerProgressBar progressBar;

    private TextView authStatusText;
    private TextView roleText;
    private TextView orderCountText;

    private GeneralProgressDialog loadingDialog;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinfo);

        // The steps run in this order because loadEntity needs entity from readEntity to pick a
        // query and the views from initViews to display the reply.
        readEntity();
        initToolbar();
        initViews();
        bindListeners();
        loadEntity();
    }

    //region <Initialization>

    private void readEntity(){
        try {
            // Only a ClassCastException is caught, and it is rethrown with this activity's name in
            // the message, so a caller that passes a non-User under "entity" fails at creation.
            entity = (User) getIntent().getExtras().getSerializable("entity");
        }catch (ClassCastException e){
            throw new ClassCastException(this.toString() + " must put entity on UserEntity");
        }
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_uinfo_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews(){
        headerImage = (ImageView) findViewById(R.id.activity_uinfo_header);
        autonymImage = (ImageView) findViewById(R.id.activity_uinfo_autonym);
        protectImage = (ImageView) findViewById(R.id.activity_uinfo_protect);
        signatureImage = (ImageView) findViewById(R.id.activity_uinfo_signature);
        nameText = (TextView) findViewById(R.id.activity_uinfo_name);
        progressBar = (TextRoundCornerProgressBar) findViewById(R.id.activity_uinfo_progress);
        phoneText = (TextView) findViewById(R.id.activity_uinfo_phone);
        equityText = (TextView) findViewById(R.id.activity_uinfo_equity);
        authStatusText = (TextView) findViewById(R.id.activity_uinfo_info1);
        roleText = (TextView) findViewById(R.id.activity_uinfo_info2);
        orderCountText = (TextView) findViewById(R.id.activity_uinfo_info3);
    }

    private void bindListeners(){
        findViewById(R.id.activity_uinfo_back).setOnClickListener(backClickListener);
    }

    private void loadEntity(){

        // The dialog is created and shown before the query so the screen stays blocked until the
        // Handler reports back and dismisses it.
        loadingDialog = new GeneralProgressDialog.ProgressDialogBuilder(this)
            .setMessage("正在获取中...")
            .create();
        loadingDialog.show();

        // Driver and VehicleSchedule entities call different client queries and differ only in the
        // role label they show; an entity of any other class sends no query.
        if(entity instanceof Driver)
            ApplicationEx.getAppManager().getClient().queryShipper(entity.getId(), new Handler(){
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        // Only code 0 is treated as success; any other code skips the view updates
                        // and falls through to the dismiss below.
                        case 0:
                            entity = (User) msg.obj;

                            // An absent or empty URL falls back to the bundled default header
                            // image instead of asking ImageLoader to load nothing.
                            if(entity.getHeadPicUrl() != null && entity.getHeadPicUrl().length() > 0)
                                ImageLoader.getInstance().displayImage(entity.getHeadPicUrl(), headerImage);
                            else
                                headerImage.setImageResource(R.drawable.fragment_centre_header_normal);

                            nameText.setText(entity.getVerifyName());

                            // These four badge and text views are null-checked and the rest are
                            // not, so only they may be absent from the layout. Verify state 3 is
                            // the same value that reads as completed verification below.
                            if(autonymImage != null)
                                autonymImage.setVisibility(entity.getVerifyState() == 3 ? View.VISIBLE : View.GONE);

                            // Protect state 1 shows the protect and signature badges and hides the
                            // equity text; any other value shows the reverse.
                            if(protectImage != null)
                                protectImage.setVisibility(entity.getProtectState() == 1 ? View.VISIBLE : View.GONE);

                            if(signatureImage != null)
                                signatureImage.setVisibility(entity.getProtectState() == 1 ? View.VISIBLE : View.GONE);

                            if(equityText != null)
                                equityText.setVisibility(entity.getProtectState() == 1 ? View.GONE : View.VISIBLE);

                            // Mask the tail of the phone number unless the full one may be shown
                            phoneText.setText(ApplicationEx.getAppManager().isLoggedIn() ?
                                    entity.getPhone() :
                                    entity.getPhone().substring(0, 7) + "****");

                            // The same grade drives both the bar position and its label, which
                            // gets the 分 suffix; for example, grade 85 shows as 85分.
                            progressBar.setProgress(entity.getGrade());
                            progressBar.setProgressText(entity.getGrade() + "分");

                            // States 0 to 3 map to not verified, under review, failed and
                            // verified; any other value leaves the text as the layout set it.
                            switch (entity.getVerifyState()){
                                case 0:
                                    authStatusText.setText("尚未认证");
                                    break;
                                case 1:
                                    authStatusText.setText("审核中");
                                    break;
                                case 2:
                                    authStatusText.setText("认证失败");
                                    break;
                                case 3:
                                    authStatusText.setText("完成认证");
                                    break;
                            }

                            // Driver entities were resolved through queryShipper, so this branch
                            // labels the user with the shipper role.
                            roleText.setText("货主用户");

                            orderCountText.setText(entity.getFinishCount() + " 单");
                            break;
                    }

                    // Runs after the switch for every code, so the dialog closes on failure as
                    // well as on success.
                    loadingDialog.dismiss();
                }
            });
        else if(entity instanceof VehicleSchedule)
            ApplicationEx.getAppManager().getClient().queryOwner(entity.getId(), new Handler(){
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        case 0:
                            entity = (User) msg.obj;

                            if(entity.getHeadPicUrl() != null && entity.getHeadPicUrl().length() > 0)
                                ImageLoader.getInstance().displayImage(entity.getHeadPicUrl(), headerImage);
                            else
                                headerImage.setImageResource(R.drawable.fragment_centre_header_normal);

                            nameText.setText(entity.getVerifyName());

                            if(autonymImage != null)
                                autonymImage.setVisibility(entity.getVerifyState() == 3 ? View.VISIBLE : View.GONE);

                            if(protectImage != null)
                                protectImage.setVisibility(entity.getProtectState() == 1 ? View.VISIBLE : View.GONE);

                            if(signatureImage != null)
                                signatureImage.setVisibility(entity.getProtectState() == 1 ? View.VISIBLE : View.GONE);

                            if(equityText != null)
                                equityText.setVisibility(entity.getProtectState() == 1 ? View.GONE : View.VISIBLE);

                            // Mask the tail of the phone number unless the full one may be shown
                            phoneText.setText(ApplicationEx.getAppManager().isLoggedIn() ?
                                    entity.getPhone() :
                                    entity.getPhone().substring(0, 7) + "****");

                            progressBar.setProgress(entity.getGrade());
                            progressBar.setProgressText(entity.getGrade() + "分");

                            switch (entity.getVerifyState()){
                                case 0:
                                    authStatusText.setText("尚未认证");
                                    break;
                                case 1:
                                    authStatusText.setText("审核中");
                                    break;
                                case 2:
                                    authStatusText.setText("认证失败");
                                    break;
                                case 3:
                                    authStatusText.setText("完成认证");
                                    break;
                            }

                            // VehicleSchedule entities came from queryOwner, hence the
                            // vehicle-owner role label.
                            roleText.setText("车主用户");

                            orderCountText.setText(entity.getFinishCount() + " 单");
                            break;
                    }

                    loadingDialog.dismiss();
                }
            });
    }

    //endregion

    //region <Listener>

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is bound only to the back view; finishing returns to whichever screen
            // opened this one.
            switch (v.getId()){
                case R.id.activity_uinfo_back:
                    finish();
                    break;
            }
        }
    };

    //endregion

}
