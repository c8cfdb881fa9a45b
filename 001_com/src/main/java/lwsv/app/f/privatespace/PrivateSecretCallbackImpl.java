/*
 * Adapts the crypt layer's SecretCallbackImpl events to an IPrivateSecretCallback, forwarding
 * begin, progress, end, cancel and exception events unchanged. The boolean named type in the
 * overrides is what the interface calls encrypt.
 */
package lwsv.app.f.privatespace;

import android.util.Log;

import java.util.List;

import lwsv.app.f.privatespace.crypt.ResultInfo;
import lwsv.app.f.privatespace.crypt.SecretCallbackImpl;

public class PrivateSecretCallbackImpl extends SecretCallbackImpl {
    private static final String TAG = "FileManager_PrivateSecretCallbackImpl";
    public interface IPrivateSecretCallback {
        public void onCryptException(boolean encrypt, Exception e, int now);
        public void onCryptBegin(boolean encrypt);
        public void onCryptEnd(boolean encrypt,
            List<String> successList, List<String> failList, int total, int currentPosition);
        public void onCryptCancelled(boolean encrypt, List<String> list, int position);
        public void onCrypting(ResultInfo info);
    }
    
    private IPrivateSecretCallback mCallback;

    /**
     * The callback is not checked, so it must be non-null before any crypt event arrives.
     */
    public PrivateSecretCallbackImpl(IPrivateSecretCallback callback) {
        mCallback = callback;
    }
    
    @Override
    public void onCryptBegin(boolean type) {
        Log.d(TAG, "onCryptBegin.type:" + type);
        mCallback.onCryptBegin(type);
    }

    @Override
    public void onCryptCancelled(boolean type, List<String> list, int position) {
        Log.d(TAG, "onCryptCancelled.");
        mCallback.onCryptCancelled(type, list, position);
    }

    @Override
    public void onCryptEnd(boolean type, List<String> successList,
            List<String> failList, int total, int currentPosition) {
        Log.d(TAG, "onCryptEnd.");
        mCallback.onCryptEnd(type, successList, failList, total, currentPosition);
    }

    @Override
    public void onCryptException(boolean type, Exception e, int now) {
        Log.d(TAG, "onCryptException.");
        mCallback.onCryptException(type, e, now);
    }

    @Override
    public void onCrypting(ResultInfo info) {
        mCallback.onCrypting(info);
    }
}
