/*
 * Callback that DetailFragmentContainerLayout calls when its slide-out animation ends or is
 * cancelled.
 */
package com.pritevik.navi.keyguard.details;

public interface OnBackCallback {
    void onBack();
}
