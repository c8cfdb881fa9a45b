/*
 * Shared constants for the private space: storage roots, query tokens and flag values passed
 * between the crypt classes. CryptUtil.isEncryptData tests only the SECRET_ROOT_DIR prefix, so
 * every path under it counts as encrypted data, FILEMANAGER_SECRET_ROOT_DIR included.
 */
package com.obtatec.filemanager.privatespace.crypt;

public class Config {
   
    public static final boolean DECRYPT = false;
    public static final boolean ENCRYPT = true;
    public static final String SECRET_ROOT_DIR = "/data/misc/gionee/secret/";
    public static final String FILEMANAGER_SECRET_ROOT_DIR = "/data/misc/gionee/secret/filemanager/";
    public static final String FILEMANAGER_SECRET_TMP_DIR = "/storage/emulated/0/filemanager/tmp/";
    public static final long VIEW_FILE_LIMIT_TIME =1000000000L;

    /**
     * The default and media provider flags are both 0 and the two private flags are both 1, so a
     * flag value alone cannot tell these pairs apart.
     */
    public static final int FLAG_DEFAULT = 0;
    public static final int FLAG_MEDIA_PROVIDER = 0;  // Media Provider
    public static final int FLAG_PRIVATE_MEDIA_PROVIDER = 1;  // Private Media Provider
    public static final int FLAG_PRIVATE_MEDIA_PICTURE = 1; // Private Media picture
    
    public static final int CATEGORY_INFO_QUERY_TOKEN = 1001;
    public static final int CATEGORY_DATA_QUERY_TOKEN = 1002;
    public static final int CATEGORY_THUMBNAILS_QUERY_TOKEN = 1003;
    
    public static final int CRYPT_TYPE = 101;
    public static final int LEVEL_ONE = 1;
    public static final int CRYPT_KEY = 5;
    public static final int WAIT_TIME = 300000;
}
