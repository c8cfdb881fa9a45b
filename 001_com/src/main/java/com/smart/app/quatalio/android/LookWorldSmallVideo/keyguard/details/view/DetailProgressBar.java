/*
 * Horizontal progress bar for the detail page; its progress drawable is looked up by name, and as
 * a DetailProgressCallback it lets callers show or hide it.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.pritevik.storylocker.details.DetailProgressCallback;

/**
 * 详情页进度条
 */
public class DetailProgressBar extends ProgressBar implements DetailProgressCallback {

    public DetailProgressBar(Context context) {
        this(context, null);
    }

    public DetailProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public DetailProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int resource = getResources().getIdentifier("progress_horizontal", "drawable", context.getPackageName());
        setProgressDrawable(getResources().getDrawable(resource));
    }

    @Override
    public void setProgressBarVisivility(int visivility) {
        // Skips setVisibility when the value already matches, so repeating the same visibility
        // does nothing.
        if (getVisibility() != visivility) {
            setVisibility(visivility);
        }

    }
}
