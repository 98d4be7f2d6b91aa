/*
 * Shows a full-screen, dimmed popup announcing a number of earned points. The only way to open it
 * is the static show method, which hides the soft keyboard, builds the window and shows it at the
 * bottom of the given parent's window. The close and details buttons both dismiss the popup and
 * then pass the clicked view to the caller's listener. A tap released above the content panel also
 * dismisses it.
 */
package com.Valrerel.Carry_S.Expand;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;

public class ObtainIntegralPopupWindow extends PopupWindow {

    private View rootView;

    private ImageView closeButton;
    private TextView integralText;
    private ImageView detailsButton;

    @SuppressWarnings("unused")
    private String tag = this.getClass().toString();


    /**
     * Private, so instances come only from show().
     */
    private ObtainIntegralPopupWindow(Context context, int integral, View.OnClickListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.rootView = inflater.inflate(
                R.layout.view_general_popupwindow_obtainintegral, null);

        this.closeButton = (ImageView) rootView.findViewById(R.id.general_popupwindow_obtainintegral_delete);
        this.integralText = (TextView) rootView.findViewById(R.id.general_popupwindow_obtainintegral_integral);
        this.detailsButton = (ImageView) rootView.findViewById(R.id.general_popupwindow_obtainintegral_details);

        View.OnClickListener dismissListener = new View.OnClickListener() {
            public void onClick(View v) {
                ObtainIntegralPopupWindow.this.dismiss();
                // The listener is called without a null check, so callers must pass one; it can
                // tell the two buttons apart by v.
                listener.onClick(v);
            }
        };
        this.closeButton.setOnClickListener(dismissListener);
        this.detailsButton.setOnClickListener(dismissListener);
        // Converted to a String because TextView.setText(int) treats an int as a string resource
        // id.
        this.integralText.setText(integral+"");

        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Translucent black that dims the screen behind the panel.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = ObtainIntegralPopupWindow.this.rootView.findViewById(R.id.general_popupwindow_obtainintegral_root)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Compares the release point with the top of the content panel, so taps on the
                    // dimmed area above it close the popup.
                    if (y < height) {
                        ObtainIntegralPopupWindow.this.dismiss();
                    }
                }
                // Consumes every touch that reaches the root, so nothing beneath the popup
                // receives it.
                return true;
            }
        });
    }

    public static ObtainIntegralPopupWindow show(Activity activity, View parent, int integral, View.OnClickListener listener) {
        // 隐藏虚拟键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden only when a view has focus, since a window token is needed.
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        ObtainIntegralPopupWindow popupWindow = new ObtainIntegralPopupWindow(activity, integral, listener);
        // Because the size is MATCH_PARENT both ways, the popup fills the window; the gravity
        // anchors it to the bottom centre.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return popupWindow;
    }
}
