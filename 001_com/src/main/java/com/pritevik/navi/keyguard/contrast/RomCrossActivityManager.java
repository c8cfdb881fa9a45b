/*
 * Sends keyguard events to other components through SettingHelper. Most methods call
 * SettingHelper.updateAsUser with a SettingProvider URI, an empty ContentValues and null selection
 * and arguments. The URI is the only argument that differs between those calls, so it is what
 * identifies the event. A few methods instead hand a flag, a toast text or share details to a
 * dedicated SettingHelper setter, and every caller reaches the single instance through
 * getInstance.
 */
package com.pritevik.navi.keyguard.contrast;

import android.content.ContentValues;
import android.content.Context;

import com.pritevik.navi.keyguard.provider.SettingHelper;
import com.pritevik.navi.keyguard.provider.SettingProvider;
import com.pritevik.navi.keyguard.socialize.ShareParams;

public class RomCrossActivityManager implements RomNotifier {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lazy
     * check.
     */
    private static RomNotifier instance = new RomCrossActivityManager();
    
    private RomCrossActivityManager() {
    }
    
    /**
     * Typed as RomNotifier, so unlockToShareWebpage, notifySettingJrtt, notifyUpdatePicArea,
     * notifyDateChange and notifyDownloadInterrupt, which the interface does not declare, are only
     * reachable after casting the result to RomCrossActivityManager.
     */
    public static RomNotifier getInstance() {
        return instance;
    }
            
    @Override
    public void dismissKeyguard(Context c) {
        // Empty values and a null where clause make the update a signal on dismissKeyguardUri
        // rather than a write of data; the URI-based methods below follow the same pattern.
        SettingHelper.updateAsUser(c, SettingProvider.dismissKeyguardUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifyBaseParamsPush(Context c, boolean b) {
        SettingHelper.updateAsUser(c, SettingProvider.basePushParamsUri,
                new ContentValues(), null, null);
    }
    
    @Override
    public void notifyCrystalBallRecall(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.cbRecallOrUpdateUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifyUpdateRedDotStatus(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.updateRedDotStatusUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifyDownloadWallpaperByPush(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.downloadWallpaperByPushUri,
                new ContentValues(), null, null);
    }
    
    @Override
    public void notifyCategoryNewSelect(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.categoryNewSelectUri,
                new ContentValues(), null, null);
    }
    
    @Override
    public void notifyNextRefreshWallpaperList(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.nextRefreshWallpaperListUri,
                new ContentValues(), null, null);
    }
    
    @Override
    public void notifyShowToast(Context c, String s) {
        // Unlike the URI methods, the text itself is passed on, through
        // SettingHelper.setToastText, instead of an empty update.
        SettingHelper.setToastText(c, s);
    }

    @Override
    public void notifyLockKeyguardByOtherApp(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.lockKeyguardByOtherAppUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifyMoreSwitchChange(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.moreSwitchChangeUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifyStatusBarDisableExpand(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.settingStatusbarDisableExpandUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifySettingNotificaAd(Context c, boolean isChecked) {
        // The checked state is forwarded to SettingHelper.setNotificationAdEnabled, so the
        // receiver gets the new value and not just the fact that something changed.
        SettingHelper.setNotificationAdEnabled(c, isChecked);
    }

    @Override
    public void notifySettingFpUnlock(Context c, boolean isChecked) {
        SettingHelper.updateAsUser(c, SettingProvider.fpUnlockUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifySettingLunar(Context c, boolean isChecked) {
        // As with the notification-ad setting, the boolean goes straight to
        // SettingHelper.setLunarEnabled.
        SettingHelper.setLunarEnabled(c, isChecked);
    }

    @Override
    public void notifyUmengNotiAd(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.umengNotiAdUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifyInstallApk(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.installApkUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifyUpdateDownloadCompleteStatus(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.updateDownloadCompleteStatusUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifyDoubleDesktopLockDataChanged(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.doubleLockUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifyDoUnlockIfNeed(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.ifNeedUnlockUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifyPermissionAllowed(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.permissionAllowedUri,
                new ContentValues(), null, null);
    }

    /**
     * Passes the ShareParams.ShareInfo to SettingHelper.setUnlockToShare; RomNotifier does not
     * declare this method.
     */
    public void unlockToShareWebpage(Context c, ShareParams.ShareInfo si) {
        SettingHelper.setUnlockToShare(c, si);
    }

    /**
     * Forwards the checked state to SettingHelper.setJrttEnabled; callers need the concrete type
     * to reach it.
     */
    public void notifySettingJrtt(Context c, boolean isChecked) {
        SettingHelper.setJrttEnabled(c, isChecked);
    }
    
    public void notifyDataChange(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.notifyDataChangeUri,
                new ContentValues(), null, null);
    }
    
    @Override
    public void notifyUpdatePic(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.updatePicUri,
                new ContentValues(), null, null);
    }
    
    /**
     * Signals on updatePicAreaUri, a separate URI from the one notifyUpdatePic uses, so the two
     * notifications stay distinguishable.
     */
    public void notifyUpdatePicArea(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.updatePicAreaUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifyConfigChange(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.configChangeUri,
                new ContentValues(), null, null);
    }

    @Override
    public void notifyUpdateLockSdcardPic(Context c) {
        SettingHelper.updateAsUser(c, SettingProvider.updateLockPicUri,
                new ContentValues(), null, null);
    }

	/**
	 * Uses the same empty update as the interface methods, but on dateChangeUri, and is not
	 * declared by RomNotifier.
	 */
	public void notifyDateChange(Context c) {
		SettingHelper.updateAsUser(c, SettingProvider.dateChangeUri,
                new ContentValues(), null, null);
	}
	
	/**
	 * Likewise signals on downloadInterruptUri and is reachable only through the concrete class.
	 */
	public void notifyDownloadInterrupt(Context c) {
		SettingHelper.updateAsUser(c, SettingProvider.downloadInterruptUri,
                new ContentValues(), null, null);
	}
}
