/*
 * Downloads a ring over HTTP on the calling thread and blocks it for the whole transfer. The file
 * is written to <storage root>/Ringtones/download/<ringId>/<savePath><url extension> and then
 * handed to the media scanner, and its MediaStore title is set to savePath. The outcome is
 * reported through the handler. A success message (arg1 = 1) is posted only from the scan
 * callback. A fail message is posted on any exception, or when the scan yields no uri. isInsideDir
 * checks both the ring's directory and the final file path, so an id or name cannot place the file
 * outside the download root.
 */
package com.obtatec.filemanager.musiclibrary;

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

	/**
	 * @param handler receives the success or fail message
	 * @param context
	 * @param urlStr download url
	 * @param savePath  name to save the ring as
	 * @param ringId  music id for return information
	 */
    public static void downloadRing(final Handler handler, final Context context,
                                    final String urlStr, final String savePath, final String ringId) {
    	
        int fileSize = -1;
        
        Log.i("KuYinDownloadUtils","downloaduri="+urlStr);
        Log.i("KuYinDownloadUtils","name="+savePath);
        
        URL mURL = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            mURL = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) mURL.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(1000 * 15);
            connection.connect();
            
            inputStream = connection.getInputStream();
            // available() gives the number of bytes readable without blocking at this moment, and
            // that count is the size getAvailableSdPath compares against free space.
            fileSize = inputStream.available();
            
            String availablePath = StorageUtils.getAvailableSdPath(context, fileSize);
            File downloadRoot = new File(availablePath + "/Ringtones/download/");
            availablePath = availablePath + "/Ringtones/download/" + ringId;
            File file = new File(availablePath);
            // The ring's directory must lie strictly inside the download root. For example, a
            // ringId of "../x" resolves to .../Ringtones/x and throws, and the catch turns that
            // into a fail message.
            if (!isInsideDir(downloadRoot, file)) {
                throw new IOException("Invalid ring id: " + ringId);
            }
            if (!file.exists()) {
                // A mkdirs failure is only logged, because the FileOutputStream below then throws
                // FileNotFoundException and the catch reports the failure.
                if (!file.mkdirs()) {
                    Log.i("KuYinDownloadUtils", " mkdirs fail");
                }
            }
           availablePath = availablePath + "/" + savePath
                    + urlStr.substring(urlStr.lastIndexOf("."), urlStr.length());
            Log.i("KuYinDownloadUtils", "availablePath=" + availablePath);
            // A second check keeps savePath from using separators or ".." to leave the ring's own
            // directory.
            if (!isInsideDir(file, new File(availablePath))) {
                throw new IOException("Invalid ring file name: " + savePath);
            }
            fileOutputStream = new FileOutputStream(availablePath);
            
            byte[] mbyte = new byte[1024];
            int n = 0;
            // Only the n bytes actually read are written, because the last read usually fills just
            // part of the 1024-byte buffer.
            while ((n = inputStream.read(mbyte)) != -1) {
                fileOutputStream.write(mbyte, 0, n);
            }
            // The MIME type is always looked up for "mp3", whatever extension the file was given.
            final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3");
            String[] paths = new String[]{availablePath};
            String[] types = new String[]{mimeType};
            // Scanning runs asynchronously, so this method returns before the handler hears of
            // success.
            MediaScannerConnection.scanFile(context, 
            		paths, 
            		types,
            		new MediaScannerConnection.OnScanCompletedListener() {
				
				@Override
				public void onScanCompleted(String path, Uri uri) {
					Log.d("onScanCompleted", "path: " + path + ", uri:" + uri);
					// A null uri means the scanner did not index the file, so the download is
					// reported as failed even though the file exists.
					if (uri == null) {
						sendFailMessage(handler, ringId, savePath);
						return;
					}

					ContentValues values = new ContentValues();
		            values.put(MediaStore.Audio.Media.TITLE, savePath);
		            
		            // This updates only the MediaStore row whose _ID matches the id parsed from
		            // the scanned uri, giving it savePath as its title.
		            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
		                    MediaStore.Audio.Media._ID + "=?",
		                    new String[]{ContentUris.parseId(uri)+""});

					// The scanner's path goes into the message's savePath key, and the caller's
					// savePath goes into its name key.
					sendSuccessMessage(handler, ringId, path, uri, savePath);
				}
			});
        } catch (Exception e) {
            sendFailMessage(handler, ringId, savePath);
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Adding the separator
     * means "/r/ab" does not count as inside "/r/a". The length test rejects the directory itself,
     * for example an empty id that resolves to the root.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
    }

    /**
     * arg1 = 1 marks success. Receivers read the keys uri, success (the ring id), savePath and
     * name.
     */
    private static void sendSuccessMessage(Handler handler, String ringId, String savePath, Uri uri, String name) {
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri", uri);
        bundle.putString("success", ringId);  
        bundle.putString("savePath", savePath);
        bundle.putString("name", name);
        message.arg1 = 1;
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * arg1 is left unset here. The ring id goes under the key "fail" instead of "success".
     */
    private static void sendFailMessage(Handler handler, String ringId, String name) {
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("fail", ringId);
        bundle.putString("name", name);
        message.setData(bundle);
        message.sendToTarget();
    }

}
