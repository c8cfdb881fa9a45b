package com.smart.system.advertisement;

/**
 * Stand-in for the ad service's native ad data. The stand-in service never hands one out.
 */
public class AdBaseData {
    private boolean mShowedOnScreen;

    public void setShowedOnScreen(boolean showed) {
        mShowedOnScreen = showed;
    }
}
