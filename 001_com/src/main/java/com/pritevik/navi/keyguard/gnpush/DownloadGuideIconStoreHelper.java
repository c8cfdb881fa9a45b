/*
 * Saves a pushed download-guide icon together with its localized guide text and display window,
 * and later reads them back for display. storeGuideIcon runs on AsyncIoUtils. It checks the
 * optional MD5, decodes the Base64 (optionally gzipped) image into a file under the app's files
 * directory, saves the Chinese and English words plus start and deadline in multi-process
 * preferences, and broadcasts completion. readGuideIconInfo, also on AsyncIoUtils, builds a
 * GuideIconData only when the current date lies inside the stored window and both the bitmap and
 * the locale-matched words are present. Writing and decoding the file share LOCK, and both sides
 * build the file name from the same postfix held in preferences.
 */
package com.pritevik.navi.keyguard.gnpush;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.pritevik.navi.keyguard.pressure.AsyncIoUtils;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.utils.GZIPUtils;
import com.pritevik.storylocker.push.entity.DownloadGuideIconPushInfo;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.DateUtils;
import com.pritevik.storylocker.util.FileUtils;
import com.pritevik.storylocker.util.MD5Util;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

public class DownloadGuideIconStoreHelper {
    /**
     * The files directory comes before this path and the numeric postfix from preferences comes
     * after it; with postfix 2 the file is <filesDir>/DownloadGuide/dl_guide_icon2.
     */
    private static final String GUIDE_ICON_PATH = File.separator + "DownloadGuide"
            + File.separator + "dl_guide_icon";

    /**
     * Guards replacing the icon file and decoding it in readGuideIconInfo, so a reader in this
     * process does not decode the file while it is being rewritten; it does not coordinate with
     * other processes.
     */
    private static final Object LOCK = new Object();

    /**
     * Returns false when the image cannot be decoded or no file can be created; otherwise it
     * returns the result of the byte write.
     */
    private static boolean storeIcon(Context context, DownloadGuideIconPushInfo info) {
        byte[] imgData = decodeBase64Image(info.getImgBase64String(), info.getIsGZip() == 1);
        if (imgData == null) {
            DebugLogUtil.e("DownloadGuideIconStoreHelper", "No data write");
            return false;
        }

        // The path is looked up inside the lock, so a reader cannot resolve a postfix between the
        // retry bump and the write.
        synchronized (LOCK) {
            String filePath = iconFilePath(context);
            boolean isCreated = FileUtils.createFileAfterDeletingOldOne(filePath);
            if (!isCreated) {
                DebugLogUtil.e("DownloadGuideIconStoreHelper", "icon file create fail");
                // Bumping the stored postfix moves storage to a new file name, avoiding whatever
                // blocked the old one; readers follow because iconFilePath reads the same postfix.
                // Only one retry is made.
                AppMultiProcessPreferenceBase.increasePushDownloadGuideIconFilePostfix(context);
                filePath = iconFilePath(context);
                isCreated = FileUtils.createFileAfterDeletingOldOne(filePath);
                if (!isCreated) {
                    DebugLogUtil.e("DownloadGuideIconStoreHelper", "icon file create fail again");
                    return false;
                }
            }
            boolean result = FileUtils.writeByteArray(imgData, filePath);

            DebugLogUtil.d("DownloadGuideIconStoreHelper", "icon file stored? " + result);
            return result;
        }
    }

    /**
     * Called only after the icon was written, so a new window and new words are published only
     * alongside a freshly stored icon.
     */
    private static void saveGuideWords(Context context, DownloadGuideIconPushInfo info) {
        AppMultiProcessPreferenceBase.setPushDownloadGuideWordsCn(context, info.getRecommendWordsCN());
        AppMultiProcessPreferenceBase.setPushDownloadGuideWordsEn(context, info.getRecommendWordsEN());
        AppMultiProcessPreferenceBase.setPushDownloadGuideStart(context, info.getStartTime());
        AppMultiProcessPreferenceBase.setPushDownloadGuideDeadline(context, info.getDeadlineTime());

        DebugLogUtil.d("DownloadGuideIconStoreHelper", "icon words saved");
    }

    /**
     * The hash is computed over the Base64 text as received, not over the decoded or decompressed
     * bytes; a null or empty expected MD5 skips the check.
     */
    private static boolean isImgMd5Matched(DownloadGuideIconPushInfo info) {
        // Compare MD5 ignoring case
        final String imgMd5 = info.getImgMd5();
        if (TextUtils.isEmpty(imgMd5)) {
            // no check needed
            return true;
        }
        return imgMd5.equalsIgnoreCase(MD5Util.getMD5String(info.getImgBase64String()));
    }

