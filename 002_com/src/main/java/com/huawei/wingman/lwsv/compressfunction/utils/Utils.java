/*
 * File helpers for extraction and cleanup. makeFile builds a target file from a
 * backslash-separated entry name and checks that every path step stays inside the destination.
 * deleteFailedFile removes a partial output tree, and the split helpers turn a comma-separated
 * string into an array or a list.
 */
package com.huawei.wingman.lwsv.compressfunction.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Utils {
    private static final String TAG = "FileManager_Utils";

    /**
     * Returns null when any step would resolve outside the destination, such as "..\x". A
     * single-segment name only gets a File object, while a nested name gets its parent directories
     * and the file created.
     */
    public static File makeFile(String destination, String name) {
        // The regex matches one backslash, so "a\b\c.txt" splits into three parts; forward slashes
        // are not split.
        String[] dirs = name.split("\\\\");
        int size = dirs.length;
        if (size == 1) {
            if (!isInDestination(destination, name)) {
                return null;
            }
            return new File(destination, name);
        } else if (size > 1) {
            /**
             * 把中间的目录层次建立完整
             */
            String path = "";
            StringBuffer buf = new StringBuffer();
            boolean isMkdirSuccess = false;
            // mkdir creates one level at a time, so ancestors come first: "a\b\c.txt" makes /a and
            // then /a/b, and only the last mkdir result gets logged.
            for (int i = 0; i < dirs.length - 1; i++) {
                buf.append(File.separator + dirs[i]);
                if (!isInDestination(destination, buf.toString())) {
                    return null;
                }
                isMkdirSuccess = new File(destination, buf.toString()).mkdir();
            }

            Log.d(TAG, "isMkdirSuccess: " + isMkdirSuccess);
            buf.append(File.separator + dirs[dirs.length - 1]);
            path = buf.toString();
            if (!isInDestination(destination, path)) {
                return null;
            }
            File file = new File(destination, path);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file;
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The added separator keeps a sibling such as
     * "/data/out2" from matching the base "/data/out", and an IOException counts as outside.
     */
    private static boolean isInDestination(String destination, String path) {
        try {
            String base = new File(destination).getCanonicalPath();
            String target = new File(destination, path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A path that does not exist counts as already deleted and returns true.
     */
    public static boolean deleteFailedFile(String destPath) {
        Log.d(TAG, "deleteFailedFile--> destPath=" + destPath);
        File file = new File(destPath);
        if (!file.exists()) {
            Log.d(TAG, "deleteFailedFile--> not exists");
            return true;
        }
        return deleteFailedFile(file);
    }

    /**
     * Children are deleted before their directory, since File.delete fails on a non-empty
     * directory. The first failure stops the walk and returns false, leaving the remaining entries
     * in place.
     */
    public static boolean deleteFailedFile(File destFile) {
        if (destFile.isDirectory()) {
            String[] Children = destFile.list();
            if(Children != null){
                for (String str : Children) {
                    boolean success = deleteFailedFile(new File(destFile, str));
                    if (!success) {
                        Log.e(TAG, "deleteFailedFile-->删除失败！");
                        return false;
                    }
                }
            }
        }
        return destFile.delete();
    }

    public static String[] splitStringBycomma(String source) {
        Log.d(TAG, "splitStringBycomma-source:" + source);
        // String.split drops trailing empty strings, so "a,b,," yields ["a","b"].
        return source.split(",");
    }

    public static ArrayList<String> splitStringBycommaReturnList(String source) {
        ArrayList<String> result = new ArrayList<String>();
        String[] splitStringBycomma = Utils.splitStringBycomma(source);
        for (String item : splitStringBycomma) {
            Log.d(TAG, "splitStringBycommaReturnList: " + item);
            result.add(item);
        }
        return result;
    }

}
