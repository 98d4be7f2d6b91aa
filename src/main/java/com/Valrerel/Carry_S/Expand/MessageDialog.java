/*
 * Builds a themed message dialog from a fixed layout. MessageDialogBuilder collects a title, a
 * message or custom view, and up to two buttons. create() inflates the layout, fills or hides each
 * part, wires the buttons to the listeners, and sets the width to 80% of the display. The caller
 * shows the returned dialog.
 */
package com.Valrerel.Carry_S.Expand;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_S.R;

public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class MessageDialogBuilder {
        private Context context;
        private String positiveText;
        private String negativeText;
        private String message;
        private String title;
        private View customView;
        /**
         * OnClickListener here resolves to DialogInterface.OnClickListener, inherited through
         * Dialog.
         */
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        public MessageDialogBuilder setPositiveButton(String positiveButtonText,
                                                      OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public MessageDialogBuilder setNegativeButton(String negativeButtonText,
                                                      OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Builds the dialog but does not show it.
         */
        public MessageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageDialog dialog = new MessageDialog(context,
                    R.style.Liux_Theme_Base_DialogEx);
            View layout = inflater.inflate(
                    R.layout.view_general_message_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.general_dialog_title))
                    .setText(title);
            // A button with text but no listener shows its label with no click handling, and does
            // not reveal the operation bar.
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.general_dialog_positive_text))
                        .setText(positiveText);
                if (positiveListener != null) {
                    // The operation bar is shown only when at least one button has a listener.
                    layout.findViewById(R.id.general_dialog_operation).setVisibility(
                            View.VISIBLE);
                    layout.findViewById(R.id.general_dialog_positive)
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // The click only forwards the dialog and
                                            // BUTTON_POSITIVE; the dialog stays open unless the
                                            // listener dismisses it.
                                            positiveListener.onClick(dialog,
                                                    DialogInterface.BUTTON_POSITIVE);
                                        }
                                    });
                }
            } else {
                // Hiding either button also hides the divider line, so one remaining button has no
                // stray separator.
                layout.findViewById(R.id.general_dialog_positive).setVisibility(View.GONE);
                layout.findViewById(R.id.general_dialog_line).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.general_dialog_negative_text))
                        .setText(negativeText);
                if (negativeListener != null) {
                    layout.findViewById(R.id.general_dialog_operation).setVisibility(
                            View.VISIBLE);
                    layout.findViewById(R.id.general_dialog_negative)
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // Like the positive button, this forwards the dialog
                                            // and BUTTON_NEGATIVE without dismissing it.
                                            negativeListener.onClick(dialog,
                                                    DialogInterface.BUTTON_NEGATIVE);
                                        }
                                    });
                }
            } else {
                layout.findViewById(R.id.general_dialog_negative).setVisibility(View.GONE);
                layout.findViewById(R.id.general_dialog_line).setVisibility(View.GONE);
            }
            // A message takes precedence; the custom view is used only when no message is set, and
            // it replaces everything in the content container.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.general_dialog_message))
                        .setText(message);
            } else if (customView != null) {
                ((LinearLayout)layout.findViewById(R.id.general_dialog_content)).removeAllViews();
                ((LinearLayout)layout.findViewById(R.id.general_dialog_content)).addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
            }

            dialog.setContentView(layout);

            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Example: a 1080 px wide display gives an 864 px wide dialog.
            params.width = (int) (size.x * 0.8);

            return dialog;
        }
    }
}
