/*
 * Builds a themed modal dialog from a layout resource with an optional message. The nested builder
 * holds the context and message. Its create() inflates the layout, puts the message into the
 * layout's text view, attaches the layout as content, and derives the window width from the screen
 * width. The outer constructor only forwards the theme to Dialog.
 */
package com.Valrerel.Carry_S.Expand;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;

public class GeneralProgressDialog extends Dialog {
	public GeneralProgressDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class ProgressDialogBuilder {
		private Context context;
		private String message;
		
		public ProgressDialogBuilder(Context context) {
			this.context = context;
		}
		
		public ProgressDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public GeneralProgressDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GeneralProgressDialog dialog = new GeneralProgressDialog(context, R.style.Liux_Theme_Base_DialogEx);
			View layout = inflater.inflate(R.layout.view_general_progress_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// A null message leaves whatever text the layout itself defines.
			if (message != null) {
				((TextView) layout.findViewById(R.id.general_dialog_message)).setText(message);
			}
			
			dialog.setContentView(layout);
			
			Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// The width is 80% of the display width, truncated to int: a 1080-pixel-wide display
			// gives 864, written into the window's attribute object.
			params.width = (int) (size.x * 0.8);
			
			return dialog;
		}
	}
}
