/*
 * Collects a real name, an ID number and an ID photo, submits them for verification, and shows the
 * current verification state. On creation, loadVerifyStatus shows a progress dialog, queries the
 * status, then fills the form and sets the state text and submit button from the user's cached
 * verify state. Tapping the photo area opens a camera/album chooser. The chosen image comes back
 * to onActivityResult with request code 101 or 102 and is cropped with code 103 into the file at
 * photoUri, then shown. Submit validates the fields and that file, sends them through
 * submitVerify, and a main-thread Handler updates the button and state text from the result code.
 */
package com.Valrerel.Carry_S.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.GeneralProgressDialog;
import com.Valrerel.Carry_S.Expand.MessageDialog;
import com.Valrerel.Carry_S.Expand.SelectPicPopupWindow;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Tools.ImageLauncher;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 货主实名认证界面
 */
public class AutonymShipperFragment extends Fragment {

    private String tag = this.getClass().getName();
    private TextView stateView; // 当前状态显示

    private EditText nameEdit; // 姓名

    private EditText idEdit; // 身份证号码
    private ImageView idPhotoView; // 身份证照片显示
    /**
     * File location shared by the chooser, crop and submit steps. It is set when a chooser button
     * is pressed or restored from the saved state, so it can be null before that, which is why
     * submit checks it.
     */
    private Uri photoUri;

    private Button submitButton; // 确认提交按钮

