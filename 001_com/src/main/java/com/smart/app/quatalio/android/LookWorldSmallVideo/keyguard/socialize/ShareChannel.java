/*
 * Names the channels a share can target; each ShareContent holds one.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.socialize;

public enum ShareChannel {
	QQ, Qzone, WECHAT, MOMENTS, WEIBO, Facebook, More
}
