/*
 * Base activity that applies the font scale from the shared SmartInfoStream config and tracks
 * whether the activity is resumed. Above API 24 the scale is built into a configuration context
 * once, in attachBaseContext. On API 24 and below, getResources() patches the returned resources
 * on every call instead, so each device takes exactly one of the two paths.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoConfig;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.FontScaleUtils;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Set true in onResume and false in onPause, so it tells whether the activity is currently
     * resumed.
     */
    protected boolean mIsResume = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = newBase;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            SmartInfoConfig smartInfoConfig = SmartInfoStream.getInstance().getSmartInfoConfig();
            context = FontScaleUtils.createConfigurationContext(this.getClass().getSimpleName() + ".attachBaseContext",
                    context, smartInfoConfig.getFontScale());
        }
        super.attachBaseContext(context);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            SmartInfoConfig smartInfoConfig = SmartInfoStream.getInstance().getSmartInfoConfig();
            FontScaleUtils.updateConfigFontScale(resources, smartInfoConfig.getFontScale());
        }
        return resources;
    }

    public final boolean isAlive() {
        // False once finish() has been called or the activity has been destroyed.
        return !isDestroyed() && !isFinishing();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;
    }

}
