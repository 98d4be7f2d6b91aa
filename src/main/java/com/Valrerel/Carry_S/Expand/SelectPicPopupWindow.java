/*
 * Shows a full-screen sheet for choosing a picture source, with camera, album and cancel items and
 * an optional image. show() hides the soft keyboard, builds the window through the private
 * constructor and anchors it to the bottom of a parent view. Every item tap first dismisses the
 * window and then forwards the tapped view to the caller's listener, so the caller tells the items
 * apart by the view it receives. A tap on the dimmed area above the sheet also dismisses it.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.Valrerel.Carry_S.R;

public class SelectPicPopupWindow extends PopupWindow {
    private LinearLayout cancelButton;
    private LinearLayout cameraButton;
    private LinearLayout albumButton;
	private ImageView imageView;
	private View contentView;

	private String className = getClass().getName();

	private SelectPicPopupWindow(Context activity, View.OnClickListener listener) {
        super(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_general_popupwindow_selectpic, null);
        imageView = (ImageView) contentView.findViewById(R.id.general_popupwindow_selectpic_imageview);
        cameraButton = (LinearLayout) contentView.findViewById(R.id.general_popupwindow_selectpic_camera);
        albumButton = (LinearLayout) contentView.findViewById(R.id.general_popupwindow_selectpic_album);
        cancelButton = (LinearLayout) contentView.findViewById(R.id.general_popupwindow_selectpic_cancel);

		// Dismissing before forwarding means the window is already closed when the caller's
		// handler runs.
		View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClick(v);
			}
		};

        cancelButton.setOnClickListener(itemClickListener);
        cameraButton.setOnClickListener(itemClickListener);
        albumButton.setOnClickListener(itemClickListener);

        setContentView(contentView);
        // Width and height both fill the parent, so the translucent background covers the whole
        // screen and the sheet sits inside it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        
        // This is an ARGB colour: alpha 0xb0 (176 of 255) over black, which gives a dark
        // translucent scrim.
        ColorDrawable background = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(background);
        
        contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of the root layout marks where the sheet begins. A finger lifted at a y
				// above it, in content-view coordinates, is on the scrim and dismisses the window.
				// Returning true consumes every touch, so none pass through.
				int height = contentView.findViewById(R.id.general_popupwindow_selectpic_root).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) dismiss();
				return true;
			}
		});
    }

    /**
     * 隐藏软键盘并在底部显示选择图片窗口
     */
	public static SelectPicPopupWindow show(Activity context, View parent, View.OnClickListener clickListener, int imgResId) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (context.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		SelectPicPopupWindow popupWindow = new SelectPicPopupWindow(context, clickListener);
		// Zero means no image was given, so the layout's own image stays.
		if (imgResId != 0) popupWindow.imageView.setImageResource(imgResId);
		
		// 显示窗口
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		
		return popupWindow;
	}
}
