package com.quatalio.android.LookWorldShortVideo.infostream.listimageloader;

public class BitmapDisplayManager {
}
