package com.pritevik.storylocker.dynamic.video;

import android.view.View;

/** What a video view reports of its playing; a listener overrides those it handles. */
public interface OnVideoPlayListener {
    default void onVideoPlayStart(View holder, Video video) {
    }

    default void onVideoPlayEnd(View holder, Video video) {
    }

    default void onPlayCompletion(View view) {
    }

    default void onPlayStateChanged(View view, boolean playing) {
    }

    default void onSoundStateChanged(View view, boolean silent) {
    }
}
