package com.quatalio.android.LookWorldShortVideo.infostream.download;

public class DownloadLayout {
}
