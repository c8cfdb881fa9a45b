/*
 * Adapts the SecretCallbackImpl progress events to the IPrivateSecretCallback given at
 * construction, passing each argument through unchanged. Begin, end, cancel and exception events
 * are also logged, while per-item progress through onCrypting is forwarded without a log line. The
 * callback must be non-null, as every method calls it directly.
 */
package com.xiaomi.wingman.lwsv.privatespace;

import android.util.Log;

import com.xiaomi.wingman.lwsv.privatespace.crypt.ResultInfo;
import com.xiaomi.wingman.lwsv.privatespace.crypt.SecretCallbackImpl;

import java.util.List;

public class PrivateSecretCallbackImpl extends SecretCallbackImpl {

    private static final String TAG = "FileManager_PrivateSecretCallbackImpl";
    private IPrivateSecretCallback mCallback;

    public PrivateSecretCallbackImpl(IPrivateSecretCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCryptBegin(boolean isEncrypting) {
        Log.d(TAG, "onCryptBegin.type:" + isEncrypting);
        mCallback.onCryptBegin(isEncrypting);
    }

    @Override
    public void onCrypting(ResultInfo resultInfo) {
        mCallback.onCrypting(resultInfo);
    }

    @Override
    public void onCryptEnd(boolean isEncrypting, List<String> successList, List<String> failureList,
            int totalSize, int hassOemFileNum) {
        Log.d(TAG, "onCryptEnd.");
        mCallback.onCryptEnd(isEncrypting, successList, failureList, totalSize, hassOemFileNum);
    }

    @Override
    public void onCryptCancelled(boolean isEncrypting, List<String> list, int totalSize) {
        Log.d(TAG, "onCryptCancelled.");
        mCallback.onCryptCancelled(isEncrypting, list, totalSize);
    }

    @Override
    public void onCryptException(boolean isEncrypting, Exception e, int errorType) {
        Log.d(TAG, "onCryptException.");
        mCallback.onCryptException(isEncrypting, e, errorType);
    }

    /**
     * Receiver for encryption and decryption events; isEncrypting tells which direction each event
     * belongs to, and successList, failureList and totalSize carry the batch result.
     */
    public interface IPrivateSecretCallback {
        public void onCryptBegin(boolean isEncrypting);

        public void onCrypting(ResultInfo resultInfo);

        public void onCryptEnd(boolean isEncrypting, List<String> successList,
                List<String> failureList, int totalSize, int hassOemFileNum);

        public void onCryptCancelled(boolean isEncrypting, List<String> list, int totalSize);

        public void onCryptException(boolean isEncrypting, Exception e, int errorType);
    }
}
