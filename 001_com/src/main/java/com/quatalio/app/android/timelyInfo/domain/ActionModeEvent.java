/*
 * Immutable value recording whether action mode is on, fixed when the object is built.
 */
package com.quatalio.app.android.timelyInfo.domain;

public class ActionModeEvent {
    private boolean isInActionMode;

    public ActionModeEvent(boolean isInActionMode){
        this.isInActionMode = isInActionMode;
    }

    public boolean isInActionMode() {
        return isInActionMode;
    }
}
