package com.smart.system.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The maker's themed ProgressBar, used in layouts by class name.
 */
public class SmartProgressBar extends ProgressBar {
    public SmartProgressBar(Context context) {
        super(context);
    }

    public SmartProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
