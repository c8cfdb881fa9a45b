package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.view;

import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.SafeModeManager;

class LinkClickCallback extends SafeModeManager.SafeModeCallback {

    SourceLinkSpan owner;

    LinkClickCallback(SourceLinkSpan owner) {
        this.owner = owner;
    }

    @Override
    public void call(boolean force) {
        // Only created when the span's helper is non-null. force comes from the safe mode check.
        owner.helper.onSourceLinkClick(owner.wallpaper,force);
    }
}
