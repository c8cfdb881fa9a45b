package com.quatalio.android.LookWorldShortVideo.infostream.listimageloader;

public interface BitmapDisplayView {
}
