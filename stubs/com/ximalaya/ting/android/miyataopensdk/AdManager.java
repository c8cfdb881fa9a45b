package com.ximalaya.ting.android.miyataopensdk;

import android.content.Context;

import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.TuiAAd;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;

/**
 * Stand-in for the audio SDK's ad manager: an ad service is not rebuilt, so there is never an ad
 * to show and nothing to open or report.
 */
public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public TuiAAd getTuiAAd() {
        return null;
    }

    public void openAd(BaseFragment2 fragment) {
    }

    public void reportAdShown() {
    }
}
