/*
 * Gathers shared constants for the private-space code: the secret storage directories, query
 * tokens, provider flags, a wait time and the encrypt and decrypt booleans.
 */
package lwsv.app.f.privatespace.crypt;

public class Config {

    /**
     * CryptUtil.isEncryptData treats any path beginning with this prefix as encrypted data.
     */
    public static final String SECRET_ROOT_DIR = "/data/misc/gionee/secret/";
    public static final String FILEMANAGER_SECRET_ROOT_DIR = "/data/misc/gionee/secret/filemanager/";
    public static final String FILEMANAGER_SECRET_TMP_DIR = "/storage/emulated/0/filemanager/tmp/";

    public static final int FLAG_DEFAULT = 0;
    
    public static final int CATEGORY_INFO_QUERY_TOKEN = 1001;
    public static final int CATEGORY_DATA_QUERY_TOKEN = 1002;
    public static final int CATEGORY_THUMBNAILS_QUERY_TOKEN = 1003;

    public static final int FLAG_MEDIA_PROVIDER = FLAG_DEFAULT;
    /**
     * Evaluates to 1, because FLAG_MEDIA_PROVIDER equals FLAG_DEFAULT, which is 0;
     * FLAG_PRIVATE_MEDIA_PICTURE on the next line takes the same value, so comparisons treat the
     * two as one.
     */
    public static final int FLAG_PRIVATE_MEDIA_PROVIDER = FLAG_MEDIA_PROVIDER + 1;
    public static final int FLAG_PRIVATE_MEDIA_PICTURE = FLAG_PRIVATE_MEDIA_PROVIDER;
    public static final int WAIT_TIME = 300000;
    
    /**
     * file view limit size.
     */
    public static final long VIEW_FILE_LIMIT_TIME = 1000000000;

    public static final int LEVEL_ONE = 1;

    public static final boolean ENCRYPT = true;
    /**
     * Derived as the negation of ENCRYPT, so a single boolean carries the direction: true for
     * encrypt, false for decrypt.
     */
    public static final boolean DECRYPT = !ENCRYPT;

    public static final int CRYPT_TYPE = 0x65;
    public static final int CRYPT_KEY = 0x05;


}
