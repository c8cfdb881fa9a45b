package com.quatalio.android.LookWorldShortVideo.infostream.tt;

public class TTGridVideo {
}
