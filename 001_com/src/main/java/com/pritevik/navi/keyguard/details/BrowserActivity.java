package com.pritevik.navi.keyguard.details;

/**
 * The in-app browser that detail links open with when the server sets detail activity version 1:
 * the detail page with the same extras, plus the ad position ids that its page reports under.
 */
public class BrowserActivity extends DetailActivity {
    private static final String POSITION_PREFIX = "keyguard_detail_";
    private static final String AD_POSITION_PREFIX = "keyguard_ad_";

    /** The platform position id of a detail page opened from the given source type. */
    public static String getPosId(int sourceType) {
        return POSITION_PREFIX + sourceType;
    }

    /** The position id of a page opened from a shortcut at the given index. */
    public static String getPositionId(int index) {
        return getPosId(index);
    }

    /** The position id of a page opened from an ad of the given source type. */
    public static String getAdPositionId(int sourceType) {
        return AD_POSITION_PREFIX + sourceType;
    }
}
