package com.quatalio.android.LookWorldShortVideo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * Asks before an ad's app is downloaded: the file's name, a message and up to two buttons, each
 * running its action. One such dialog shows at a time; dismiss closes it.
 */
public class DownloadDialog {

    private static WeakReference<AlertDialog> sShowing = new WeakReference<>(null);

    private final String mTitle;
    private String mFileName;
    private String mMessage;
    private String mPositiveText;
    private Runnable mPositive;
    private String mNegativeText;
    private Runnable mNegative;

    /**
     * install: the app is installed once downloaded.
     */
    public DownloadDialog(Activity activity, boolean install) {
        mTitle = install ? "下载并安装" : "下载";
    }

    public DownloadDialog setFileName(String fileName) {
        mFileName = fileName;
        return this;
    }

    /**
     * The folder the file goes to (the download keeps its own, AppDownloadConstant).
     */
    public DownloadDialog setFileDir(String fileDir) {
        return this;
    }

    public DownloadDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public DownloadDialog setPositiveButton(String text, Runnable action) {
        mPositiveText = text;
        mPositive = action;
        return this;
    }

    public DownloadDialog setNegativeButton(String text, Runnable action) {
        mNegativeText = text;
        mNegative = action;
        return this;
    }

    public void alert(Activity activity) {
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(mTitle + (TextUtils.isEmpty(mFileName) ? "" : " " + mFileName))
                .setMessage(mMessage);
        if (mPositiveText != null) {
            builder.setPositiveButton(mPositiveText, (d, w) -> {
                if (mPositive != null) {
                    mPositive.run();
                }
            });
        }
        if (mNegativeText != null) {
            builder.setNegativeButton(mNegativeText, (d, w) -> {
                if (mNegative != null) {
                    mNegative.run();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        sShowing = new WeakReference<>(dialog);
    }

    public static void dismiss() {
        AlertDialog dialog = sShowing.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        sShowing = new WeakReference<>(null);
    }
}
