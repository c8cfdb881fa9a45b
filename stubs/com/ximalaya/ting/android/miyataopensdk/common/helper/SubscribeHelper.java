package com.ximalaya.ting.android.miyataopensdk.common.helper;

import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the audio SDK's collecting of albums: the collection is kept in this process
 * instead of on the audio service's server.
 */
public class SubscribeHelper {
    private static final Set<Long> SUBSCRIBED = new HashSet<>();

    public interface SubscribeCallback {
        void onSuccess(boolean oldSubscribed, boolean newSubscribed);

        void onFailure(String errorMsg);
    }

    public static void subscribeAlbum(BaseFragment2 fragment, boolean subscribe, long albumId,
                                      SubscribeCallback callback) {
        boolean old;
        synchronized (SUBSCRIBED) {
            old = subscribe ? !SUBSCRIBED.add(albumId) : SUBSCRIBED.remove(albumId);
        }
        callback.onSuccess(old, subscribe);
    }
}
