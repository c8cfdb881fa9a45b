package com.smart.system.sdk.ad.sspsdk;

/**
 * Stand-in for the maker's SSP native ads. The stand-in service loads none, so no response ever
 * reaches the app; the type exists for the app's checks.
 */
public class NativeAd {
    private NativeAd() {
    }

    /** One loaded native ad. */
    public interface NativeResponse {
        void recordImpression();

        void handleClick(int actionType);
    }
}
