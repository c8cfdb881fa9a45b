/*
 * Relays encryption and decryption progress events from the crypt layer to an
 * IPrivateSecretCallback supplied at construction. Each override logs the event, except progress,
 * and then forwards the same arguments unchanged. The isEncrypt flag tells the receiver which
 * direction is running.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace;

import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.SecretCallbackImpl;

import java.util.List;

public class PrivateSecretCallbackImpl extends SecretCallbackImpl {
    /**
     * Target of every forwarded event. A null callback would throw on the first event.
     */
    private IPrivateSecretCallback mCallback;
    
    public PrivateSecretCallbackImpl(IPrivateSecretCallback callback){
        this.mCallback = callback;
    }
    /**
     * Receives the lifecycle of one crypt run: a begin event, progress updates, and then an end,
     * cancel or exception event.
     */
    public interface IPrivateSecretCallback{
        void onCryptBegin(boolean isEncrypt);

        void onCrypting(ResultInfo info);

        void onCryptEnd(boolean isEncrypt, List<String> arrayList, List<String> TargetList,
                int size, int cannotCount);

        void onCryptCancelled(boolean isEncrypt, List<String> list, int size);

        void onCryptException(boolean isEncrypt, Exception e, int size);
    }
    private static final String TAG = "FileManager_PrivateSecretCallbackImpl";
    
    @Override
    public void onCryptBegin(boolean isEncrypt) {
        Log.d(TAG,"onCryptBegin.type:"+isEncrypt);
        mCallback.onCryptBegin(isEncrypt);
    }

    @Override
    public void onCrypting(ResultInfo info) {
        // Progress is forwarded without logging, since it can fire many times per run.
        mCallback.onCrypting(info);
    }

    @Override
    public void onCryptEnd(boolean isEncrypt,List<String> arrayList, List<String> TargetList,
            int size, int cannotCount) {
        Log.d(TAG,"onCryptEnd.");
        // The end event carries the source list, the target list, the total size and the count of
        // items that could not be processed.
        mCallback.onCryptEnd(isEncrypt, arrayList, TargetList, size, cannotCount);
    }

    @Override
    public void onCryptCancelled(boolean isEncrypt,List<String> list, int size) {
        Log.d(TAG,"onCryptCancelled.");
        mCallback.onCryptCancelled(isEncrypt, list, size);
    }

    @Override
    public void onCryptException(boolean isEncrypt,Exception e, int size) {
        Log.d(TAG,"onCryptException.");
        mCallback.onCryptException(isEncrypt, e, size);
    }

}
