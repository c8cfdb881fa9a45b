/*
 * Share channels a ShareContent can carry, fixed once in its constructor.
 */
package com.pritevik.navi.keyguard.socialize;

public enum ShareChannel {
    QQ, Qzone, WECHAT, MOMENTS, WEIBO, Facebook, More
}
