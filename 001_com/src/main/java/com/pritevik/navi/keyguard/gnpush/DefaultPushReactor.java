/*
 * Fallback handler that ignores every push; createReactor returns it for any type without a
 * reactor.
 */
package com.pritevik.navi.keyguard.gnpush;

import android.content.Context;

import com.pritevik.storylocker.push.entity.PushInfo;

public class DefaultPushReactor extends PushReactor<PushInfo> {

    @Override
    public void react(Context context, PushInfo pushInfo, String pushId) {
        // NO op
    }
}
