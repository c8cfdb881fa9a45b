package com.pritevik.navi.keyguard.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the detail page (lwsv_haokan_web_layout). The detail page's scroll view and web
 * view are bound to it so that the Zooking slots can be laid out inside it.
 */
public class ZookingRelativeLayout extends RelativeLayout {

    public ZookingRelativeLayout(Context context) {
        super(context);
    }

    public ZookingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZookingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The height the layout has on screen, or the screen height before it is laid out. */
    public int getLayoutHeight() {
        int height = getHeight();
        return height > 0 ? height : getResources().getDisplayMetrics().heightPixels;
    }
}
