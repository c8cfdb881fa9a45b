/*
 * Holds one process-wide flag, created eagerly, that marks whether an encrypt or decrypt is in
 * progress; callers read and set it through getInstance.
 */
package lwsv.app.f.privatespace.crypt;

public class PrivacyManager {
    private static final String TAG = "FileManager_PrivacyManager";
    private boolean isEncryptingOrDecrypting;
    private static PrivacyManager sInstance = new PrivacyManager();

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
