package com.pritevik.storylocker.dynamic.video;

/** Told how far a video has played, in milliseconds. */
public interface OnPlayProgressListener {
    void onPlayProgress(int total, int played);
}
