package com.quatalio.android.LookWorldShortVideo.infostream;

import androidx.annotation.Nullable;

/**
 * How one info-stream view looks: its position, style and sizes. -1 text sizes keep the layout's.
 */
public class SmartInfoWidgetParams {

    private final String posId;
    private final boolean darkStyle;
    private final boolean supportAdPadding;
    private final int imageCornerRadius;
    private final int tabStyle;
    private final int dividerStyle;
    private final int textSizeTitle;
    private final int textSizeLabel;
    private final int vItemStyle;
    private final int vFullScreenStyle;
    private final SmartInfoEventCallback smartInfoEventCallback;

    private SmartInfoWidgetParams(Builder builder) {
        posId = builder.posId;
        darkStyle = builder.darkStyle;
        supportAdPadding = builder.supportAdPadding;
        imageCornerRadius = builder.imageCornerRadius;
        tabStyle = builder.tabStyle;
        dividerStyle = builder.dividerStyle;
        textSizeTitle = builder.textSizeTitle;
        textSizeLabel = builder.textSizeLabel;
        vItemStyle = builder.vItemStyle;
        vFullScreenStyle = builder.vFullScreenStyle;
        smartInfoEventCallback = builder.smartInfoEventCallback;
    }

    public String getPosId() {
        return posId;
    }

    public boolean isDarkStyle() {
        return darkStyle;
    }

    public boolean supportAdPadding() {
        return supportAdPadding;
    }

    public int getImageCornerRadius() {
        return imageCornerRadius;
    }

    public int getTabStyle() {
        return tabStyle;
    }

    /**
     * 1: a divider line between the cards.
     */
    public int getDividerStyle() {
        return dividerStyle;
    }

    public int getTextSizeTitle() {
        return textSizeTitle;
    }

    public int getTextSizeLabel() {
        return textSizeLabel;
    }

    public int getVItemStyle() {
        return vItemStyle;
    }

    /**
     * 0: videos have no full-screen button; 2: the full-screen video page.
     */
    public int getVFullScreenStyle() {
        return vFullScreenStyle;
    }

    @Nullable
    public SmartInfoEventCallback getSmartInfoEventCallback() {
        return smartInfoEventCallback;
    }

    @Override
    public String toString() {
        return "SmartInfoWidgetParams{posId=" + posId + ", dark=" + darkStyle + ", adPadding=" + supportAdPadding
                + ", corner=" + imageCornerRadius + ", tabStyle=" + tabStyle + "}";
    }

    public static class Builder {
        private String posId;
        private boolean darkStyle;
        private boolean supportAdPadding;
        private int imageCornerRadius;
        private int tabStyle;
        private int dividerStyle;
        private int textSizeTitle = -1;
        private int textSizeLabel = -1;
        private int vItemStyle;
        private int vFullScreenStyle = 1;
        private SmartInfoEventCallback smartInfoEventCallback;

        public Builder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public Builder setDarkStyle(boolean darkStyle) {
            this.darkStyle = darkStyle;
            return this;
        }

        public Builder setSupportAdPadding(boolean supportAdPadding) {
            this.supportAdPadding = supportAdPadding;
            return this;
        }

        public Builder setImageCornerRadius(int imageCornerRadius) {
            this.imageCornerRadius = imageCornerRadius;
            return this;
        }

        public Builder setTabStyle(int tabStyle) {
            this.tabStyle = tabStyle;
            return this;
        }

        public SmartInfoWidgetParams build() {
            return new SmartInfoWidgetParams(this);
        }
    }
}