    /**
     * 视图点击回调
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fragment_autonym_shipper_idphoto: // 身份证照片选取
                    // Handles the chooser's camera and album buttons. photoUri is fixed before
                    // either branch, so the capture and the later crop use one file in the
                    // external cache dir, replacing any earlier pick.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            photoUri = Uri.fromFile(new File(getContext().getExternalCacheDir().getPath()
                                    + File.separator
                                    + "autonym_shipper_idphoto.jpg"));

                            switch (view.getId()) {
                                case R.id.general_popupwindow_selectpic_camera:
                                    // Request code 101 returns to onActivityResult, which crops
                                    // the captured file in place.
                                    ImageLauncher.startCapture(AutonymShipperFragment.this, photoUri, 101);
                                    break;
                                case R.id.general_popupwindow_selectpic_album:
                                    // Request code 102 returns the picked image's Uri in the
                                    // result intent; onActivityResult crops it into photoUri.
                                    ImageLauncher.startPhotoActivity(AutonymShipperFragment.this, photoUri, 102);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    SelectPicPopupWindow.show(getActivity(), idPhotoView, listener, R.drawable.fragment_autonym_shipper_id);
                    break;
                case R.id.fragment_autonym_shipper_submit: // 提交认证资料
                    String name = nameEdit.getText().toString(); // 真实姓名
                    String id = idEdit.getText().toString(); // 身份证号码

                    // Only the empty string is rejected; a name made of spaces passes because
                    // nothing trims it.
                    if (name.equals("")) {
                        Toast.makeText(getActivity(), "真实姓名不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Only the length is checked: an 18-character entry such as 17 digits plus X
                    // passes, while a 15-character one is refused with a toast and no request is
                    // sent.
                    if (id.length() != 18) {
                        Toast.makeText(getActivity(), "您输入的证件号码不正确,请核对后重试.", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // The file must exist on disk, so a chooser opened but cancelled before the
                    // crop still fails here unless an earlier pick left a file at that path.
                    if (photoUri == null || !new File(photoUri.getPath()).exists()) {
                        Toast.makeText(getActivity(), "您还未选择证件照片,请核对后重试.", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // The Handler is created on the UI thread, so handleMessage runs on the main
                    // looper and may touch views. Codes 0, -1 and the big-data constant select the
                    // outcome; any other code only reaches the dismiss call.
                    ApplicationEx.getAppManager().submitVerify(name, id, new File(photoUri.getPath()), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                // On success the button stays disabled, matching the under-review
                                // state that loadVerifyStatus shows for verify state 1.
                                case 0: // 提交成功
                                    Toast.makeText(ApplicationEx.getAppContext(), "资料提交成功,审核之后将第一时间通知到您!", Toast.LENGTH_SHORT).show();
                                    stateView.setText("提交审核中...");
                                    submitButton.setEnabled(false); // 让提交按钮不可点击
                                    submitButton.setText("审核中不可修改");
                                    break;
                                case -1: // 提交失败
                                    // Failure re-enables the button with its submit label so the
                                    // user can retry.
                                    submitButton.setEnabled(true); // 让提交按钮可点击
                                    submitButton.setText("确认提交");
                                    break;
                                case UserClient.STATE_SUBMITVERIFY_BIGDATA: // 上传文件过大，提交失败
                                    Toast.makeText(ApplicationEx.getAppContext(), "文件数据太大,资料提交失败.请稍后重试!", Toast.LENGTH_SHORT).show();
                                    submitButton.setEnabled(true); // 让提交按钮可点击
                                    submitButton.setText("确认提交");
                                    break;
                            }
                            loadingDialog.dismiss();
                        }
                    });

                    // Disabled right after the request is issued so a second tap cannot send a
                    // duplicate submission; the Handler above re-enables it on a failure code.
                    submitButton.setEnabled(false); // 让提交按钮不可点击
                    submitButton.setText("正在提交中...");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created and shown by loadVerifyStatus; both the status query and the submit result handlers
     * call dismiss on it.
     */
    private GeneralProgressDialog loadingDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_autonym_shipper, container, false);
        // A photo or crop still open when the screen was recreated writes to the same file.
        if (savedInstanceState != null) photoUri = savedInstanceState.getParcelable("photoUri");
        // Views must be bound before listeners are set and before loadVerifyStatus, whose Handler
        // writes into them.
        findViews(rootView);
        setListeners(rootView);
        loadVerifyStatus();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreateView reads back.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the previous image and file as they
        // were.
        switch (resultCode) {
            case FragmentActivity.RESULT_OK:
                switch (requestCode) {
                    case 101:
                        // The camera wrote to photoUri, so it is both crop source and destination
                        // at 1000 by 800; the crop result returns with code 103.
                        ImageLauncher.startClip(this, photoUri, photoUri, 1000, 800, 103);
                        break;
                    case 102:
                        // The album result carries the picked image's Uri in data; the crop writes
                        // it into photoUri.
                        ImageLauncher.startClip(this, data.getData(), photoUri, 1000, 800, 103);
                        break;
                    case 103:
                        Bitmap b_cropp = null;

                        try {
                            // Reads the cropped file back through the content resolver. On an
                            // IOException the bitmap stays null and the view keeps its previous
                            // image.
                            InputStream in = getActivity().getContentResolver().openInputStream(photoUri);
                            b_cropp = BitmapFactory.decodeStream(in);
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (b_cropp != null) {
                            idPhotoView.setImageBitmap(b_cropp);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void findViews(View rootView) {
        stateView = (TextView) rootView.findViewById(R.id.fragment_autonym_shipper_state);
        nameEdit = (EditText) rootView.findViewById(R.id.fragment_autonym_shipper_name_edittext); // 姓名
        idEdit = (EditText) rootView.findViewById(R.id.fragment_autonym_shipper_id_edittext); // 身份证号码
        idPhotoView = (ImageView) rootView.findViewById(R.id.fragment_autonym_shipper_idphoto_imageview); // 身份证照片显示
        submitButton = (Button) rootView.findViewById(R.id.fragment_autonym_shipper_submit);
    }

    private void setListeners(View rootView) {
        rootView.findViewById(R.id.fragment_autonym_shipper_idphoto).setOnClickListener(clickListener);
        rootView.findViewById(R.id.fragment_autonym_shipper_submit).setOnClickListener(clickListener);
    }

    /**
     * 载入当前的审核状态
     */
    private void loadVerifyStatus() {
        // The progress dialog stays up while queryVerify runs. The Handler, created on the UI
        // thread, fills the form and dismisses the dialog for either result code.
        loadingDialog = new GeneralProgressDialog.ProgressDialogBuilder(getContext())
                .setMessage("正在获取中...")
                .create();
        loadingDialog.show();

        ApplicationEx.getAppManager().queryVerify(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: // 载入成功
                        // msg.obj holds the returned record with the keys verifyname,
                        // verifynumber, verifypic and remark read below. The branch itself is
                        // chosen from the cached user info's verify state, not from this record.
                        JSONObject info = (JSONObject) msg.obj;
                        // Memory and disk caching let later displays of the stored ID photo reuse
                        // the loaded image.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build();

                        switch (ApplicationEx.getAppManager().getUserInfo().getVerifyState()) {
                            case 0: // 尚未认证
                                stateView.setText("尚未申请认证.");
                                stateView.setTextColor(Color.parseColor("#FF0000"));
                                submitButton.setEnabled(true); // 让提交按钮可点击
                                submitButton.setText("确认提交");
                                break;
                            case 1: // 审核中
                                // Each lookup is wrapped so that a missing key or a failed display
                                // only logs; the state text and button below are still set.
                                try {
                                    nameEdit.setText(info.getString("verifyname")); // 姓名
                                    idEdit.setText(info.getString("verifynumber")); // 身份证号码
                                    // The stored photo name is appended to a fixed base address to
                                    // form the image location.
                                    ImageLoader.getInstance().displayImage("https://pic.freight.example/" + info.getString("verifypic"), idPhotoView, options); // 身份证照片显示
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                stateView.setText("审核中...");
                                stateView.setTextColor(Color.parseColor("#FFFF00"));
                                submitButton.setEnabled(false); // 让提交按钮不可点击
                                submitButton.setText("审核中不可修改");
                                break;
                            case 2: // 审核失败
                                // Starts empty so the reason line still prints if the remark
                                // lookup throws, giving a bare reason label.
                                String remark = "";
                                try {
                                    nameEdit.setText(info.getString("verifyname")); // 姓名
                                    idEdit.setText(info.getString("verifynumber")); // 身份证号码
                                    ImageLoader.getInstance().displayImage("https://pic.freight.example/" + info.getString("verifypic"), idPhotoView, options); // 身份证照片显示
                                    remark = info.getString("remark");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                stateView.setText("认证失败,请修改后重新提交资料.\n原因:" + remark);
                                stateView.setTextColor(Color.parseColor("#FF0000"));
                                // Re-enabled so corrected data can be resubmitted.
                                submitButton.setEnabled(true);
                                submitButton.setText("确认修改");
                                break;
                            case 3: // 认证成功
                                try {
                                    nameEdit.setText(info.getString("verifyname")); // 姓名
                                    idEdit.setText(info.getString("verifynumber")); // 身份证号码
                                    ImageLoader.getInstance().displayImage("https://pic.freight.example/" + info.getString("verifypic"), idPhotoView, options); // 身份证照片显示
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                stateView.setText("恭喜,认证成功.");
                                stateView.setTextColor(Color.parseColor("#008000"));
                                // A verified user can still resubmit, so the button stays enabled
                                // with a resubmit label.
                                submitButton.setEnabled(true); // 让提交按钮可点击
                                submitButton.setText("重新提交资料认证");
                                break;
                            // Any other state code shows a failure text and relabels the button,
                            // leaving its enabled state unchanged.
                            default:
                                stateView.setText("获取状态失败...");
                                submitButton.setText("确认提交");
                                break;
                        }
                        break;
                    case -1: // 载入失败
                        // On load failure the only way out is the dialog button, which closes the
                        // host activity; a screen already left shows nothing.
                        if (getContext() == null) break;
                        new MessageDialog.MessageDialogBuilder(getContext())
                                .setTitle("提示")
                                .setMessage("加载数据失败,请稍后重试.")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getActivity().finish();
                                    }
                                })
                                .create()
                                .show();
                        break;
                }
                // Reached for every result code, so the dialog closes whether or not loading
                // succeeded.
                loadingDialog.dismiss();
            }
        });
    }
}
