package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tab of the main screen's tab bar.
 */
public class TabItemView extends TextView {

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
