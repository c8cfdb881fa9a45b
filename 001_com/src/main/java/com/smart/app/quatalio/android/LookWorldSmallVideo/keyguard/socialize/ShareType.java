/*
 * The two kinds of share; MoreShareHelper and ShareBroadcastReceiver branch on them.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.socialize;

public enum ShareType {
	Image, WebPage
}
