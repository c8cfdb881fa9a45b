package com.pritevik.storylocker.upgrade;

/** Steps of installing an upgrade of this app. */
public interface ApkUpgradeInstallationCallback {
    void installOwnApkBegin(ApkUpgradeInstallationProcedure.UpgradeSource upgradeSource);

    void installOwnApkCompleted(ApkUpgradeInstallationProcedure.UpgradeSource upgradeSource);

    void installOwnApkFail(ApkUpgradeInstallationProcedure.UpgradeSource upgradeSource);
}
