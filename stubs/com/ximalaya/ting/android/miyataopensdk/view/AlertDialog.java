package com.ximalaya.ting.android.miyataopensdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Stand-in for the audio SDK's two-button dialog: a left (confirm) and a right (cancel) button,
 * each calling its listener.
 */
public class AlertDialog extends Dialog {
    private final Button left;
    private final Button right;

    public AlertDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        left = new Button(activity);
        left.setText(android.R.string.ok);
        right = new Button(activity);
        right.setText(android.R.string.cancel);
        layout.addView(left);
        layout.addView(right);
        setContentView(layout);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        right.setOnClickListener(listener);
    }
}
