package com.pritevik.storylocker.upgrade;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Hands the steps of installing an upgrade of this app on to the registered callbacks. */
public class ApkUpgradeInstallationProcedure {
    private static ApkUpgradeInstallationProcedure sInstance;
    private final List<ApkUpgradeInstallationCallback> mCallbacks = new ArrayList<ApkUpgradeInstallationCallback>();

    /** Where the upgrade comes from: this app's own upgrade check, or elsewhere. */
    public enum UpgradeSource {
        OHTHER, OWN_UPGRADE
    }

    public static synchronized ApkUpgradeInstallationProcedure getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApkUpgradeInstallationProcedure();
        }
        return sInstance;
    }

    public synchronized void addApkInstallationCallbck(ApkUpgradeInstallationCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    private synchronized List<ApkUpgradeInstallationCallback> callbacks() {
        return new ArrayList<ApkUpgradeInstallationCallback>(mCallbacks);
    }

    public void installOwnApkBegin(UpgradeSource upgradeSource) {
        for (ApkUpgradeInstallationCallback callback : callbacks()) {
            callback.installOwnApkBegin(upgradeSource);
        }
    }

    public void installOwnApkComplete(UpgradeSource upgradeSource) {
        for (ApkUpgradeInstallationCallback callback : callbacks()) {
            callback.installOwnApkCompleted(upgradeSource);
        }
    }

    public void installOwnApkFail(UpgradeSource upgradeSource) {
        for (ApkUpgradeInstallationCallback callback : callbacks()) {
            callback.installOwnApkFail(upgradeSource);
        }
    }
}
