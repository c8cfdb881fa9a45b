package com.pritevik.storylocker.dynamic.video;

import android.view.View;

/**
 * Operations on a video: what a person did to it (onPlay, onPause, onSilentOrVoice), or asks to
 * be done (play, pause, setSilentMode). A listener overrides those it handles.
 */
public interface OnVideoOperationListener {
    default void onPlay(View v, VideoOption option) {
    }

    default void onPause(View v, VideoOption option) {
    }

    default void onSilentOrVoice(View v, VideoOption option) {
    }

    default void play() {
    }

    default void pause() {
    }

    default void setSilentMode(boolean silent) {
    }
}
