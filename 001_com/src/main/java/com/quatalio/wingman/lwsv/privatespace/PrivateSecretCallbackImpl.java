/*
 * Adapts crypt progress events from SecretCallbackImpl to an IPrivateSecretCallback, passing each
 * of the five events on with the same arguments. Begin, end, exception and cancellation are also
 * logged, while progress updates are not. Besides the target, it keeps no state.
 */
package com.quatalio.wingman.lwsv.privatespace;

import android.util.Log;

import com.quatalio.wingman.lwsv.privatespace.crypt.ResultInfo;
import com.quatalio.wingman.lwsv.privatespace.crypt.SecretCallbackImpl;

import java.util.List;

public class PrivateSecretCallbackImpl extends SecretCallbackImpl {  

    private static final String TAG = "FileManager_PrivateSecretCallbackImpl";
    
    /**
     * Set once by the constructor; every event is forwarded to it.
     */
    private IPrivateSecretCallback mCallback;

    public PrivateSecretCallbackImpl(IPrivateSecretCallback privateCategoryFragment) {
        super();
        this.mCallback = privateCategoryFragment;
    }

    @Override
    public void onCryptException(boolean encryptType, Exception e,
            int cryptCount) {
        Log.d(TAG, "onCryptException.");

        mCallback.onCryptException(encryptType, e, cryptCount);
    }

    @Override
    public void onCrypting(ResultInfo resultInfo) {
        // Progress updates are forwarded without a log line, unlike the other four events.
        mCallback.onCrypting(resultInfo);
    }

    @Override
    public void onCryptBegin(boolean encryptType) {
        Log.d(TAG, "onCryptBegin.type:" + encryptType);
        mCallback.onCryptBegin(encryptType);
    }

    @Override
    public void onCryptEnd(boolean encryptType, List<String> successList,
            List<String> failList, int total, int cannotCryptCount) {
        Log.d(TAG, "onCryptEnd.");

        mCallback.onCryptEnd(encryptType, successList, failList, total, cannotCryptCount);
    }

    @Override
    public void onCryptCancelled(boolean encryptType,
            List<String> cryptedFileList, int cryptCount) {

        Log.d(TAG, "onCryptCancelled.");
        mCallback.onCryptCancelled(encryptType, cryptedFileList, cryptCount);
    }
    
    /**
     * Mirrors the five SecretCallbackImpl methods overridden above; every argument, encryptType
     * included, reaches the receiver unchanged.
     */
    public interface IPrivateSecretCallback{
        public void onCryptException(boolean encryptType, Exception e,
                int cryptCount);

        public void onCrypting(ResultInfo resultInfo);

        public void onCryptBegin(boolean encryptType);

        public void onCryptEnd(boolean encryptType, List<String> successList, List<String> failList,
                int total, int cannotCryptCount);

        public void onCryptCancelled(boolean encryptType, List<String> cryptedFileList, int cryptCount);
    }
}
