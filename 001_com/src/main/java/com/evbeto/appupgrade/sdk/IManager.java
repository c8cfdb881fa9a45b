package com.evbeto.appupgrade.sdk;

/**
 * A running job of the upgrade SDK that can be stopped.
 */
public interface IManager {
    void cancel();
}
