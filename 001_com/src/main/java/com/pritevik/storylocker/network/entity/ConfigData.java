package com.pritevik.storylocker.network.entity;

/** Settings the server sends for the lock screen's notification ads. */
public class ConfigData extends BaseResponseData {
    private int notificaAdEnabled;
    private int notificaAdPopInterval;
    private int noticeAdDismissRule;
    private int umengNotiAdSwitch;

    /** The settings as they were when copied, for listeners on other threads. */
    public static class ConfigDataReadOnly {
        private final int notificaAdEnabled;
        private final int notificaAdPopInterval;
        private final int noticeAdDismissRule;
        private final int umengNotiAdSwitch;

        ConfigDataReadOnly(ConfigData data) {
            notificaAdEnabled = data.notificaAdEnabled;
            notificaAdPopInterval = data.notificaAdPopInterval;
            noticeAdDismissRule = data.noticeAdDismissRule;
            umengNotiAdSwitch = data.umengNotiAdSwitch;
        }

        public int getNotificaAdEnabled() {
            return notificaAdEnabled;
        }

        public int getNotificaAdPopInterval() {
            return notificaAdPopInterval;
        }

        public int getNoticeAdDismissRule() {
            return noticeAdDismissRule;
        }

        public int getUmengNotiAdSwitch() {
            return umengNotiAdSwitch;
        }
    }

    public ConfigDataReadOnly copyReadOnly() {
        return new ConfigDataReadOnly(this);
    }

    public void setNotificaAdEnabled(int enabled) {
        notificaAdEnabled = enabled;
    }

    public void setNotificaAdPopInterval(int interval) {
        notificaAdPopInterval = interval;
    }

    public void setNoticeAdDismissRule(int rule) {
        noticeAdDismissRule = rule;
    }

    public void setUmengNotiAdSwitch(int on) {
        umengNotiAdSwitch = on;
    }
}
