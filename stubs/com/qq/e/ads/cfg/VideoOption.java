package com.qq.e.ads.cfg;

/**
 * Stand-in for the Tencent (GDT) ad SDK: no network work and no ad; how an ad's video plays.
 */
public class VideoOption {
}
