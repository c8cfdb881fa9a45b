package com.quatalio.android.LookWorldShortVideo.infostream;

/**
 * An info-stream view inside a host screen, told of the host's permission results.
 */
public interface ISmartInfoWidget {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
