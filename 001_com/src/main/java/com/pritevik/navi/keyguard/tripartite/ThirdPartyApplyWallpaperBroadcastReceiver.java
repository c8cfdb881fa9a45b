/*
 * Handles the apply-keyguard-wallpaper broadcast by reading the path, wallpaper type and locked
 * flag from the extras, then doing the work in a worker pool created on the first broadcast. The
 * worker picks an applier by type, and on devices with smart lockscreen wallpaper support it also
 * sets the system lock-screen wallpaper for non-SDK senders. A multi-process preference gates SDK
 * senders: a non-SDK apply clears it and re-enables it 20 seconds later, so SDK requests arriving
 * in that window are dropped. Each accepted request is counted as an analytics event keyed by its
 * locked flag.
 */
package com.pritevik.navi.keyguard.tripartite;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.BitmapUtils;

import java.io.IOException;

public class ThirdPartyApplyWallpaperBroadcastReceiver extends BroadcastReceiver {
    /**
     * Value of the "wallpaper_from" extra that marks a request as SDK; the extra defaults to 0, so
     * requests without it count as non-SDK.
     */
    private static int sdkWallpaperSource = 1;
    /**
     * Last context received; applyThirdWallpaper uses it rather than the context captured by the
     * worker.
     */
    private Context mContext;
    private Handler mHandler;
    private WorkerPool mWorkerPool;

    private static void setWallpaperSetting(Context context) {
        MultiProcessPrefs.setWallpaperFromSdk1Enable(context, true);
    }

    private static boolean hasWallpaperSetting(Context context) {
        return MultiProcessPrefs.isWallpaperFromSdk1Enable(context);
    }

    private static void clearWallpaperSetting(Context context) {
        MultiProcessPrefs.setWallpaperFromSdk1Enable(context, false);
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("com.evbeto.keyguard.action.APPLY_KEYGUARD_WALLPAPER".equals(intent.getAction())) {
            this.mContext = context;
            String appPackageName = intent.getStringExtra("appPackageName");
            final String wallpaperPath = intent.getStringExtra("keyguardWallpaperPath");
            final int wallpaperType = intent.getIntExtra("keyguardWallpaperType", 0);
            final int wallpaperIsLocked = intent.getIntExtra("wallpaperIsLocked", 0);
            // A missing path ends handling before any worker is queued; type and locked flag
            // default to 0, which selects the picture applier.
            if (wallpaperPath == null) {
                DebugLogUtil.d("ThirdPartyApplyWallpaperBroadcastReceiver", "path is null");
                return;
            }
            DebugLogUtil.d("ThirdPartyApplyWallpaperBroadcastReceiver", "appPackageName=" + (appPackageName == null ? "" : appPackageName) + "keyguardWallpaperPath=" + wallpaperPath + "keyguardWallpaperType=" + wallpaperType);
            // Created once per receiver instance and reused for later broadcasts.
            if (this.mWorkerPool == null) {
                this.mWorkerPool = new WorkerPool(1);
            }
            this.mWorkerPool.execute(new Worker("THIRD_PARTY_APPLY_WALLPAPER_KEY") {
                private void setWallpaperSettingAsync(final Context targetContext) {
                    ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
                        @Override // com.pritevik.storylocker.thread.Worker
                        protected void runTask() {
                            ThirdPartyApplyWallpaperBroadcastReceiver.setWallpaperSetting(targetContext);
                        }
                    });
                }

                @Override // com.pritevik.storylocker.thread.Worker
                public void runTask() {
                    boolean fromSdk = intent.getIntExtra("wallpaper_from", 0) == ThirdPartyApplyWallpaperBroadcastReceiver.sdkWallpaperSource;
                    boolean isSmartLockscreenWallpaperSupport = KeyguardViewHostManager.getInstance().isSmartLockscreenWallpaperSupport();
                    // A request is rejected only when the device supports smart lockscreen
                    // wallpapers, the request comes from the SDK, and the gate preference is off.
                    if (!isSmartLockscreenWallpaperSupport || !fromSdk || ThirdPartyApplyWallpaperBroadcastReceiver.hasWallpaperSetting(context)) {
                        ThirdPartyApplyWallpaperBroadcastReceiver.this.applyThirdWallpaper(wallpaperPath, wallpaperType, wallpaperIsLocked, ThirdPartyApplyWallpaperBroadcastReceiver.this.mContext);
                        if (isSmartLockscreenWallpaperSupport && !fromSdk) {
                            ThirdPartyApplyWallpaperBroadcastReceiver.clearWallpaperSetting(context);
                            ThirdPartyApplyWallpaperBroadcastReceiver.this.setLockscreenWallpaper(context, wallpaperPath);
                            if (ThirdPartyApplyWallpaperBroadcastReceiver.this.mHandler == null) {
                                ThirdPartyApplyWallpaperBroadcastReceiver.this.mHandler = new Handler(Looper.getMainLooper());
                            }
                            // Re-opens the SDK gate after 20 seconds; the preference write itself
                            // runs on the quick worker pool, not on the main thread.
                            ThirdPartyApplyWallpaperBroadcastReceiver.this.mHandler.postDelayed(() -> setWallpaperSettingAsync(context), 20000L);
                        }
                        ThirdPartyApplyWallpaperBroadcastReceiver.this.countWallpaperEvent(context, wallpaperIsLocked);
                        return;
                    }
                    DebugLogUtil.i("ThirdPartyApplyWallpaperBroadcastReceiver", "invalid from sdk1");
                }
            });
        }
    }

    /**
     * Type 0 uses PictureWallpaperApplier and type 3 uses ZookingsoftWallpaperApplier; any other
     * type applies nothing, though the caller still counts the event.
     */
    private void applyThirdWallpaper(String wallpaperPath, int wallpaperType, int isLocked, Context context) {
        WallpaperApplier wallpaperApplier;
        if (wallpaperType == 0) {
            wallpaperApplier = new PictureWallpaperApplier();
        } else if (wallpaperType != 3) {
            wallpaperApplier = null;
        } else {
            wallpaperApplier = new ZookingsoftWallpaperApplier();
        }
        if (wallpaperApplier != null) {
            DebugLogUtil.d("ThirdPartyApplyWallpaperBroadcastReceiver", "applyThirdWallpaper.....");
            wallpaperApplier.applyWallpaper(wallpaperPath, isLocked, context);
        }
    }

    private void countWallpaperEvent(Context context, int isLocked) {
        if (isLocked == 0) {
            HKAgent.onEventCount(context, 146);
        } else {
            HKAgent.onEventCount(context, 145);
        }
    }

    private void setLockscreenWallpaper(Context context, String wallpaperPath) {
        Bitmap bitmap = BitmapUtils.decodeFileOriginal(wallpaperPath);
        if (bitmap == null) {
            return;
        }
        WallpaperManager wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
        try {
            // A null crop hint uses the whole bitmap and FLAG_LOCK limits the change to the lock
            // screen; an IOException is only logged.
            wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
        } catch (IOException e) {
            DebugLogUtil.e("ThirdPartyApplyWallpaperBroadcastReceiver", "set lockscreen wallpaper failed!");
        }
    }
}
