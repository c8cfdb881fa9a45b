/*
 * Shares an image or a web page to QQ through the Tencent SDK. share() creates the Tencent
 * instance and starts a worker thread. That thread saves any needed screenshot and builds the
 * parameter bundle, then posts the SDK call to the UI thread. SDK results arrive in qqListener,
 * directly or through onActivityResult(), and are passed to the base class listener with the
 * request's share id.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.socialize.ErrorMsg;
import com.pritevik.navi.keyguard.socialize.ShareDataWrapper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QqShareHandler extends ShareBase {

    Tencent tencent;

    public QqShareHandler(ShareDataWrapper data) {
        super(data);
    }

    /**
     * With no icon URL, this saves the wallpaper screenshot and sends the local file; otherwise it
     * sends the remote icon URL. It is called from the worker thread, so the save stays off the UI
     * thread.
     */
    final Bundle buildQqBundle(Context context, ShareDataWrapper data) {
        Bundle params = new Bundle();
        params.putString("title", data.getWebPageTitle());
        params.putString("targetUrl", data.getTargetUrl());
        params.putString("summary", data.getWebPageContent());
        if (TextUtils.isEmpty(data.getWebPageIconUrl())) {
            saveWallpaperScreenshot(context, data);
            params.putString("imageLocalUrl", data.getImageLocalPath());
        } else {
            params.putString("imageUrl", data.getWebPageIconUrl());
        }
        params.putString("appName", data.getShareText());
        params.putInt("req_type", 1);
        params.putInt("cflag", 0x00000002);

        return params;
    }

    private void shareWebPage(final Activity activity, final ShareDataWrapper data) {
        new Thread(new WebPageShareTask(this, activity, data), "QQshare").start();
    }

    @Override
    public void share(final Activity activity) {
        // A new instance is created on every share. It is assigned before the worker threads
        // start, because their UI-thread step reads this field.
        tencent = Tencent.createInstance("101730583", activity.getApplicationContext());

        // Share types other than Image and WebPage do nothing.
        switch (getShareData().getShareType()) {
            case Image:
                shareImage(activity, getShareData());
                break;
            case WebPage:
                shareWebPage(activity, getShareData());
                break;
            default:
                break;
        }
    }

    private void shareImage(final Activity activity, final ShareDataWrapper data) {

        new Thread(new ImageShareTask(this, activity, data), "QQshare").start();
    }

    IUiListener qqListener = new IUiListener() {

        @Override
        public void onCancel() {
            DebugLogUtil.d("share", "mQQShareListener onCancel ");
            if (listener != null) {
                listener.onShareStart(shareData.getShareId());
            }
        }

        @Override
        public void onComplete(Object object) {
            if (listener != null) {
                // True only when the response text is exactly this literal, so any other
                // formatting or extra fields give false.
                boolean hasCompleted = "{\"ret\":0}".equals(object.toString());
                listener.onShareComplete(shareData.getShareId(), hasCompleted);
            }
        }

        @Override
        public void onError(UiError e) {
            if (e != null) {
                DebugLogUtil.d("share", String.format("msg : %s, detail : %s", e.errorMessage, e.errorDetail));
            } else {
                DebugLogUtil.d("share", "onError UiError e is null");
            }
            // A null error is only logged. Either way, recycleBitmaps() runs at the end; this callback is
            // the only one here that calls it.
            if (listener != null && e != null) {
                String detail = String.format("msg : %s, detail : %s", e.errorMessage, e.errorDetail);
                listener.onShareError(shareData.getShareId(),
                        new ErrorMsg(e.errorCode, detail));
                showToast(R.string.share_code_error);
            }
            if (e != null && e.errorCode == -15) {
                showToast(e.errorMessage);
            }
            recycleBitmaps();
        }
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is forwarded to the SDK; other results reach just the base class.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }
}
