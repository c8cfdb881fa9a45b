package com.pritevik.storylocker.dynamic.video;

import android.view.View;

/** What a person did to a video: play, pause, sound on or off. */
public interface OnVideoOperationListener {
    void onPlay(View v, VideoOption option);

    void onPause(View v, VideoOption option);

    void onSilentOrVoice(View v, VideoOption option);
}
