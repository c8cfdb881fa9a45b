/*
 * Copies a file from any readable path into the app's private files directory under the given
 * name; MODE_PRIVATE replaces an existing file of that name. It returns true only when the whole
 * copy completes. Any exception, such as a missing source, is logged and gives false, and a partly
 * written target may be left behind.
 */
package com.obtatec.filemanager.config;

import android.content.Context;
import android.util.Log;

import com.obtatec.filemanager.AmigoFileManagerApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = "FileManager_config_FileUtil";
    public static boolean writeToSystemFile(String filename, String filePath) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File file = new File(filePath);
            inputStream = new FileInputStream(file);
            outputStream = AmigoFileManagerApp.getInstance().openFileOutput(
                    filename, Context.MODE_PRIVATE);
            byte[] bytes = new byte[4096];
            int len = -1;
            // read returns -1 only at end of stream, so the loop stops there; a zero-length read
            // writes nothing and continues.
            while ((len = inputStream.read(bytes)) >= 0) {
                outputStream.write(bytes, 0, len);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        } finally {
            // Both streams are closed in finally on success and failure alike, output first, each
            // close failure printed without changing the result.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
