// Stand-in for the device's file-crypt service callback (a ROM framework API, not served anywhere).
package android.app.filecrypt.zyt.callback;

public interface ProgressListener {
    void onStart(String srcPath, String dstPath, boolean isEncrypt, Object obj);

    void onProgress(String srcPath, String dstPath, boolean isEncrypt, long totalSize, long progress, Object obj);

    void onError(String srcPath, String dstPath, boolean isEncrypt, int errorCode, String msg, Object obj);

    void onCompleted(String srcPath, String dstPath, boolean isEncrypt, Object obj);
}
