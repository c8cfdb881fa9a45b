/*
 * Defines the video table's name, its column names and the SQL that creates it, shared by the code
 * that writes and reads video rows.
 */
package com.pritevik.storylocker.db.dynamic;

public class DynamicDataConstant {

    public static final String TABLE_VIDEO = "video";

    /**
     * Package-visible projection holding a single wildcard entry, which selects every column.
     */
    static final String[] QUERY_ALL_COLUMNS = {" * "};

    /**
     * The path column is the primary key, so the table holds at most one row per path, and
     * VideoDBManager.insertVideo updates an existing path instead of inserting it again. Play and
     * silent are text columns holding "true" or "false". Looping, position, size and radius are
     * integers that default to 0 when a row omits them.
     */
    public static final String CREATE_VIDEO_SQL = "CREATE TABLE " + TABLE_VIDEO + "  ("
            + VideoColumns.PATH + " text primary key, "
            + VideoColumns.VIDEO_NAME + " text, "
            + VideoColumns.VIDEO_SRC + " text, "
            + VideoColumns.VIDEO_PLAY + " text, "
            + VideoColumns.VIDEO_LOOPING + " integer default 0, "
            + VideoColumns.VIDEO_SILENT + " text, "
            + VideoColumns.VIDEO_LEFT + " integer default 0, "
            + VideoColumns.VIDEO_TOP + " integer default 0, "
            + VideoColumns.VIDEO_WIDTH + " integer default 0, "
            + VideoColumns.VIDEO_HEIGHT + " integer default 0, "
            + VideoColumns.VIDEO_CLICK_TYPE + " text, "
            + VideoColumns.VIDEO_CLICK_CONTENT + " text, "
            + VideoColumns.VIDEO_RADIUS + " integer default 0, "
            + VideoColumns.DETAIL_VIDEO_NAME + " text, "
            + VideoColumns.DETAIL_VIDEO_SRC + " text, "
            + VideoColumns.DETAIL_VIDEO_ORIENTATION + " text)";

    /**
     * The values are the real column names used in SQL and cursor lookups. The two click columns
     * are named click_type and click_content, without the video_ prefix that their constant names
     * carry.
     */
    public static class VideoColumns {
        public static final String PATH = "path";
        public static final String VIDEO_NAME = "video_name";
        public static final String VIDEO_SRC = "video_src";
        public static final String VIDEO_PLAY = "video_play";
        public static final String VIDEO_LOOPING = "video_looping";
        public static final String VIDEO_SILENT = "video_silent";
        public static final String VIDEO_LEFT = "video_left";
        public static final String VIDEO_TOP = "video_top";
        public static final String VIDEO_WIDTH = "video_width";
        public static final String VIDEO_HEIGHT = "video_height";
        public static final String VIDEO_CLICK_TYPE = "click_type";
        public static final String VIDEO_CLICK_CONTENT = "click_content";
        public static final String VIDEO_RADIUS = "video_radius";
        public static final String DETAIL_VIDEO_NAME = "detail_video_name";
        public static final String DETAIL_VIDEO_SRC = "detail_video_src";
        public static final String DETAIL_VIDEO_ORIENTATION = "detail_video_orientation";
    }

}
