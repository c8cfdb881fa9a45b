package com.smart.system.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The maker's themed Button, used in layouts by class name.
 */
public class SmartButton extends Button {
    public SmartButton(Context context) {
        super(context);
    }

    public SmartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
