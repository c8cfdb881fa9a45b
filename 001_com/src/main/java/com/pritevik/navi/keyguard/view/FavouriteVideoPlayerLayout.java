/*
 * Lets a caller supply the video operation listener for this player layout: the setter stores it
 * in a field of this class, and the overridden getter returns that field.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pritevik.storylocker.dynamic.video.OnVideoOperationListener;

public class FavouriteVideoPlayerLayout extends VideoPlayerLayout {

    /**
     * Null until setmOnVideoOperationListener is called. The overridden getter returns this field
     * as it is.
     */
    private OnVideoOperationListener operationListener;

    /**
     * Each shorter constructor fills in null attributes or a zero style and chains down to the
     * three-argument one.
     */
    public FavouriteVideoPlayerLayout(Context context) {
        this(context, null);
    }

    public FavouriteVideoPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavouriteVideoPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public OnVideoOperationListener getOnVideoOperationListener() {
        return operationListener;
    }

    /**
     * Each call replaces the stored listener, and passing null makes the getter return null again.
     */
    public void setmOnVideoOperationListener(OnVideoOperationListener onVideoOperationListener) {
        this.operationListener = onVideoOperationListener;
    }
}
