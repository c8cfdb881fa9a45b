/*
 * Defines the handler contract for typed pushes and maps a push type to its payload cast and its
 * handler. Only NOTIFICA_AD_RECALL is mapped; every other type gets a null payload and the no-op
 * DefaultPushReactor.
 */
package com.pritevik.navi.keyguard.gnpush;

import android.content.Context;

import com.pritevik.storylocker.push.PushManager.PUSH_TYPE;
import com.pritevik.storylocker.push.entity.NotificaAdRecallPushInfo;
import com.pritevik.storylocker.push.entity.PushInfo;

public abstract class PushReactor<T extends PushInfo> {
    public abstract void react (Context context, T pushInfo, String pushId);

    /**
     * For an ad recall, returns the object typed as NotificaAdRecallPushInfo, or null when it is
     * some other class.
     */
    public static PushInfo castPushInfo(PUSH_TYPE t, Object o) {
        switch (t) {
        case NOTIFICA_AD_RECALL:
            NotificaAdRecallPushInfo info = null;
            if (o instanceof NotificaAdRecallPushInfo) {
                info = (NotificaAdRecallPushInfo) o;
            }
            return info;
        default:
            // unhandled new push info parsed and unregistered
            break;
        }
        return null;
    }

    public static PushReactor<? extends PushInfo> createReactor(PUSH_TYPE t) {
        switch (t) {
        case NOTIFICA_AD_RECALL:
            return new NotificaAdRecallReactor();
        default:
            // unhandled new push info parsed and unregistered
            break;
        }
        return new DefaultPushReactor();
    }
}
