/*
 * Builds a static bottom-area item: a vertical LinearLayout with a square icon above a title,
 * taken from the icon and text XML attributes. Icon size, text size, title gap and title colors
 * come from shared dimension and color resources. The child views and color list are protected, so
 * subclasses such as CameraImageView can recolor them.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.system.keyguard.R;

public class BottomAreaItem extends LinearLayout {
    protected ImageView iconView;
    protected TextView titleView;
    protected ColorStateList titleColor;
    public BottomAreaItem(Context context) {
        this(context, null);
    }

    public BottomAreaItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomAreaItem(Context context, AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BottomAreaItem(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(LinearLayout.VERTICAL);
        // Attributes are resolved with no default style attribute or resource, so only values from
        // the layout or its applied style count. The array is recycled at the end of the
        // constructor.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BottomAreaItem, 0, 0);
        Drawable drawable = a.getDrawable(R.styleable.BottomAreaItem_icon);
        String title = a.getString(R.styleable.BottomAreaItem_text);
        iconView = new ImageView(context);
        iconView.setImageDrawable(drawable);
        int length = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_area_item_iconsize);
        // Width and height use the same dimension, so the icon box is always square.
        LayoutParams layoutParams = new LayoutParams(length, length);
        addView(iconView, layoutParams);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap above the title is a layout margin, placed below the icon's square box.
        layoutParams1.topMargin = getResources().getDimensionPixelSize(R.dimen.bottom_area_item_title_margin_top);
        titleView = new TextView(context);
        titleView.setText(title);
        titleColor = getContext().getResources().getColorStateList(R.color.caption_text_color);
        titleView.setTextColor(titleColor);
        int textSize = getContext().getResources()
                .getDimensionPixelSize(R.dimen.bottom_area_item_textsize);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        addView(titleView, layoutParams1);
        a.recycle();
    }
}
