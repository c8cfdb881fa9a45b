package com.obtatec.filemanager.utils;

import android.util.Log;

import java.io.IOException;

/**
 * Runs a shell command (such as the chmod that locks or opens the private folder).
 */
public class CommandOperations {
    private static final String TAG = "FileManager_CommandOperations";

    /** Runs command; with waitFor, waits for it and answers whether it exited with 0. */
    public static boolean execCommand(String command, boolean waitFor) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            if (!waitFor) {
                return true;
            }
            return process.waitFor() == 0;
        } catch (IOException e) {
            Log.e(TAG, "execCommand: " + command, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
