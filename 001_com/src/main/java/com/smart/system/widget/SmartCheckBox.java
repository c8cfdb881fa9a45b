package com.smart.system.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The maker's themed CheckBox, used in layouts by class name.
 */
public class SmartCheckBox extends CheckBox {
    public SmartCheckBox(Context context) {
        super(context);
    }

    public SmartCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
