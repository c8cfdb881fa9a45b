package com.smart.system.advertisement;

/**
 * Stand-in for the ad service's requested ad size (in dp; 0 means "not given").
 */
public class AdPosition {
    private final int mWidth;
    private final int mHeight;

    private AdPosition(Builder builder) {
        mWidth = builder.width;
        mHeight = builder.height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public static class Builder {
        private int width;
        private int height;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public AdPosition build() {
            return new AdPosition(this);
        }
    }
}
