/*
 * An immutable-style settings object for the info stream, built through the nested Builder. The
 * host app sets app id, channel, English app name, a settings JSON string, keyguard mode, font
 * size and scale, and history-list support on the Builder, and build() copies them into a new
 * SmartInfoConfig. The constructor is private, so Builder is the only way to create one.
 * Package-private setters still let code in this package replace the app id and channel
 * afterwards.
 */
package com.quatalio.android.LookWorldShortVideo.infostream;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SmartInfoConfig {
    /**
     * App Id
     */
    private String smartLibsAppID;

    /**
     * App channel
     */
    private String smartLibsChannel;
    /**
     * 英文 App Name
     */
    private String appName_EN = "";
    /**
     * TTDp SDK 设置 JSON
     */
    private String TTDpSdkSettingJson = "";

    /**
     * Only the Builder or the field's default sets this value; there is no setter on the config
     * itself.
     */
    private boolean isKeyGuard;

    /**
     * Defaults to FONT_TYPE_NORMAL (2) with a scale of 1.0, which is the unscaled size.
     */
    private int fontSize = FONT_TYPE_NORMAL;
    private float fontScale = 1.0f;
    //是否支持历史列表
    private boolean supportHistoryList = false;


    public String getAppName_EN() {
        return appName_EN;
    }

    public float getFontScale() {
        return fontScale;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getSmartLibsAppID() {
        return smartLibsAppID;
    }

    public String getSmartLibsChannel() {
        return smartLibsChannel;
    }

    public String getTTDpSdkSettingJson() {
        return TTDpSdkSettingJson;
    }

    public boolean isKeyGuard() {
        return isKeyGuard;
    }

    public boolean isSupportHistoryList() {
        return supportHistoryList;
    }

    /**
     * Mirrors every field of the outer class with the same defaults. Unset app id and channel stay
     * null, while the name and JSON fields stay "".
     */
    public static class Builder {
        private String smartLibsAppID;
        private String smartLibsChannel;
        private String appName_EN = "";
        private String TTDpSdkSettingJson = "";
        private boolean isKeyGuard;

        private int fontSize = FONT_TYPE_NORMAL;
        private float fontScale = 1.0f;
        private boolean supportHistoryList = false;

        public Builder setAppName_EN(String appName_EN) {
            this.appName_EN = appName_EN;
            return this;
        }

        /**
         * Size and scale are set together, so callers cannot change one without giving the other.
         */
        public Builder setFontSize(int fontSize, float fontScale) {
            this.fontSize = fontSize;
            this.fontScale = fontScale;
            return this;
        }

        public Builder setKeyGuard(boolean keyGuard) {
            isKeyGuard = keyGuard;
            return this;
        }

        public Builder setSmartLibsAppID(String smartLibsAppID) {
            this.smartLibsAppID = smartLibsAppID;
            return this;
        }

        public Builder setSmartLibsChannel(String smartLibsChannel) {
            this.smartLibsChannel = smartLibsChannel;
            return this;
        }

        public Builder setSupportHistoryList(boolean supportHistoryList) {
            this.supportHistoryList = supportHistoryList;
            return this;
        }

        public Builder setTTDpSdkSettingJson(String TTDpSdkSettingJson) {
            this.TTDpSdkSettingJson = TTDpSdkSettingJson;
            return this;
        }

        /**
         * Each call copies the Builder's current values into a new object, so changing the Builder
         * afterwards does not affect configs already built.
         */
        public SmartInfoConfig build() {
            SmartInfoConfig smartInfoConfig = new SmartInfoConfig();
            smartInfoConfig.smartLibsAppID = smartLibsAppID;
            smartInfoConfig.smartLibsChannel = smartLibsChannel;
            smartInfoConfig.appName_EN = appName_EN;
            smartInfoConfig.TTDpSdkSettingJson = TTDpSdkSettingJson;
            smartInfoConfig.isKeyGuard = isKeyGuard;
            smartInfoConfig.fontSize = fontSize;
            smartInfoConfig.fontScale = fontScale;
            smartInfoConfig.supportHistoryList = supportHistoryList;
            return smartInfoConfig;
        }
    }

    /**
     * Package-private setters let code in this package fill in or override the id after build().
     */
    void setSmartLibsAppID(String smartLibsAppID) {
        this.smartLibsAppID = smartLibsAppID;
    }

    void setSmartLibsChannel(String smartLibsChannel) {
        this.smartLibsChannel = smartLibsChannel;
    }

    @Override
    public String toString() {
        // Leaves out the font size, font scale and history-list flag.
        return "SmartInfoConfig{" +
                "smartLibsAppID='" + smartLibsAppID + '\'' +
                ", smartLibsChannel='" + smartLibsChannel + '\'' +
                ", appName_EN='" + appName_EN + '\'' +
                ", TTDpSdkSettingJson='" + TTDpSdkSettingJson + '\'' +
                ", isKeyGuard=" + isKeyGuard +
                '}';
    }

    private SmartInfoConfig() {

    }

    public static final int FONT_TYPE_SMALL = 1;
    public static final int FONT_TYPE_NORMAL = 2;
    public static final int FONT_TYPE_LARGE = 3;
    public static final int FONT_TYPE_LARGE_1 = 4;

    /**
     * With SOURCE retention, the annotation exists only for lint checks of int arguments and is
     * gone at runtime.
     */
    @IntDef({FONT_TYPE_SMALL, FONT_TYPE_NORMAL, FONT_TYPE_LARGE, FONT_TYPE_LARGE_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FontType {
    }
}
