package com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig;

/**
 * Stand-in for the audio SDK's ad configuration: the picture of the ad on the "mine" page.
 */
public class TuiAAd {
    private String minePage;

    public String getMinePage() {
        return minePage;
    }
}
