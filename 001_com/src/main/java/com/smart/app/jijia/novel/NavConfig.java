package com.smart.app.jijia.novel;

/**
 * Where the novel server is and how pages name themselves in statistics. The system property
 * "novel.server.url" replaces both addresses (see RequestUrlBuilder).
 */
public class NavConfig {
    public static final String RELEASE_BASE_URL = "https://novel.invalid/api/";
    public static final String DEBUG_BASE_URL = "https://novel-test.invalid/api/";
    /**
     * The page that statistics of the main screen's buttons name as their source.
     */
    public static final String FROM = "main";
    /**
     * Appended to the source of books opened from a list, e.g. "HISTORY_R" + sourceSuffix.
     */
    public static final String sourceSuffix = "_main";
}
