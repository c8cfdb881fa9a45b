package com.pritevik.storylocker.dynamic.video;

import android.view.View;

public interface OnVideoPlayListener {
    void onSoundStateChanged(View view, boolean flag) ;

    void onPlayStateChanged(View view, boolean flag) ;

    void onPlayCompletion(View view) ;
}
