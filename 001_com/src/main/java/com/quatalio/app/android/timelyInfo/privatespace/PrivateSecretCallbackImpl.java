/*
 * Adapts the crypt layer's SecretCallbackImpl events to an IPrivateSecretCallback supplied at
 * construction, forwarding each of the five events unchanged. Begin, cancel, end and exception
 * events are logged first, while progress updates from onCrypting pass through without logging.
 * The callback must be non-null, since each method dereferences it.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

import android.util.Log;

import com.quatalio.app.android.timelyInfo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.SecretCallbackImpl;

import java.util.List;

public class PrivateSecretCallbackImpl extends SecretCallbackImpl {

    private static final String TAG = "FileManager_PrivateSecretCallbackImpl";
    private IPrivateSecretCallback mCallback;

    public PrivateSecretCallbackImpl(IPrivateSecretCallback Callback) {
        mCallback = Callback;
    }

    @Override
    public void onCryptBegin(boolean type) {
        Log.d(TAG, "onCryptBegin.type:" + type);
        mCallback.onCryptBegin(type);
    }

    @Override
    public void onCryptCancelled(boolean failed, List<String> list, int reason) {
        Log.d(TAG, "onCryptCancelled.");
        mCallback.onCryptCancelled(failed, list, reason);
    }

    @Override
    public void onCryptEnd(boolean type, List<String> succList, List<String> list, int total, int success) {
        Log.d(TAG, "onCryptEnd.");
        // Passes total and success, in that order, as the interface method's fourth and fifth
        // arguments.
        mCallback.onCryptEnd(type, succList, list, total, success);
    }

    @Override
    public void onCryptException(boolean type, Exception exception, int ExcpCode) {
        Log.d(TAG, "onCryptException.");
        mCallback.onCryptException(type, exception, ExcpCode);
    }

    @Override
    public void onCrypting(ResultInfo info) {
        mCallback.onCrypting(info);
    }

    /**
     * Declares the same five events as the overrides above, one method each.
     */
    public interface IPrivateSecretCallback {
        void onCryptBegin(boolean type);

        void onCryptCancelled(boolean failed, List<String> list, int reason);

        void onCryptEnd(boolean failed, List<String> succList, List<String> failList,
                int failreason, int successreason);

        void onCryptException(boolean type, Exception exception, int ExcpCode);

        void onCrypting(ResultInfo info);
    }

}
