package com.pritevik.storylocker.dynamic.video;

import android.content.Context;
import android.view.View;

public class VideoView {
    private Object onPlayProgressListener;
    private Object onVideoPlayListener;
    private boolean silentMode;

    public VideoView(Context context) {
    }

    public void setOnPlayProgressListener(View view) {
        this.onPlayProgressListener = view;
    }

    public void setOnVideoPlayListener(View view) {
        this.onVideoPlayListener = view;
    }

    public void setOnPlayProgressListener(Object arg) {
        this.onPlayProgressListener = arg;
    }

    public void setOnVideoPlayListener(Object arg) {
        this.onVideoPlayListener = arg;
    }

    public void setSilentMode(boolean flag) {
        this.silentMode = flag;
    }

    public void play(boolean flag) {
    }

    public View getParent() {
        return null;
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isSilent() {
        return false;
    }

    public void release() {
    }

    public void pause() {
    }

    public void load(Video video, int value) {
    }
}
