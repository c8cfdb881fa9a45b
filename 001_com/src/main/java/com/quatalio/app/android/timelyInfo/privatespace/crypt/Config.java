/*
 * Shared constants for the private space: the secret root directory and its file-manager
 * subfolder, a temporary directory, crypt settings, a wait time, media flags, the encrypt and
 * decrypt switch, and query tokens for the service. CryptUtil.isEncryptData treats any path
 * starting with SECRET_ROOT_DIR as encrypted data, and that includes the file-manager subfolder
 * built from it.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

public class Config {
    /* 加密空间安全等级：一级 */
    public static final int LEVEL_ONE = 1;
    /* 加密空间：路径 */
    public static final String SECRET_ROOT_DIR = "/data/misc/gionee/secret/";
    /* 加密空间：文件管理器加密目录 */
    public static final String FILEMANAGER_SECRET_ROOT_DIR = SECRET_ROOT_DIR + "filemanager/";
    /* 加密空间：临时目录 */
    public static final String FILEMANAGER_SECRET_TMP_DIR = "/storage/emulated/0/filemanager/tmp/";
    /* 加密库类型：文件 */
    public static final int CRYPT_TYPE = 101;
    /* 加密密钥 */
    public static final int CRYPT_KEY = 5;
    /* 加密空间：查看加密文件 */
    public static final long VIEW_FILE_LIMIT_TIME = 1000000000;
    // 等待时间
    public static final int WAIT_TIME = 300000;
    // 标记
    public final static int FLAG_DEFAULT = 0;
    /**
     * FLAG_MEDIA_PROVIDER has the same value 0 as FLAG_DEFAULT, and the two private flags below
     * both have the value 1, so a comparison cannot tell apart the members of either pair.
     */
    public final static int FLAG_MEDIA_PROVIDER = 0;
    public final static int FLAG_PRIVATE_MEDIA_PICTURE = 1;
    public final static int FLAG_PRIVATE_MEDIA_PROVIDER = 1;
    // 加密：文件
    public static final boolean ENCRYPT = true;
    public static final boolean DECRYPT = false;
    // 传递给服务查询数据库的token值
    public static final int CATEGORY_INFO_QUERY_TOKEN = 1001;
    public static final int CATEGORY_DATA_QUERY_TOKEN = 1002;
    public static final int CATEGORY_THUMBNAILS_QUERY_TOKEN = 1003;
}
