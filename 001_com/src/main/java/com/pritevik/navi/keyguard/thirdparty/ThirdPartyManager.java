package com.pritevik.navi.keyguard.thirdparty;

import com.pritevik.navi.keyguard.openscreensdk.OpenScreenSdkController;
import com.pritevik.navi.keyguard.shunwansdk.ShunwanSdkManager;

import java.util.ArrayList;
import java.util.List;

/** Holds the third-party SDK components and hands the server configuration on to them. */
public class ThirdPartyManager {
    private static ThirdPartyManager instance;
    private final List<ThirdPartyComponent> components = new ArrayList<>();

    private ThirdPartyManager() {
        components.add(new OpenScreenSdkController());
        components.add(new ShunwanSdkManager());
    }

    public static synchronized ThirdPartyManager getInstance() {
        if (instance == null) {
            instance = new ThirdPartyManager();
        }
        return instance;
    }

    /** Re-reads each component's switch from the server settings and starts or stops it. */
    public void checkFirstContentThirdPartyConfig() {
        for (ThirdPartyComponent component : components) {
            component.onConfigChanged();
            component.applyState();
        }
    }
}
