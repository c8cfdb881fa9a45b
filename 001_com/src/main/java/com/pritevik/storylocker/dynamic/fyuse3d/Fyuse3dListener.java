package com.pritevik.storylocker.dynamic.fyuse3d;

/** Progress of loading a 3D wallpaper. */
public interface Fyuse3dListener {
    void onProgress(int rate);

    void onResourceReady();

    void onLoadFailed();
}
