package com.pritevik.storylocker.dynamic.video;

import android.view.View;

/**
 * One play, pause or sound operation on a video: the video view it acts on (its tag holds the
 * Video) and whether the video is silent afterwards.
 */
public class VideoOption {
    private final View view;
    private final boolean silent;

    public VideoOption(View view, boolean silent) {
        this.view = view;
        this.silent = silent;
    }

    public boolean getIsSilent() {
        return silent;
    }

    public View getView() {
        return view;
    }
}
