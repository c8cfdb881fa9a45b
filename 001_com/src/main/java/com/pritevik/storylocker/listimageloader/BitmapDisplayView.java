package com.pritevik.storylocker.listimageloader;

public interface BitmapDisplayView {
}
