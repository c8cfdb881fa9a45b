/*
 * A horizontal ProgressBar, drawn with the progress_horizontal drawable found by name, that serves
 * as a DetailProgressCallback: it shows itself and takes any progress value, and hides at exactly
 * 100.
 */
package com.pritevik.navi.keyguard.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.details.DetailProgressCallback;

public class DetailProgressBar extends ProgressBar implements DetailProgressCallback {

    public DetailProgressBar(Context context) {
        this(context, null);
    }

    public DetailProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public DetailProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int progressBarDrawableId = getResources().getIdentifier("progress_horizontal", "drawable", context.getPackageName());
        setProgressDrawable(getResources().getDrawable(progressBarDrawableId));
    }

    @Override
    public void setProgressBarVisivility(int visibility) {
        // setVisibility is skipped when the visibility already matches.
        if (getVisibility() != visibility) {
            setVisibility(visibility);
        }
    }

    @Override
    public void updateProgressBar(int progress) {
        DebugLogUtil.d("DetailProgressBar", "updateProgress: newProgress = " + progress);
        // Reaching 100 hides the bar but keeps its space, as INVISIBLE; any other value, even
        // above 100, makes it visible and sets the progress.
        if (progress == 100) {
            setVisibility(View.INVISIBLE);
        } else {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            setProgress(progress);
        }
    }
}
