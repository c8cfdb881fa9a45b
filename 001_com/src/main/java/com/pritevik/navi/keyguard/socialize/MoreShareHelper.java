/*
 * Shares through the system chooser instead of a platform SDK. shareMore sends the target URL as
 * text for web pages and an image stream for images, and it ignores any other type. Image shares
 * first run ShareBase's saveWallpaperScreenshot on a background AsyncTask, then build and start
 * the stream intent in onPostExecute on the main thread. Both paths start the chooser as a new
 * task for the current user and ignore ActivityNotFoundException. The inherited share(Activity)
 * does nothing here, so callers use shareMore, which works with the Context given to the
 * constructor.
 */
package com.pritevik.navi.keyguard.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.pritevik.navi.keyguard.socialize.qq.ShareBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

import java.io.File;

public class MoreShareHelper extends ShareBase {

    private Context context;

    public MoreShareHelper(Context context) {
        // Passes null for both ShareBase constructor arguments; content arrives with each
        // shareMore call instead.
        super(null, null);
        this.context = context;
    }

    @Override
    public void share(Activity activity) {
    }

    public void shareMore(ShareContent shareContent) {
        // Switches on shareType directly, so the content must carry a non-null type.
        switch (shareContent.getShareType()) {

            case Image: {
                DebugLogUtil.d("share", "shareMore Image");
                shareImage(context, shareContent);
            }
            break;
            case WebPage: {
                DebugLogUtil.d("share", "shareMore WebPage");
                shareWebPage(context, shareContent);
            }
            break;
            default: {
            }
            break;
        }
    }

    //WebPage
    private void shareWebPage(Context context, ShareContent shareContent) {
        String uri = shareContent.getTargetUrl();
        Log.d("crtestShare", "->shareWebPage, targetUrl = " + uri);
        // ACTION_SEND with text/plain carries only the URL as EXTRA_TEXT; the web-page title and
        // description are not included.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, uri);
        try {
            Intent chooserIntent = Intent.createChooser(
                    intent, context.getString(R.string.share_chooser));
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Context that is not
            // an Activity; UserHandle.CURRENT directs the chooser to the current user.
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivityAsUser(chooserIntent, UserHandle.CURRENT);
        } catch (ActivityNotFoundException ex) {
        }
    }

    //图片share
    private void shareImage(final Context context, final ShareContent shareContent) {
        shareInBackground(context, shareContent, new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                String shareFilePath = shareContent.getImageLocalPath();
                Log.d("crtestShare", "->shareImg, shareFilePath = " + shareFilePath);
                // A null path leaves no file to share, so no chooser is shown.
                if (shareFilePath == null) {
                    return;
                }

                File file = new File(shareFilePath);
                Uri contentUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileProvider.getUriForFile(context, context.getString(R.string.share_fileprovider_authorities), file);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    contentUri = Uri.fromFile(file);
                }
                Log.d("crtestShare", "->shareImg, contentUri = " + contentUri);
                if (contentUri == null) {
                    return;
                }

                intent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
                try {
                    Intent chooserIntent = Intent.createChooser(
                            intent, context.getString(R.string.share_chooser));
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivityAsUser(chooserIntent, UserHandle.CURRENT);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });
    }

    private void shareInBackground(final Context context,
                                   final ShareContent shareContent, final Runnable callback) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // A task cancelled before it starts skips the save step.
                if (isCancelled()) {
                    return null;
                }
                try {
                    // Wrapper setters write through to shareContent, so a path that
                    // saveWallpaperScreenshot stores through the wrapper is what the callback reads.
                    final ShareDataWrapper wrapper = new ShareDataWrapper(shareContent);
                    saveWallpaperScreenshot(context, wrapper);
                } catch (SecurityException e) {
                    // After cancel(false), AsyncTask calls onCancelled instead of onPostExecute,
                    // so the callback never runs and no share starts.
                    cancel(false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, so the chooser intent is built and
                // started there.
                if (!isCancelled() && callback != null) {
                    callback.run();
                }
            }
        }.execute();
    }
}
