/*
 * Holds the SDK version name as a compile-time string constant.
 */
package com.quatalio.android.LookWorldShortVideo.infostream;

public class ProductConfig {
    public static final String VERSION_NAME = "1.29.2";
}
