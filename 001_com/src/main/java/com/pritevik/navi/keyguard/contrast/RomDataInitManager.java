/*
 * Classifies each start as first run, unchanged, upgraded or downgraded by comparing the stored
 * and current version codes from VersionCheckHelper, with a FeatureStub flag able to force the
 * upgraded case. init saves the version, records that flag in RomVersionChecker, then classifies.
 * A downgrade wipes app data and exits; the other cases end by queuing a background task that acts
 * after an upgrade or a ROM change.
 */
package com.pritevik.navi.keyguard.contrast;

import android.content.Context;

import com.pritevik.navi.keyguard.romversion.FeatureStub;
import com.pritevik.navi.keyguard.romversion.RomVersionChecker;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.data.DataCleanManager;
import com.pritevik.storylocker.data.DataReserve;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;

public class RomDataInitManager {
	private static RomDataInitManager instance;
	private Context context;
	/**
	 * Set on the upgrade path before runPermissionTask queues the task that reads it.
	 */
	private boolean upgraded;

	private RomDataInitManager(Context context) {
		this.context = context;
		FeatureStub.getInstance(context);
	}

	private void dealWithAllScenes() {
		// This is still the pre-save value even though init has already stored the current
		// version, because VersionCheckHelper caches the stored version on its first read. For
		// example, with stored 3 and current 5, pre is 3 here and the Upgraded branch runs.
		int pre = VersionCheckHelper.getStoredVersion(context);
		int cur = VersionCheckHelper.getCurrentVersion(context);
		final boolean romChanged = RomVersionChecker.getInstance().getRomChangedDefault();

		// Checked first, so it wins even when pre is 0 or equals cur.
		if (romChanged) {
			DebugLogUtil.d("RomDataInitManager", "dealWithAllScenes: Upgraded by SpecialRomOta");
			onUpgraded();
		} else if (pre == 0) {
			DebugLogUtil.d("RomDataInitManager", "dealWithAllScenes: FirstStart");
			onFirstStart();
		} else if (cur == pre) {
			DebugLogUtil.d("RomDataInitManager", "dealWithAllScenes: NotChanged");
			onNotChanged();
		} else if (cur < pre) {
			DebugLogUtil.d("RomDataInitManager", "dealWithAllScenes: Downgraded");
			onDowngraded();
		} else {
			DebugLogUtil.d("RomDataInitManager", "dealWithAllScenes: Upgraded by Ota or AppUpgrade");
			onUpgraded();
		}
		
		FeatureStub.getInstance(context).isActive();
		FeatureStub.getInstance(context).reset();
		
		runPermissionTask();
	}
	
	private void onDowngraded() {
		DebugLogUtil.d("RomDataInitManager", "onStoryLockerDowngraded is called.");
		MultiProcessPrefs.setNetworkAlert(context, false);

		DataReserve.storePartialState(context);
		DataCleanManager.cleanApplicationData(context);
		// Ends the process, so the FeatureStub reset and runPermissionTask in dealWithAllScenes
		// never run after a downgrade.
		System.exit(0);
	}

	private void onFirstStart() {
		DebugLogUtil.d("RomDataInitManager", "onStoryLockerFirstStart is called.");
	}

	private void onNotChanged() {
		DebugLogUtil.d("RomDataInitManager", "onStoryLockerNotChanged is called.");
	}

	private void onUpgraded() {
		DebugLogUtil.d("RomDataInitManager", "onStoryLockerUpgraded is called.");
		upgraded = true;
	}

	/**
	 * Keeps the Context given on the first call; contexts passed later are ignored.
	 */
	public static RomDataInitManager getInstance(Context context) {
		if(instance == null) {
			instance = new RomDataInitManager(context);
		}
		return instance;
	}
	
	private void runPermissionTask() {
		ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
			@Override
			protected void runTask() {
				
				boolean first = RomVersionChecker.getInstance().isRomVersionChanged(context);
				if (first || upgraded) {
					MultiProcessPrefs.setNetworkAlert(context, false);
					RomCrossActivityManager.getInstance().notifyPermissionAllowed(context);
					MultiProcessPrefs.setWallpaperUpdateOpenedOnce(context, true);
				}
			}
		});
	}

	public void init() {
		VersionCheckHelper.saveVersionIfChanged(context);
		
		final boolean featureActive = FeatureStub.getInstance(context).isEnabled();
		// Must precede dealWithAllScenes, which reads this default to choose its first branch.
		RomVersionChecker.getInstance().setRomChangedDefault(featureActive);

		dealWithAllScenes();
	}
}
