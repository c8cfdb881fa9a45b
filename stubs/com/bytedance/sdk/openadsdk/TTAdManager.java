package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the ByteDance (Pangle) ad SDK: no network work and no ad; makes ad loaders.
 */
public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
