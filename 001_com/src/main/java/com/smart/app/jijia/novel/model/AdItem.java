package com.smart.app.jijia.novel.model;

/**
 * An ad slot placed between the rows of a list: the ad id, its style and where it is shown.
 */
public class AdItem {
    private final String adId;
    private final int style;
    private final String scene;

    public AdItem(String adId, int style, String scene) {
        this.adId = adId;
        this.style = style;
        this.scene = scene;
    }
}
