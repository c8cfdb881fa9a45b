package com.smart.system.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The maker's themed Switch, used in layouts by class name.
 */
public class SmartSwitch extends Switch {
    public SmartSwitch(Context context) {
        super(context);
    }

    public SmartSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
