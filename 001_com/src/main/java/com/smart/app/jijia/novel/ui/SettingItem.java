/*
 * A settings row that inflates setting_item into itself and takes its title text from the
 * SettingItem styleable attribute set in XML.
 */
package com.smart.app.jijia.novel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.app.jijia.QieziFreeNovel.R;

public class SettingItem extends RelativeLayout {
    public final TextView titleView;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        RelativeLayout.inflate(context, R.layout.setting_item, this);
        titleView = findViewById(R.id.tvTitle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        // Index 0 is the first attribute declared in the SettingItem styleable. If that attribute
        // is missing, getString returns null and the title shows no text.
        String titleStr = typedArray.getString(0);
        titleView.setText(titleStr);
        // recycle returns the TypedArray to the framework, so it must come after the last read.
        typedArray.recycle();
    }
}
