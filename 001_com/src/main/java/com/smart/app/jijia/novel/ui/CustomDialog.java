/*
 * A Dialog subclass with a builder that makes a bottom-anchored, full-width dialog from
 * dialog_normal_layout. The Builder setters store a title, either a message or a custom view, up
 * to two weighted buttons and a cancelable flag, and each setter returns the builder for chaining.
 * build() then inflates the layout and hides each part whose value was left unset. It wires the
 * buttons to the caller's listeners and sizes the window. CustomDialog itself adds nothing beyond
 * the Dialog constructors.
 */
package com.smart.app.jijia.novel.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.utils.StatusBarUtil;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Builder fields start as null or false, so anything not set before build() is hidden. Because
     * cancelable defaults to false, the back key will not cancel the dialog unless
     * setCancelable(true) is called.
     */
    public static class Builder {
        private Context context;
        private String title;
        private CharSequence message;
        private View customView;
        private String positiveText;
        private OnClickListener positiveListener;
        private String negativeText;
        private OnClickListener negativeListener;
        private float textScale = -1;
        private boolean cancelable;
        private OnKeyListener keyListener;

        /**
         * These are LinearLayout weights for the two buttons, which share one row; with the
         * default of 1 each, the buttons split the row width equally.
         */
        private float positiveWeight = 1;
        private float negativeWeight = 1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * This is the same as setPositiveButton with a weight of 1.
         */
        public Builder setPositiveButtonDefault(String text, OnClickListener listener) {
            return setPositiveButton(text, 1, listener);
        }
        public Builder setPositiveButton(String text, float weight, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            this.positiveWeight = weight;
            return this;
        }


        public Builder setNegativeButtonDefault(String text, OnClickListener listener) {
            return setNegativeButton(text, 1, listener);
        }
        public Builder setNegativeButton(String text, float weight, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            this.negativeWeight = weight;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        @SuppressLint("InflateParams")
        public CustomDialog build() {
            float fontScale = context.getResources().getConfiguration().fontScale;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.addContentView(layout, layoutParams);

            TextView titleTextView = layout.findViewById(R.id.title);
            // Both a null title and an empty string hide the title view.
            if (TextUtils.isEmpty(title)) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setText(title);
            }
            TextView positiveTextView = layout.findViewById(R.id.positiveTextView);
            if (positiveText != null) {
                positiveTextView.setText(positiveText);
                // A width of 0 plus a weight lets the LinearLayout share out the row by weight.
                // For example, a positive weight of 2 and a negative weight of 1 give the positive
                // button about two thirds of the width left after the negative button's 10dp
                // margin.
                LinearLayout.LayoutParams positiveLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, positiveWeight);
                positiveTextView.setLayoutParams(positiveLayoutParams);


                // The click handler only forwards to the caller with the dialog and
                // BUTTON_POSITIVE and does not dismiss, so the listener must call dismiss itself.
                // With a null listener, taps on this button do nothing.
                if (positiveListener != null) {
                    positiveTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                if (textScale != -1) {
                    float textSize = positiveTextView.getTextSize();
                    positiveTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize / fontScale) * textScale);
                }
            }else {
                positiveTextView.setVisibility(View.GONE);
            }

            TextView negativeTextView = layout.findViewById(R.id.negativeTextView);
            if (negativeText != null) {
                negativeTextView.setText(negativeText);
                LinearLayout.LayoutParams negativeLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, negativeWeight);
                // dp2px turns 10dp into pixels for the right margin on the negative button.
                negativeLayoutParams.rightMargin = StatusBarUtil.dp2px(context, 10);
                negativeTextView.setLayoutParams(negativeLayoutParams);


                if (negativeListener != null) {
                    // As with the positive button, the dialog is not dismissed here, and the
                    // listener gets BUTTON_NEGATIVE.
                    negativeTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
                if (textScale != -1) {
                    float textSize = negativeTextView.getTextSize();
                    negativeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize / fontScale) * textScale);
                }
            }else {
                negativeTextView.setVisibility(View.GONE);
            }

            LinearLayout buttonLayout = layout.findViewById(R.id.button_layout);

            // If neither button has text, the whole button row is hidden. Otherwise requestLayout
            // makes the row measure again with the new weighted layout params.
            if(negativeText == null && positiveText == null){
                buttonLayout.setVisibility(View.GONE);
            }else {
                buttonLayout.requestLayout();
            }


            // A message takes priority: the custom view is used only when no message was set.
            if (this.message != null) {
                TextView messageTextView = layout.findViewById(R.id.message);
                messageTextView.setText(this.message);
                // LinkMovementMethod makes link spans in the message respond to taps. A highlight
                // colour of 0 is fully transparent, so a tapped link gets no coloured background.
                messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                messageTextView.setHighlightColor(0);
                if (textScale != -1) {
                    float textSize = messageTextView.getTextSize();
                    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize / fontScale) * textScale);
                }
            }else if(this.customView != null){
                ViewGroup contentGroup = layout.findViewById(R.id.content);
                // The content container's existing children are removed first, so the custom view
                // becomes its only child and fills it.
                contentGroup.removeAllViews();
                contentGroup.addView(this.customView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setOnKeyListener(keyListener);

            // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes the dialog span
            // the screen width at the bottom and be as tall as its content.
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            return dialog;
        }
    }
}
