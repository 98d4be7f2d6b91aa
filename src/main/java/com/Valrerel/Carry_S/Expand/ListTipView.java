/*
 * Drives a shared tip area (a root layout, a main text and an optional extra text) located by
 * fixed ids in an activity or an inflated view. It reports list states through ListStateListener.
 * Both show methods always update the text; isShow only decides whether the root is visible.
 */
package com.Valrerel.Carry_S.Expand;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.listener.ListStateListener;

public class ListTipView implements ListStateListener{

	
	@SuppressWarnings("unused")
	private static String TAG = ListTipView.class.getSimpleName();
	
	private LinearLayout root;
	private TextView tipText;
	private TextView extText;
	
	public ListTipView(Activity activity, String loadingText){
		// The layout must contain all three ids, since tipText is dereferenced straight away.
		root = (LinearLayout)activity.findViewById(R.id.general_tip_root);
		tipText = (TextView)activity.findViewById(R.id.general_tip_text);
		extText = (TextView)activity.findViewById(R.id.general_tip_ext_text);
		tipText.setText(loadingText);
	}
	
	public ListTipView(View contentView,String loadingText){
		root = (LinearLayout)contentView.findViewById(R.id.general_tip_root);
		tipText = (TextView)contentView.findViewById(R.id.general_tip_text);
		extText = (TextView)contentView.findViewById(R.id.general_tip_ext_text);
		tipText.setText(loadingText);
	}

	@Override
	public void showTip(boolean isShow, String tip) {
		tipText.setText(tip);
		// A tip shown without extra text hides any extra line left from an earlier showTipWithExt.
		extText.setVisibility(View.GONE);
		root.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showTipWithExt(boolean isShow, String tip, String extText) {
		tipText.setText(tip);
		this.extText.setText(extText);
		this.extText.setVisibility(View.VISIBLE);
		root.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
}
