/*
 * Lists the events RomCrossActivityManager can announce to other components; each method takes a
 * Context, and a few also carry a boolean or the text for a toast.
 */
package com.pritevik.navi.keyguard.contrast;

import android.content.Context;

/**
 * Callers obtain the implementation through RomCrossActivityManager.getInstance, which returns
 * this type.
 */
public interface RomNotifier {

    void dismissKeyguard(Context c);

    void notifyBaseParamsPush(Context c, boolean b);

    void notifyCrystalBallRecall(Context c);

    void notifyUpdateRedDotStatus(Context c);

    void notifyDownloadWallpaperByPush(Context c);

    void notifyCategoryNewSelect(Context c);

    void notifyNextRefreshWallpaperList(Context c);

    void notifyShowToast(Context c, String s);
    
    void notifyLockKeyguardByOtherApp(Context c);
    
    void notifyMoreSwitchChange(Context c);

    void notifyStatusBarDisableExpand(Context c);

    /**
     * The implementation forwards this boolean as data, as it also does for notifySettingLunar.
     */
    void notifySettingNotificaAd(Context c, boolean isChecked);

    void notifySettingFpUnlock(Context c, boolean isChecked);

    void notifySettingLunar(Context c, boolean isChecked);

    void notifyUmengNotiAd(Context c);

    void notifyInstallApk(Context c);

    void notifyUpdateDownloadCompleteStatus(Context c);

    void notifyDoubleDesktopLockDataChanged(Context c);

    void notifyDoUnlockIfNeed(Context c);

    void notifyPermissionAllowed(Context c);
    
    void notifyDataChange(Context c);
    
    void notifyUpdatePic(Context c);
    
    void notifyConfigChange(Context c);
    
    void notifyUpdateLockSdcardPic(Context c);
}
