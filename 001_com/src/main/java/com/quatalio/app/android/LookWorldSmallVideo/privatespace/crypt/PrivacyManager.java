/*
 * Eagerly created singleton holding one flag that tells whether encryption or decryption is in
 * progress. Callers set and read the flag through getInstance, and nothing in this class changes
 * it by itself.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt;

public class PrivacyManager {
    
    private static final String TAG = "FileManager_PrivacyManager";
    
    private boolean isEncryptingOrDecrypting;
    
    private PrivacyManager() {
    }
    
    private static PrivacyManager sInstance = new PrivacyManager();
    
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
