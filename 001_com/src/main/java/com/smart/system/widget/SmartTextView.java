package com.smart.system.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The maker's themed TextView, used in layouts by class name.
 */
public class SmartTextView extends TextView {
    public SmartTextView(Context context) {
        super(context);
    }

    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
