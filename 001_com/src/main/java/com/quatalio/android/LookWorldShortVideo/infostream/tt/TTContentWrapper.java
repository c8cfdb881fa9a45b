/*
 * Lets callers destroy a wrapped content view or forward back presses.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.tt;

public abstract class TTContentWrapper {

    public abstract void onDestroy();

    public abstract boolean onBackPressed();
}
