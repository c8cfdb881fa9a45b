package com.quatalio.android.LookWorldShortVideo.infostream.widget;

public class CustomDialog {
}
