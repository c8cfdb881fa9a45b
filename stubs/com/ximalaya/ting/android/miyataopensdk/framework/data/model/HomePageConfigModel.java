package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

/**
 * Stand-in for the audio SDK's home-page configuration: whether albums can be collected (pm).
 */
public class HomePageConfigModel {
    private final boolean pm;

    public HomePageConfigModel(boolean pm) {
        this.pm = pm;
    }

    public boolean hasPm() {
        return pm;
    }
}
