/*
 * Downloads a ring file over HTTP into its own folder under the ringtone download root. It then
 * has the media scanner index the file and reports the result to the caller through a Handler.
 * downloadRing blocks on network and file I/O while it copies the stream, then starts an
 * asynchronous scan. The scan callback sets the media title to the given name before it sends a
 * success message. Any exception before that point sends a failure message, and isInsideDir keeps
 * both the folder and the file path inside their parent.
 */
package com.vivo.wingman.lwsv.musiclibrary;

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

    public static void downloadRing(final Handler handler, final Context context, final String downloaduri, final String name, final String ringId) {
        Log.i("KuYinDownloadUtils", "downloaduri=" + downloaduri);
        Log.i("KuYinDownloadUtils", "name=" + name);
        InputStream is = null;
        HttpURLConnection httpConn = null;
        FileOutputStream fos = null;
        try {
            URL mURL = new URL(downloaduri);
            httpConn = (HttpURLConnection) mURL.openConnection();
            httpConn.setDoInput(true);
            httpConn.setConnectTimeout(15000);
            httpConn.connect();

            is = httpConn.getInputStream();
            String availablePath = StorageUtils.getAvailableSdPath(context, is.available());
            File downloadRoot = new File(availablePath + RingToneUtils.RINGTONE_DOWNLOAD_ROOT);
            // The ring id becomes a folder name, so id "123" gives <sd>/Ringtones/download/123.
            availablePath = availablePath + RingToneUtils.RINGTONE_DOWNLOAD_ROOT + ringId;
            File file = new File(availablePath);
            // Canonical paths resolve "..", so an id such as "../x" that lands outside the
            // download root is rejected before any folder is made.
            if (!isInsideDir(downloadRoot, file)) {
                throw new IOException("Invalid ring id: " + ringId);
            }
            // A failed mkdirs is only logged. The FileOutputStream below then fails and the catch
            // sends a failure message.
            if (!file.exists()) {
                boolean su = file.mkdirs();
                if (!su) {
                    Log.i("KuYinDownloadUtils", " mkdirs fail");
                }
            }
            // The extension runs from the last dot in the whole URI, dot included, so ".../a.mp3"
            // gives ".mp3". A URI with no dot makes lastIndexOf return -1, substring throws, and a
            // failure message is sent.
            String extName = downloaduri.substring(downloaduri.lastIndexOf("."), downloaduri.length());
            availablePath = availablePath + "/" + name + extName;
            // The name is checked the same way, so a name holding "/" or ".." cannot place the
            // file outside the ring's own folder.
            if (!isInsideDir(file, new File(availablePath))) {
                throw new IOException("Invalid ring file path: " + availablePath);
            }
            Log.i("KuYinDownloadUtils", "availablePath=" + availablePath);
            fos = new FileOutputStream(availablePath);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((len = is
                    .read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            // The MIME type is always looked up for "mp3", whatever extension the saved file has.
            final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3");
            //异步扫描音频文件，扫描完成之后更新标题并发送成功消息
            MediaScannerConnection.scanFile(context, new String[]{availablePath}, new String[]{mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, final Uri uri) {
                    Log.d("onScanCompleted", "path: " + path + ", uri:" + uri);
                    // A null uri means the scanner did not index the file, so the caller is told
                    // it failed even though the file exists on disk.
                    if (uri == null) {
                        sendFailMessage(handler, ringId, name);
                        return;
                    }
                    ContentValues value = new ContentValues();
                    value.put(MediaStore.Audio.Media.TITLE, name);
                    // Renames the media row whose _ID is parsed from the scan uri, so lists show
                    // the given name instead of the file's own tag.
                    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, value, MediaStore.Audio.Media._ID + "=?", new String[]{"" + ContentUris.parseId(uri)});

                    sendSuccessMessage(handler, ringId, path, uri, name);

                }
            });

        } catch (Exception e) {
            // Failures here are sent on the calling thread, while success arrives later from the
            // scanner's callback thread.
            sendFailMessage(handler, ringId, name);
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * A separator is appended before the prefix test so that dir "/a/b" accepts "/a/b/c" but not
     * "/a/bc". The dir itself is never accepted, because its path lacks the trailing separator.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    /**
     * arg1 stays 0 here while the success message sets it to 1. A receiver can tell the two apart
     * by arg1 or by which key, "fail" or "success", holds the ring id.
     */
    private static void sendFailMessage(Handler handler, String ringId, String name){
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("fail", ringId);
        b.putString("name", name);
        msg.setData(b);
        msg.sendToTarget();
    }
    private static void sendSuccessMessage(Handler handler, String ringId, String savePath, Uri uri, String name){
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putParcelable("uri", uri);
        b.putString("success", ringId);
        b.putString("savePath", savePath);
        b.putString("name", name);
        msg.arg1 = 1;
        msg.setData(b);
        msg.sendToTarget();
    }

}
