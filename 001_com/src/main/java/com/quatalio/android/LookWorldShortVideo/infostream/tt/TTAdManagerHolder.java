/*
 * Starts the ad SDK and makes sequential calls after the first do nothing. init forwards to
 * doInit, which checks the static sInit flag, builds a TTAdConfig through buildConfig and passes
 * it to TTAdSdk.init with a callback that only logs the outcome. The config's privacy answers
 * defer to the app's CustomSdkController when one is set. That controller is read from
 * SmartInfoStream once, at build time, and every privacy override uses the captured reference, so
 * a controller installed later is not seen by this config.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.tt;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.smart.system.advertisement.CustomSdkController;
import com.smart.system.advertisement.JJAdManager;

public class TTAdManagerHolder {
    private static final String TAG = "TTAdManagerHolder";
    /**
     * True once TTAdSdk.init has been called; it is set right after the call returns, not in the
     * success callback, so a start that fails is not attempted again by later init calls.
     */
    private static boolean sInit;

    /**
     * Reads SmartInfoStream's controller a single time; the anonymous TTCustomController below
     * captures that value, which may be null.
     */
    private static TTAdConfig buildConfig(final Context context, String appId) {
        CustomSdkController customSdkController = SmartInfoStream.getInstance().getCustomSdkController();

        return new TTAdConfig.Builder()
                .appId(appId)
                .titleBarTheme(1)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false)
                .customController(new TTCustomController() {
                    // Each privacy switch returns the captured controller's answer, or the
                    // TTCustomController default when no controller was set.
                    @Override
                    public boolean isCanUsePhoneState() {
                        if (customSdkController != null)
                            return customSdkController.isCanUsePhoneState();
                        return  super.isCanUsePhoneState();
                    }

                    @Override
                    public String getDevOaid() {
                        // The OAID always comes from JJAdManager, whether or not
                        // customSdkController is null.
                        return JJAdManager.getInstance().getOaid();
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        if (customSdkController != null)
                            return customSdkController.isCanUseWriteExternal();
                        return  super.isCanUseWriteExternal();
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        if (customSdkController != null)
                            return customSdkController.isCanUseAndroidId();
                        return  super.isCanUseAndroidId();
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        if (customSdkController != null)
                            return customSdkController.isCanUseLocation();
                        return  super.isCanUseLocation();
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        if (customSdkController != null)
                            return customSdkController.isCanUseWifiState();
                        return super.isCanUseWifiState();
                    }

                    @Override
                    public boolean alist() {
                        if (customSdkController != null)
                            return customSdkController.alist();
                        return super.alist();
                    }
                })
                .build();
    }

    private static void doInit(final Context context, String appId) {
        // Everything is skipped once sInit is set, so a later init call with a different appId
        // keeps the app id from the first call.
        if (!sInit) {
            DebugLogUtil.d(TAG, "doInit : appId:" + appId);

            TTAdSdk.init(context, buildConfig(context, appId), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    DebugLogUtil.d(TAG,"success: ");
                }

                @Override
                public void fail(int code, String msg) {
                    Log.d(TAG,"fail: ");
                }
            });
            sInit = true;
        }
    }

    public static void init(final Context context, String appId) {
        doInit(context, appId);
    }
}
