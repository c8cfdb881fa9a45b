/*
 * Process-wide flag marking whether an encrypt or decrypt run is in progress, held by one eagerly
 * created instance; it starts false and changes only through its setter.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

public class PrivacyManager {

    private static final String TAG = "FileManager_PrivacyManager";

    private static PrivacyManager sInstance = new PrivacyManager();

    private boolean isEncryptingOrDecrypting;

    private PrivacyManager() {

    }

    public static PrivacyManager getInstance() {
        return sInstance;
    }


    public boolean isEncryptingOrDecrypting() {
        return isEncryptingOrDecrypting;
    }


    public void setEncryptingOrDecrypting(boolean encryptingOrDecrypting) {
        isEncryptingOrDecrypting = encryptingOrDecrypting;
    }
}
