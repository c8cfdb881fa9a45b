/*
 * Callback that decides whether a link should be intercepted, given either an app-open record, a
 * URL string or an Intent.
 */
package com.pritevik.navi.keyguard.details.assist;

import android.content.Intent;

import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;

public interface LinkInterceptor {

	boolean shouldInterceptLink(DetailOpenApp appOpen);

	boolean shouldInterceptLink(String url);

	boolean shouldInterceptLink(Intent intent);
}
