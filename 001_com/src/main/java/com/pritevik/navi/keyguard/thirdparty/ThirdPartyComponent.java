package com.pritevik.navi.keyguard.thirdparty;

/**
 * A third-party SDK that the keyguard starts and stops: each event sets one of its conditions, and
 * applyState starts or stops the SDK from them.
 */
public interface ThirdPartyComponent {
    void onDisplayReady();

    void applyState();

    void onUserUnlocked();

    void onPermissionChanged();

    void onConfigChanged();
}
