package com.pritevik.storylocker.dynamic.video;

public class VideoOption {
    public boolean getIsSilent() {
        return false;
    }

    public Object getView() {
        return null;
    }
}
