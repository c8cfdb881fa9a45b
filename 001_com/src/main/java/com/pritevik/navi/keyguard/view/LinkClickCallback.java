/*
 * Safe-mode callback for SourceLinkSpan: when called, it passes the span's wallpaper and the force
 * flag on to the span's click helper.
 */
package com.pritevik.navi.keyguard.view;

import com.pritevik.navi.keyguard.ui.SafeModeManager;

class LinkClickCallback extends SafeModeManager.SafeModeCallback {

    SourceLinkSpan owner;

    LinkClickCallback(SourceLinkSpan owner) {
        this.owner = owner;
    }

    @Override
    public void call(boolean force) {
        owner.helper.onSourceLinkClick(owner.wallpaper,force);
    }
}
