// Stand-in for the device ROM's file-crypt service (a ROM framework API, not served anywhere): one
// file to encrypt or decrypt, from srcPath to dstPath. The three-argument form moves the file (the
// source goes once the target is written); the four-argument form says whether the source goes.
package android.app.filecrypt.zyt.services;

public class CryptWork {
    private final String mSrcPath;
    private final String mDstPath;
    private final boolean mEncrypt;
    private final boolean mDeleteSource;

    public CryptWork(String srcPath, String dstPath, boolean isEncrypt) {
        this(srcPath, dstPath, isEncrypt, true);
    }

    public CryptWork(String srcPath, String dstPath, boolean isEncrypt, boolean deleteSource) {
        mSrcPath = srcPath;
        mDstPath = dstPath;
        mEncrypt = isEncrypt;
        mDeleteSource = deleteSource;
    }

    public String getSrcPath() {
        return mSrcPath;
    }

    public String getDstPath() {
        return mDstPath;
    }

    public boolean isEncrypt() {
        return mEncrypt;
    }

    public boolean isDeleteSource() {
        return mDeleteSource;
    }
}
