package com.pritevik.storylocker.upgrade;

public interface ApkUpgradeInstallationCallback {
}
