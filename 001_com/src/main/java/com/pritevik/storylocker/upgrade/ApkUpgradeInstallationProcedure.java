package com.pritevik.storylocker.upgrade;

import android.content.Context;

public class ApkUpgradeInstallationProcedure {
    private static ApkUpgradeInstallationProcedure sInstance;

    public enum UpgradeSource {
        OHTHER, OWN_UPGRADE
    }

    public static synchronized ApkUpgradeInstallationProcedure getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApkUpgradeInstallationProcedure();
        }
        return sInstance;
    }

    public Object addApkInstallationCallbck(ApkUpgradeInstallationCallback callback) {
        return null;
    }

    public void installOwnApkComplete(UpgradeSource upgradeSource) {
    }

    public void installOwnApkBegin(UpgradeSource upgradeSource) {
    }

    public void installOwnApkFail(UpgradeSource upgradeSource) {
    }
}
