package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The hint shown in place of an empty list: an icon above a text. A retry listener, when given,
 * runs on a tap.
 */
public class EmptyView extends TextView {

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void showEmpty(CharSequence text, int iconRes, View.OnClickListener retry) {
        setText(text);
        setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        setOnClickListener(retry);
        setClickable(retry != null);
        setVisibility(VISIBLE);
    }
}
