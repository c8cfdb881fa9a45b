/*
 * Process-wide singleton, created eagerly, that only holds a flag for whether an encrypt or
 * decrypt job is in progress. Callers must set and clear the flag themselves.
 */
package com.obtatec.filemanager.privatespace.crypt;

public class PrivacyManager {
    private static PrivacyManager sInstance = new PrivacyManager();
    private boolean isEncryptingOrDecrypting;
    private PrivacyManager(){};
    public static PrivacyManager getInstance(){
        return sInstance;
    }
    private final static String TAG  = "FileManager_PrivacyManager";

    public boolean isEncryptingOrDecrypting() {
        return isEncryptingOrDecrypting;
    }

    public void setEncryptingOrDecrypting(boolean isEncryptingOrDecrypting) {
        this.isEncryptingOrDecrypting = isEncryptingOrDecrypting;
    }
}
