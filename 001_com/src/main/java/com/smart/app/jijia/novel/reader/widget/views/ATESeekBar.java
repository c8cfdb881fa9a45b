package com.smart.app.jijia.novel.reader.widget.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The seek bar of the reader's margin settings.
 */
public class ATESeekBar extends AppCompatSeekBar {

    public ATESeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
