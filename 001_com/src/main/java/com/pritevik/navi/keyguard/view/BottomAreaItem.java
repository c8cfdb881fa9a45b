/*
 * Builds a vertical bottom-area entry from XML attributes: an icon in a square ImageView sized by
 * bottom_area_item_iconsize, with a text title below it. The icon and text come from the
 * BottomAreaItem styleable, and the title gets the caption color list, a pixel text size and a top
 * margin from resources. The three fields are protected so subclasses can recolor the icon and
 * title after construction.
 */
package com.pritevik.navi.keyguard.view;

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
    protected TextView titleTextView;
    protected ColorStateList titleColor;
    public BottomAreaItem(Context context) {
        this(context,null);
    }

    public BottomAreaItem(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public BottomAreaItem(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle,0);
    }

    /**
     * Every shorter constructor ends here with zero defaults. The typed array is recycled only
     * after both attribute values have been read; a missing icon or text leaves that part empty.
     */
    public BottomAreaItem(Context context,AttributeSet attrs,int defStyle,int defStyleRes) {
        super(context,attrs,defStyle,defStyleRes);
        setOrientation(LinearLayout.VERTICAL);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.BottomAreaItem,0,0);
        Drawable icon = a.getDrawable(R.styleable.BottomAreaItem_icon);
        String title = a.getString(R.styleable.BottomAreaItem_text);
        iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        int dimension = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_area_item_iconsize);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(dimension, dimension);
        addView(iconView, iconLayoutParams);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The gap between icon and title is a layout margin here.
        textLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.bottom_area_item_title_margin_top);
        titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleColor = getContext().getResources().getColorStateList(R.color.caption_text_color);
        titleTextView.setTextColor(titleColor);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimensionPixelSize(R.dimen.bottom_area_item_textsize));
        addView(titleTextView,textLayoutParams);

        a.recycle();
    }
}
