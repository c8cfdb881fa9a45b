/*
 * Downloads one ring over HTTP into a per-ring folder under the download root, has the media
 * scanner index it, and reports the outcome to the caller's Handler. downloadRing does its network
 * and file I/O on the calling thread, and its result arrives only as a message from
 * sendFailMessage or sendSuccessMessage. A success message comes later from the scan callback and
 * carries arg1 1, while failure messages leave arg1 at 0. isInside keeps both the folder and the
 * file within the download root.
 */
package com.quatalio.app.android.timelyInfo.musiclibrary;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KuYinDownloadUtils {
    public static void downloadRing(final Handler handler, final Context context, final String downloaduri,
                                    final String name, final String ringId) {
        Log.i("KuYinDownloadUtils", "downloaduri=" + downloaduri);
        Log.i("KuYinDownloadUtils", "name=" + name);
        InputStream inStream = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(downloaduri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(15 * 1000);
            conn.connect();
            inStream = conn.getInputStream();

            // The size given to the storage choice is available(), the bytes readable without
            // blocking at this moment, so external storage is picked when it has more free space
            // than that.
            String path = StorageUtils.getAvailableSdPath(context, inStream.available());
            String root = path + RingToneUtils.RINGTONE_DOWNLOAD_ROOT;
            path = root + ringId;
            File folder = new File(path);
            // Canonical paths resolve '..' and links, so a ringId such as '../x' lands outside
            // root and the call ends in a fail message instead of writing there.
            if (!isInside(new File(root), folder)) {
                throw new IOException("Invalid ring id: " + ringId);
            }
            if (!folder.exists()) {
                boolean mkdirs = folder.mkdirs();
                if (!mkdirs) {
                    Log.i("KuYinDownloadUtils", " mkdirs fail");
                }
            }
            String str = downloaduri;
            // The extension is copied from the URI's last dot: a URI ending 'a/b.mp3' with name
            // 'Song' and ringId '42' writes '<root>42/Song.mp3'. A URI with no dot makes
            // substring(-1) throw, which also ends in a fail message.
            final String availablePath = path + "/" + name + str.substring(str.lastIndexOf("."), str.length());
            Log.i("KuYinDownloadUtils", "availablePath=" + availablePath);
            if (!isInside(folder, new File(availablePath))) {
                throw new IOException("Invalid file name: " + availablePath);
            }
            fos = new FileOutputStream(availablePath);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            // The MIME type given to the scanner is the mp3 one, whatever extension the file has.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3");
            MediaScannerConnection.scanFile(context,
                    new String[]{availablePath},
                    new String[]{mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
                        // Runs when scanning ends, not inside this call; a null uri means the file
                        // was not indexed.
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("onScanCompleted", "path: " + path + ", uri:" + uri);
                            if (uri == null) {
                                sendFailMessage(handler, ringId, name);
                                return;
                            }
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Audio.Media.TITLE, name);
                            // Sets the title of the media row whose id ends the scanned uri to
                            // name.
                            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Media._ID + "=?", new String[]{"" + ContentUris.parseId(uri)});
                            sendSuccessMessage(handler, ringId, path, uri, name);
                        }
                    });

        } catch (Exception e) {
            // Any exception reports the ringId as failed, whether from a bad URL, a timeout, a
            // missing folder or a rejected path.
            sendFailMessage(handler, ringId, name);
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator makes the base itself count as outside and stops a sibling such
        // as 'download2' matching the prefix 'download'.
        return filePath.startsWith(basePath + File.separator);
    }

    private static void sendFailMessage(Handler handler, String ringId, String name) {
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("fail", ringId);
        bundle.putString("name", name);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private static void sendSuccessMessage(Handler handler, String ringId, String path, Uri uri,
                                           String name) {
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri", uri);
        bundle.putString("success", ringId);
        bundle.putString("savePath", path);
        bundle.putString("name", name);
        msg.arg1 = 1;
        msg.setData(bundle);
        msg.sendToTarget();
    }
}
