package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The full-screen root of an in-page dialog overlay.
 */
public class DialogRelativeLayout extends RelativeLayout {

    public DialogRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
