/*
 * Shared constants for the private-space code: the protected storage root and its file manager
 * subfolder, a temporary folder on shared storage, query tokens, mode flags and timing values.
 * CryptUtil.isEncryptData tests paths against SECRET_ROOT_DIR.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

public class Config {

    public static final String SECRET_ROOT_DIR = "/data/misc/gionee/secret/";

    /**
     * Built by appending to SECRET_ROOT_DIR, so paths in it always count as encrypted data for
     * CryptUtil.isEncryptData.
     */
    public static final String FILEMANAGER_SECRET_ROOT_DIR = SECRET_ROOT_DIR + "filemanager/";
    public static final String FILEMANAGER_SECRET_TMP_DIR = "/storage/emulated/0/filemanager/tmp/";

    public static final int CRYPT_TYPE = 101;
    public static final int CRYPT_KEY = 5;

    public static final int LEVEL_ONE = 1;

    /* ------------database operation------------ */
    public static final int CATEGORY_INFO_QUERY_TOKEN = 1001;
    public static final int CATEGORY_DATA_QUERY_TOKEN = 1002;
    public static final int CATEGORY_THUMBNAILS_QUERY_TOKEN = 1003;
    /* ------------database operation end------------ */

    /* ------------crypt operation------------ */
    public static final boolean ENCRYPT = true;
    public static final boolean DECRYPT = false;
    /* ------------crypt operation end------------ */

    /* ------------unified category flag------------ */
    public static final int FLAG_DEFAULT = 0;
    public static final int FLAG_PRIVATE_MEDIA_PICTURE = 1;
    /* ------------unified category flag end------------ */

    /* ------------database flag------------ */
    public static final int FLAG_MEDIA_PROVIDER = 0;
    public static final int FLAG_PRIVATE_MEDIA_PROVIDER = 1;
    /* ------------database flag end------------ */

    public static final int WAIT_TIME = 5 * 60 * 1000;

    public static final long VIEW_FILE_LIMIT_TIME = 1000000000L;
}
