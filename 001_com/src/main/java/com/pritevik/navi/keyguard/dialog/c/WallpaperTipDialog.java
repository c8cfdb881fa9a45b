/*
 * Builds a lock-screen tip dialog with one message and one button. Callers set the tip and button
 * texts, then createView inflates the layout, colors the tip text after its first comma in orange
 * and wires up the button. Pressing the button dims it, and a click dismisses the dialog by its
 * key and passes the dialog's type back to the registered listener.
 */
package com.pritevik.navi.keyguard.dialog.c;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.pritevik.navi.keyguard.dialog.KeyguardDialog;
import com.smart.system.keyguard.R;
import com.smart.system.widget.SmartButton;
import com.smart.system.widget.SmartTextView;

/**
 * 更多壁纸提示框
 */
public class WallpaperTipDialog extends KeyguardDialog {
    private Context context;
    private String tipText;
    private String buttonText;
    private int type;

    private OnTipClickListener callback;

    private SmartButton copyButton;
    private SmartTextView tipTextView;

    public interface OnTipClickListener {
        void onOptionClick(int type);
    }


    /**
     * The key given to the superclass is the same one dismiss uses to close the dialog; the dialog
     * shows over the keyguard and can be cancelled by back or by touching outside.
     */
    public WallpaperTipDialog(Context context, int type) {
        super("KEY_TIP_WALLPAPER_DIALOG");
        this.context = context;
        this.type = type;
        setOnKeyguard(true);
        setCancelable(true);
        setCancelableOnTouchOutside(true);
    }
    @Override
    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.more_wallpaper_tip_dialog, null);
        tipTextView = (SmartTextView) view.findViewById(R.id.tip);
        copyButton = (SmartButton) view.findViewById(R.id.copy_that);
        // tipText stays null if setTipText never received non-empty text, so it falls back to a
        // single space before the span is built.
        if (TextUtils.isEmpty(tipText)) {
            tipText = " ";
        }
        SpannableString spannableString = new SpannableString(tipText);
        int color = Color.parseColor("#ff9000");
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // A full-width comma is looked for first, then an ASCII one, and the orange span starts
        // just after it. For "ab，cd", start is 2+1=3 and "cd" is colored. With no comma, start
        // equals the length, so the span is empty and nothing is colored.
        int start = tipText.indexOf("，");
        if (start == -1) {
            start = tipText.indexOf(",");
        }
        if (start == -1) {
            start = spannableString.length();
        } else {
            start += 1;
        }
        spannableString.setSpan(span, start, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tipTextView.setText(spannableString);

        copyButton.setText(buttonText);

        copyButton.setOnTouchListener(copyTouchListener);
        copyButton.setOnClickListener(copyClickListener);
        return view;
    }

    public void setCallback(OnTipClickListener callback) {
        this.callback = callback;
    }

    /**
     * Empty text falls back to the I_got_it string. The value is kept for createView and is also
     * pushed to the button if the view already exists.
     */
    public void setButtonText(String text) {
        if (TextUtils.isEmpty(text)) {
            Resources res = context.getResources();
            text = res.getString(R.string.I_got_it);
        }
        buttonText = text;
        if (copyButton == null) {
            return;
        }
        copyButton.setText(text);
    }

    /**
     * Empty text is ignored and the previous tip is kept. When the view already exists, the new
     * text is set plainly, without the orange span that createView adds.
     */
    public void setTipText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        tipText = text;
        if (tipTextView == null) {
            return;
        }
        tipTextView.setText(text);
    }

    public void dismiss() {
        KeyguardDialog.dismissDialog(context, "KEY_TIP_WALLPAPER_DIALOG");
    }

    /**
     * The dialog is dismissed before the listener is notified; with no callback set, a click only
     * closes the dialog.
     */
    private View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            WallpaperTipDialog.this.dismiss();
            if (callback != null) {
                callback.onOptionClick(type);
            }
        }
    };

    /**
     * Returns false so the event still reaches the click listener. The alpha drops to 0.8 on press
     * and goes back to 1.0 on release or cancel.
     */
    private View.OnTouchListener copyTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    copyButton.setScaleX(0.76f);
                    copyButton.setScaleX(0.992f);
                    copyButton.setAlpha(0.8f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    copyButton.setScaleX(1.0f);
                    copyButton.setScaleX(1.0f);
                    copyButton.setAlpha(1.0f);
                    break;
            }
            return false;
        }
    };

}
