/*
 * Shared constants: theme codes, intent action strings for opening pictures, videos, documents and
 * music from a launcher shortcut, an item type flag, key strings for a category, and the database
 * name and version.
 */
package com.oppo.wingman.lwsv.ad.utils;

public class Constants {
	public final static int CHAMELEONCOLOR_THEME_LIGHT = 1;
	public final static int CHAMELEONCOLOR_THEME_DARK = 2;

	public final static String BROWSE_PICTURE_FROM_FORCETOUCH_LAUNCHER = "com.vivo.wingman.lwsv.filemanager.intent.action.browsepicture";
	public final static String BROWSE_VIDEO_FROM_FORCETOUCH_LAUNCHER = "com.vivo.wingman.lwsv.filemanager.intent.action.browsevideo";
	public final static String BROWSE_DOCUMENT_FROM_FORCETOUCH_LAUNCHER = "com.vivo.wingman.lwsv.filemanager.intent.action.browsedocument";
	public final static String BROWSE_MUSIC_FROM_FORCETOUCH_LAUNCHER = "com.vivo.wingman.lwsv.filemanager.intent.action.browsemusic";

	/**
	 * Item type flags: 0 for ordinary entries, 1 for favorites.
	 */
	public static final int TYPE_COMMON = 0;
	public static final int TYPE_FAVORITE = 1;

	public static final String ACTION_FOR_AMIGO_DATAGHOST = "gionee.intent.action.FILE_MANAGER_FOR_DATAGHOST";

	/**
	 * Key strings for a category's path, name and type.
	 */
	public static final String CATEGORY_PATH = "categoryPath";
	public static final String CATEGORY_NAME = "categoryName";
	public static final String CATEGORY_TYPE = "categoryType";

	public static final String ACTION_FINISH_IF_START_FROM_ENCRYPTSPACE = "com.vivo.wingman.lwsv.filemanager.intent.action.finish";

	public static final String ACTION_START_FILEMANAGER = "action_start_filemanager";
	public static final int REQUEST_CODE_START_ACTIVITY = 1;

	/**
	 * Name and version number of the database.
	 */
	public static final String DATABASE_NAME = "file_explorer";
	public static final int DATABASE_VERSION = 5;

}
