package com.smart.app.jijia.novel;

/**
 * Where the novel server is and how pages name themselves in statistics. The server's base URL is
 * a setting: the system property "novel.server.url" points the app at another server (tests point
 * it at a server on this machine).
 */
public class NavConfig {
    public static final String RELEASE_BASE_URL = System.getProperty("novel.server.url", "https://novel.qiezi.invalid/api/");
    public static final String DEBUG_BASE_URL = System.getProperty("novel.server.url", "https://novel-test.qiezi.invalid/api/");
    /**
     * The page that statistics of the main screen's buttons name as their source.
     */
    public static final String FROM = "main";
    /**
     * Appended to the source of books opened from a list, e.g. "HISTORY_R" + sourceSuffix.
     */
    public static final String sourceSuffix = "_main";
}
