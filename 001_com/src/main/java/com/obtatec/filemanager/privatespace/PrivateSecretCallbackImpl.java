/*
 * Relays every encryption and decryption event that SecretCallbackImpl receives to an
 * IPrivateSecretCallback given at construction. Each method passes its arguments through
 * unchanged, and all of them except progress also write a debug log line. The callback must be
 * non-null, because every event calls it directly.
 */
package com.obtatec.filemanager.privatespace;

import android.util.Log;

import com.obtatec.filemanager.privatespace.crypt.ResultInfo;
import com.obtatec.filemanager.privatespace.crypt.SecretCallbackImpl;

import java.util.List;

public class PrivateSecretCallbackImpl extends SecretCallbackImpl{
    
    private static final String TAG = "FileManager_PrivateSecretCallbackImpl";
    
    private IPrivateSecretCallback mCallback;
    
    /**
     * Lifecycle of a crypt run: begin, progress, then end, cancel or exception. isHide is the flag
     * that PrivateUtil.showTip uses to choose between the encrypt and decrypt messages.
     */
    public interface IPrivateSecretCallback {
        public void onCryptBegin(boolean isHide);
        
        /**
         * succList and failList hold file paths, totalSize is the number of files in the run, and
         * unSupportCount is the number of files that could not be processed. PrivateUtil.showToast
         * reads succList, totalSize and unSupportCount.
         */
        public void onCryptEnd(boolean ishide, List<String> succList, List<String> failList, int totalSize, int unSupportCount);
        
        public void onCrypting(ResultInfo resultInfo);
        
        public void onCryptCancelled(boolean ishide, List<String> succList, int totalSize);
        
        public void onCryptException(boolean isHide, Exception e, int code);
    }
    
    public PrivateSecretCallbackImpl(IPrivateSecretCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCryptBegin(boolean isHide) {
        Log.d(TAG, "onCryptBegin.type:" + isHide);
        mCallback.onCryptBegin(isHide);
    }

    @Override
    public void onCryptCancelled(boolean isHide, List<String> succList, int totalSize) {
        Log.d(TAG, "onCryptCancelled.");
        mCallback.onCryptCancelled(isHide, succList, totalSize);
    }

    @Override
    public void onCryptEnd(boolean isHide, List<String> succList, List<String> failList, 
            int totalSize, int unSupportCount) {
        Log.d(TAG, "onCryptEnd.");
        mCallback.onCryptEnd(isHide, succList, failList, totalSize, unSupportCount);
    }

    @Override
    public void onCryptException(boolean isHide, Exception e, int code) {
        Log.d(TAG, "onCryptException.");
        mCallback.onCryptException(isHide, e, code);
    }

    @Override
    public void onCrypting(ResultInfo resultinfo) {
        // Progress events are passed through without logging.
        mCallback.onCrypting(resultinfo);
    }
}
