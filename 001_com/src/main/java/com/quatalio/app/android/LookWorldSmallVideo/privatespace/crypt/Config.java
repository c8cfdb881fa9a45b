/*
 * Shared compile-time constants for the private-space code: provider flags, crypt parameters,
 * storage directories, direction booleans and query tokens.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt;

public class Config {
    
    public static final long VIEW_FILE_LIMIT_TIME = 1000000000L;
    
    public static final int FLAG_MEDIA_PROVIDER = 0;
    /**
     * FLAG_PRIVATE_MEDIA_PROVIDER and FLAG_PRIVATE_MEDIA_PICTURE both hold 1, and
     * FLAG_MEDIA_PROVIDER and FLAG_DEFAULT both hold 0, so a value comparison cannot tell either
     * pair apart.
     */
    public static final int FLAG_PRIVATE_MEDIA_PROVIDER = 1;
    public static final int FLAG_PRIVATE_MEDIA_PICTURE = 1;
    public static final int FLAG_DEFAULT = 0;
    
    public static final int CRYPT_TYPE = 101;
    public static final int CRYPT_KEY = 5;
    
    public static final String FILEMANAGER_SECRET_TMP_DIR = "/storage/emulated/0/filemanager/tmp/";
    public static final String FILEMANAGER_SECRET_ROOT_DIR = "/data/misc/gionee/secret/filemanager/";
    /**
     * CryptUtil.isEncryptData treats any path beginning with this prefix as encrypted data, and
     * FILEMANAGER_SECRET_ROOT_DIR sits under it.
     */
    public static final String SECRET_ROOT_DIR = "/data/misc/gionee/secret/";
    
    
    public static final boolean ENCRYPT = true;
    public static final boolean DECRYPT = false;
    
    public static final int LEVEL_ONE = 1;
    
    public static final int CATEGORY_INFO_QUERY_TOKEN = 1001;
    public static final int CATEGORY_DATA_QUERY_TOKEN = 1002;
    public static final int CATEGORY_THUMBNAILS_QUERY_TOKEN = 1003;
    
    public static final int WAIT_TIME = 1000 * 60 * 5;
}
