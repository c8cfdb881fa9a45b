/*
 * Configures Glide for the whole app: images decode as RGB_565 by default, and the in-memory cache
 * is set to one fifth of the size Glide's calculator picks for this device.
 */
package com.smart.app.jijia.novel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@GlideModule
public class CouponModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Built from the application singleton rather than the passed context, so it relies on
        // MyApplication.getInstance() being set, which attachBaseContext does first.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(MyApplication.getInstance()).build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        calculator.getBitmapPoolSize();
        calculator.getArrayPoolSizeInBytes();
        // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, which halves bitmap memory at
        // the cost of alpha; it is only a preference, so Glide may still use ARGB.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
        DebugLogUtil.debug("CouponModule", "applyOptions..defaultMemoryCacheSize=" + defaultMemoryCacheSize);

        // Integer division: a computed default of 52 MB gives a cache of about 10.4 MB, with the
        // remainder dropped.
        builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize / 5));
    }
}
