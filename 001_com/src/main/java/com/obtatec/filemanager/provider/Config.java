/*
 * Constants for the FileProvider authority string and API level 24 as a named number.
 */
package com.obtatec.filemanager.provider;

public class Config {
	public static final String AUTHORITIES_FILE_PROVIDER = "com.obtatec.filemanager.fileprovider";
	public static final int SDK_VERSION_24 = 24;

}
