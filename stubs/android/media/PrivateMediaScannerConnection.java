// Stand-in for the device ROM's private media scanner (android.media.PrivateMediaScannerConnection,
// a ROM framework API, not served anywhere): scanFile enters each given file of the private space
// into the private media store (PrivateMediaProvider) on a thread of its own, by the file's plain
// name (type, size, date), and reports each path to the listener as it is done.
package android.media;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.PrivateMediaProvider;
import android.provider.PrivateMediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;

public class PrivateMediaScannerConnection {

    public interface OnScanCompletedListener {
        void onScanCompleted(String path, Uri uri);
    }

    public static void scanFile(final Context context, final String[] paths,
            final String[] mimeTypes, final OnScanCompletedListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < paths.length; i++) {
                    String mimeType = mimeTypes != null && i < mimeTypes.length ? mimeTypes[i] : null;
                    Uri uri = paths[i] == null ? null : scan(context, new File(paths[i]), mimeType);
                    if (callback != null) {
                        callback.onScanCompleted(paths[i], uri);
                    }
                }
            }
        }).start();
    }

    private static Uri scan(Context context, File file, String mimeType) {
        if (!file.exists()) {
            return null;
        }
        String name = file.getName();
        if (mimeType == null && !file.isDirectory()) {
            int dot = name.lastIndexOf('.');
            String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null) {
                mimeType = URLConnection.guessContentTypeFromName(name);
            }
        }
        int mediaType = PrivateMediaProvider.MEDIA_TYPE_NONE;
        if (mimeType != null) {
            if (mimeType.startsWith("image/")) {
                mediaType = PrivateMediaProvider.MEDIA_TYPE_IMAGE;
            } else if (mimeType.startsWith("audio/")) {
                mediaType = PrivateMediaProvider.MEDIA_TYPE_AUDIO;
            } else if (mimeType.startsWith("video/")) {
                mediaType = PrivateMediaProvider.MEDIA_TYPE_VIDEO;
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.isDirectory() ? 0 : file.length());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("mime_type", mimeType);
        values.put("title", name);
        values.put("_display_name", name);
        values.put("media_type", mediaType);
        values.put("is_music", mediaType == PrivateMediaProvider.MEDIA_TYPE_AUDIO ? 1 : 0);
        return context.getContentResolver().insert(PrivateMediaStore.Files.getContentUri("external"),
                values);
    }
}
