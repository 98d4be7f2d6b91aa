/*
 * Shows the user's personal centre: avatar, display name, phone and two state icons, all read from
 * the app manager's cached user info by refreshUserInfo. The page refreshes in onResume. When it
 * becomes visible through onHiddenChanged, it also reloads the info through loadSelfInfo and
 * refreshes again. Tapping the avatar opens a camera/album chooser whose image goes through
 * request code 51 or 52 into a 256 by 256 crop with code 53, and is then uploaded by
 * changeHeadPic. Taps on every other registered view go to the host activity through
 * OnViewClickListener.
 */
package com.Valrerel.Carry_S.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.SelectPicPopupWindow;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Tools.ImageLauncher;
import com.Valrerel.Library.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MainCentreFragment extends Fragment {

    /**
     * Implemented by the host activity, which receives taps on every registered view other than
     * the avatar.
     */
    public interface OnViewClickListener { // 界面点击回调
        void OnViewClick(View view);
    }

    private String tag = this.getClass().getName();
    /**
     * Set in onAttach from the host; the default branch of clickListener checks it for null before
     * forwarding.
     */
    private OnViewClickListener clickCallback;

    private CircleImageView headerView; // 头像显示控件
    private TextView nameView; // 名字显示控件
    private TextView phoneView; // 电话号码显示控件
    private ImageView autonymIcon; // 认证图标显示控件
    private ImageView protectIcon; // 保护图标显示控件
    /**
     * Target file for the camera, crop and upload steps, saved across recreation in
     * onSaveInstanceState.
     */
    private Uri headerUri;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fragment_main_centre_header: // 点击了头像
                    // Recomputed on every avatar tap; the fixed name in the external cache dir
                    // means each pick overwrites the previous header file.
                    headerUri = Uri.fromFile(new File(getActivity().getExternalCacheDir().getPath() + File.separator + "header.jpg"));
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.general_popupwindow_selectpic_camera:
                                    // Codes 51 and 52 return to onActivityResult, which starts the
                                    // crop with code 53.
                                    ImageLauncher.startCapture(MainCentreFragment.this, headerUri, 51);
                                    break;
                                case R.id.general_popupwindow_selectpic_album:
                                    ImageLauncher.startPhotoActivity(MainCentreFragment.this, headerUri, 52);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    SelectPicPopupWindow.show(getActivity(), headerView, listener, 0);
                    break;
                default:
                    // Every non-avatar id is forwarded, so each row registered in setListeners
                    // reaches the host unchanged.
                    if (clickCallback != null)
                        clickCallback.OnViewClick(v);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_centre, container, false);
        // A photo or crop still open when the screen was recreated writes to the same file.
        if (savedInstanceState != null) headerUri = savedInstanceState.getParcelable("headerUri");
        findViews(rootView);
        setListeners(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Calling onResume re-runs refreshUserInfo from the cached data at once, both when hiding
        // and when showing, before any reload below returns.
        onResume();

        // Fresh info is fetched only when the page is shown again and a user is logged in. Code 0
        // re-runs refreshUserInfo; other codes leave the cached values on screen.
        if (!hidden && ApplicationEx.getAppManager().isLoggedIn()) {
            ApplicationEx.getAppManager().loadSelfInfo(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            refreshUserInfo();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            clickCallback = (OnViewClickListener) context;
        } catch (ClassCastException e) {
            // The host's toString is included so the error names the activity lacking the
            // interface.
            throw new ClassCastException(context.toString() + " must implement OnViewClickListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("headerUri", headerUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case FragmentActivity.RESULT_OK:
                switch (requestCode) {
                    case 51:
                        // The capture wrote to headerUri, so it is both crop input and output, at
                        // 256 by 256.
                        ImageLauncher.startClip(this, headerUri, headerUri, 256, 256, 53);
                        break;
                    case 52:
                        // The album result's Uri in data is cropped into headerUri.
                        ImageLauncher.startClip(this, data.getData(), headerUri, 256, 256, 53);
                        break;
                    case 53:
                        Bitmap b_cropp = null;

                        try {
                            InputStream in = getActivity().getContentResolver().openInputStream(headerUri);
                            b_cropp = BitmapFactory.decodeStream(in);
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The upload happens only when the crop output decodes as an image. The
                        // decoded bitmap itself is never displayed.
                        if (b_cropp != null) {
                            ApplicationEx.getAppManager().changeHeadPic(new File(headerUri.getPath()), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    switch (msg.what) {
                                        case UserClient.STATE_CHANGEHEADPIC_BIGDATA: // 文件过大,上传失败
                                            Toast.makeText(ApplicationEx.getAppContext(), "文件过大,头像更换失败.", Toast.LENGTH_SHORT).show();
                                            break;
                                        case -1: // 头像更换失败
                                            Toast.makeText(ApplicationEx.getAppContext(), "头像更换失败.", Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                    // Runs for every result code and redisplays whatever avatar
                                    // URL the user info holds after the call.
                                    ImageLoader.getInstance().displayImage(ApplicationEx.getAppManager().getUserInfo().getHeadPicUrl(), headerView);
                                }
                            });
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

    /**
     * 找到界面的相应组件
     */
    private void findViews(View rootView) {
        headerView = (CircleImageView) rootView.findViewById(R.id.fragment_main_centre_header);
        autonymIcon = (ImageView) rootView.findViewById(R.id.fragment_main_centre_autonym);
        protectIcon = (ImageView) rootView.findViewById(R.id.fragment_main_centre_protect);
        nameView = (TextView) rootView.findViewById(R.id.fragment_main_centre_name);
        phoneView = (TextView) rootView.findViewById(R.id.fragment_main_centre_phone);
    }

    /**
     * 注册组件监听器
     */
    private void setListeners(View rootView) {
        ((LinearLayout) rootView.findViewById(R.id.fragment_main_centre_personage)).setOnClickListener(clickListener);
        ((ImageView) rootView.findViewById(R.id.fragment_main_centre_header)).setOnClickListener(clickListener);

        ((LinearLayout) rootView.findViewById(R.id.fragment_main_centre_bank)).setOnClickListener(clickListener); // 我的银行卡
        ((LinearLayout) rootView.findViewById(R.id.fragment_main_centre_shop)).setOnClickListener(clickListener); // 我的商户
        ((LinearLayout) rootView.findViewById(R.id.fragment_main_centre_insurance)).setOnClickListener(clickListener); // 我的保险
        ((LinearLayout) rootView.findViewById(R.id.fragment_main_centre_message)).setOnClickListener(clickListener); // 消息中心
        ((LinearLayout) rootView.findViewById(R.id.fragment_main_centre_tools)).setOnClickListener(clickListener); // 在线工具
        ((LinearLayout) rootView.findViewById(R.id.fragment_main_centre_seting)).setOnClickListener(clickListener); // 设置
        ((LinearLayout) rootView.findViewById(R.id.fragment_main_centre_about)).setOnClickListener(clickListener); // 关于软件

        ((LinearLayout) rootView.findViewById(R.id.fragment_main_centre_share)).setOnClickListener(clickListener); // 分享
        ((LinearLayout) rootView.findViewById(R.id.fragment_main_centre_contact)).setOnClickListener(clickListener); // 联系
        ((LinearLayout) rootView.findViewById(R.id.fragment_main_centre_talking)).setOnClickListener(clickListener); // 微聊
        ((LinearLayout) rootView.findViewById(R.id.fragment_main_centre_qrcode)).setOnClickListener(clickListener); // 二维码

    }

    /**
     * Each view is null-checked, so a call before findViews has run leaves those views alone. The
     * avatar is updated only for a logged-in user.
     */
    private void refreshUserInfo() {
        if (ApplicationEx.getAppManager().isLoggedIn() && headerView != null) {
            // A null or empty URL falls back to the default header drawable instead of loading.
            if (ApplicationEx.getAppManager().getUserInfo().getHeadPicUrl() != null && ApplicationEx.getAppManager().getUserInfo().getHeadPicUrl().length() > 0) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build(); // 构建完成

                ImageLoader.getInstance().displayImage(ApplicationEx.getAppManager().getUserInfo().getHeadPicUrl(),
                        headerView, options);
            } else
                headerView.setImageResource(R.drawable.fragment_centre_header_normal);
        }
        if (nameView != null) {
            // Verify state 3 is the state the verification screen labels as successful. Only then
            // is the verified name shown; otherwise a not-verified text appears.
            nameView.setText(ApplicationEx.getAppManager().getUserInfo().getVerifyState() == 3 ? ApplicationEx.getAppManager().getUserInfo().getVerifyName() : "尚未成功认证"); // 设置用户名
        }
        if (phoneView != null)
            phoneView.setText(ApplicationEx.getAppManager().getUserInfo().getPhone()); // 设置用户电话

        // The verified icon follows the same state-3 rule, and the protect icon shows only for
        // protect state 1.
        if (autonymIcon != null)
            autonymIcon.setVisibility(ApplicationEx.getAppManager().getUserInfo().getVerifyState() == 3 ? View.VISIBLE : View.GONE);
        if (protectIcon != null)
            protectIcon.setVisibility(ApplicationEx.getAppManager().getUserInfo().getProtectState() == 1 ? View.VISIBLE : View.GONE);
    }
}
