package com.pritevik.navi.keyguard.details.assist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.net.URISyntaxException;

/**
 * Decides where a link clicked in the detail web view goes: web links stay in the web view, other
 * schemes (intent:, market:, app links) go to the app that handles them, or to the intent's
 * browser fallback URL when no app does.
 */
public class UrlHandler {
    private static final String TAG = "UrlHandler";
    private final Context context;

    public UrlHandler(Context context) {
        this.context = context;
    }

    /**
     * @return true when the web view must not load the URL itself.
     */
    public boolean handleUrlLoading(String lastNonApkUrl, String url, WebPageCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            DebugLogUtil.d(TAG, "handleUrlLoading bad uri: " + url);
            return true;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (AmigoKeyguardUtils.hasActivityForIntent(context, intent)) {
            context.startActivity(intent);
            if (callback != null) {
                callback.onPageLoaded();
            }
            return true;
        }
        String fallback = intent.getStringExtra("browser_fallback_url");
        if (!TextUtils.isEmpty(fallback) && callback != null) {
            callback.onPageError(fallback);
        }
        DebugLogUtil.d(TAG, "handleUrlLoading no app for: " + url + " last page: " + lastNonApkUrl);
        return true;
    }
}
