package app.reader.main.common.download;

/**
 * Stand-in for the reading engine's download modes (an outside renderer).
 */
public enum DownloadMode {
    ONLINEIMMEDIATELY,
    OFFLINEIMMEDIATELY
}
