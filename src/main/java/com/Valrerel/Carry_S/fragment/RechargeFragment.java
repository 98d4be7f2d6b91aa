/*
 * Shows the vehicle owner's verification status. onCreateView finds the four views and starts one
 * query, and the Handler passed to queryVerify fills them when the reply comes. A nonzero what
 * means failure, and only the state text changes. Otherwise msg.obj carries the JSON name, id
 * number, photo and remark, while the state number is read from the stored user info. Nothing
 * reloads until the view is created again.
 */
package com.Valrerel.Carry_S.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.R;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 车主实名认证界面: the vehicle owner's verification state and the identity on file, read-only,
 * from the same query as the shipper's screen.
 */
public class RechargeFragment extends Fragment {
    private TextView stateView; // 当前状态显示
    private TextView nameView; // 姓名
    private TextView idView; // 身份证号码
    private ImageView idPhotoView; // 身份证照片显示

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recharge, container, false);
        stateView = (TextView) rootView.findViewById(R.id.fragment_recharge_state);
        nameView = (TextView) rootView.findViewById(R.id.fragment_recharge_name);
        idView = (TextView) rootView.findViewById(R.id.fragment_recharge_id);
        idPhotoView = (ImageView) rootView.findViewById(R.id.fragment_recharge_idphoto);
        // The views must be found before the query starts, because the handler writes to them.
        loadVerifyStatus();
        return rootView;
    }

    /**
     * 载入当前的审核状态
     */
    private void loadVerifyStatus() {
        // The Handler is created here on the main thread, so handleMessage runs there and may
        // touch the views.
        ApplicationEx.getAppManager().queryVerify(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != 0) { // 载入失败
                    stateView.setText("获取状态失败...");
                    return;
                }
                // On success msg.obj must be a fastjson JSONObject. getString gives null for a
                // missing key, and the text view then shows nothing.
                JSONObject info = (JSONObject) msg.obj;
                nameView.setText(info.getString("verifyname"));
                idView.setText(info.getString("verifynumber"));
                // No photo is requested when verifypic is absent, so the image view keeps whatever
                // it showed before.
                if (info.getString("verifypic") != null)
                    ImageLoader.getInstance().displayImage("https://pic.freight.example/" + info.getString("verifypic"), idPhotoView);

                // queryVerify has stored the state on the user.
                switch (ApplicationEx.getAppManager().getUserInfo().getVerifyState()) {
                    case 0: // 尚未认证
                        stateView.setText("尚未申请认证.");
                        stateView.setTextColor(Color.parseColor("#FF0000"));
                        break;
                    case 1: // 审核中
                        stateView.setText("审核中...");
                        stateView.setTextColor(Color.parseColor("#FFFF00"));
                        break;
                    case 2: // 审核失败
                        // The server's remark follows on its own line after the newline.
                        stateView.setText("认证失败.\n原因:" + info.getString("remark"));
                        stateView.setTextColor(Color.parseColor("#FF0000"));
                        break;
                    case 3: // 认证成功
                        stateView.setText("恭喜,认证成功.");
                        stateView.setTextColor(Color.parseColor("#008000"));
                        break;
                    // Any state outside 0 to 3 reads as a load failure and keeps the previous text
                    // colour.
                    default:
                        stateView.setText("获取状态失败...");
                        break;
                }
            }
        });
    }
}