    public static void storeGuideIcon(
            final Context context, final DownloadGuideIconPushInfo info, Message postProcess) {
        // A null info returns before anything is queued.
        if (info == null) {
            return;
        }
        AsyncIoUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Order matters: verify, then write the icon, and only on success save the words
                // and broadcast; a failed step leaves the earlier words and window untouched.
                if (!isImgMd5Matched(info)) {
                    DebugLogUtil.e("DownloadGuideIconStoreHelper", "MD5 not matched");
                    return;
                }

                // save Icon
                boolean iconResult = storeIcon(context, info);

                if (iconResult) {
                    // save guide words
                    saveGuideWords(context, info);

                    // broadcast
                    Intent intent = new Intent("com.pritevik.keyguard.ACTION_STORE_COMPLETE");
                    // Sent only after both the icon and the words are stored, so a receiver that
                    // calls readGuideIconInfo finds complete data.
                    context.sendBroadcast(intent);
                } else {
                    DebugLogUtil.e("DownloadGuideIconStoreHelper", "icon store fail");
                }
            }
        }, postProcess);
    }

    public static void readGuideIconInfo(final Context context, Message postProcess) {
        if (postProcess == null) {
            // do nothing if there is not post processing message
            return;
        }
        AsyncIoUtils.postCallable(new Callable<GuideIconData>() {
            @Override
            public GuideIconData call() throws Exception {
                // Checked first, so a guide that has expired or not yet started skips the file
                // read entirely.
                boolean inTime = isWithinValidPeriod(context);
                if (!inTime) {
                    DebugLogUtil.e("DownloadGuideIconStoreHelper", "readGuideIconInfo out of date");
                    return null;
                }

                // read bitmap
                Bitmap iconBmp = null;
                try {
                    synchronized (LOCK) {
                        // decodeFile yields null for a missing or undecodable file, and the
                        // emptiness check below then turns that into a null result.
                        iconBmp = BitmapFactory.decodeFile(iconFilePath(context));
                    }
                } catch (Exception e) {
                    DebugLogUtil.e("DownloadGuideIconStoreHelper", "readGuideIconInfo Bitmap decode fail");
                }

                boolean isChinese = isChineseLocale();

                // Chinese-language locales get the Chinese words; every other locale gets the
                // English ones.
                String words = isChinese ? AppMultiProcessPreferenceBase.getPushDownloadGuideWordsCn(context)
                        : AppMultiProcessPreferenceBase.getPushDownloadGuideWordsEn(context);

                // If either part is missing the whole result is null, so callers never get an icon
                // without text or text without an icon.
                if (BitmapUtils.isEmptyOrRecycled(iconBmp) || TextUtils.isEmpty(words)) {
                    DebugLogUtil.e("DownloadGuideIconStoreHelper", "readGuideIconInfo Bad data");
                    return null;
                }

                return new GuideIconData(iconBmp, words);
            }
        }, postProcess);
    }

    /**
     * Returns null for null input, or when Base64 decoding or gunzip throws; the exception is
     * logged, not rethrown.
     */
    private static byte[] decodeBase64Image(String data, boolean isGZip) {
        if (data == null) {
            return null;
        }
        byte[] imgData = null;
        try {
            byte[] temp = Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT);
            imgData = isGZip ? GZIPUtils.decompress(temp) : temp;
        } catch (Exception e) {
            DebugLogUtil.e("DownloadGuideIconStoreHelper", "Bad base64 string!");
        }
        return imgData;
    }

    private static boolean isWithinValidPeriod(Context context) {
        long start = AppMultiProcessPreferenceBase.getPushDownloadGuideStart(context);
        long end = AppMultiProcessPreferenceBase.getPushDownloadGuideDeadline(context);
        try {
            // Both bounds are inclusive: with start 100 and end 200 stored, a current value of 200
            // is still valid and 201 is not. A date string that cannot be parsed counts as outside
            // the window.
            long now = Long.parseLong(DateUtils.currentSimpleDate());
            return (now >= start && now <= end);
        } catch (NumberFormatException e) {
            DebugLogUtil.e("DownloadGuideIconStoreHelper", "String convert Long fail");
            return false;
        }
    }

    private static boolean isChineseLocale() {
        Locale locale = Locale.getDefault();
        String currentLanguage = locale.getLanguage();
        // Matches any locale whose language is Chinese, whatever its country, since both constants
        // carry the same language code.
        return Locale.CHINA.getLanguage().equals(currentLanguage)
                || Locale.CHINESE.getLanguage().equals(currentLanguage);
    }

    private static String iconFilePath(Context context) {
        // A null context gives a null path.
        if (context == null) {
            return null;
        }
        String path = context.getFilesDir().getAbsolutePath();
        int index = AppMultiProcessPreferenceBase.getPushDownloadGuideIconFilePostfix(context);
        return path + GUIDE_ICON_PATH + index;
    }

    /**
     * Pairs the decoded icon with the words chosen for the current locale, as produced by
     * readGuideIconInfo.
     */
    public static class GuideIconData {
        final Bitmap bitmap;
        final String words;

        public GuideIconData(Bitmap bitmap, String words) {
            this.bitmap = bitmap;
            this.words = words;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getWords() {
            return words;
        }
    }
}
