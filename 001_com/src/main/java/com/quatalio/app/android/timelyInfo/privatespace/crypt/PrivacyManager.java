/*
 * Eagerly created singleton that holds one flag, starting false. Callers set it while an
 * encryption or decryption is in progress and read it to check whether one is running.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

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

    public void setEncryptingOrDecrypting(boolean isEncryptingOrDecrypting) {
        this.isEncryptingOrDecrypting = isEncryptingOrDecrypting;
    }
}
