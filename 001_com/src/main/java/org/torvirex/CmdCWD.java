package org.torvirex;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class CmdCWD extends FtpCmd implements Runnable {
    final private static String TAG = "FileManager_CmdCWD";

    String input;

    public CmdCWD(SessionThread sessionThread, String input) {
        super(sessionThread, CmdCWD.class.toString());
        this.input = input;
    }

    public void run() {
        Log.d(TAG, "run.");
        File newDir = inputPathToChrootedFile(sessionThread.getWorkingDir(), getParameter(input));
        if (violatesChroot(newDir)) {
            sessionThread.writeString("550 Invalid name or chroot violation\r\n");
            return;
        }
        try {
            newDir = newDir.getCanonicalFile();
        } catch (IOException e) {
            sessionThread.writeString("550 Invalid path\r\n");
            return;
        }
        if (!newDir.isDirectory()) {
            sessionThread.writeString("550 Can't CWD to invalid directory\r\n");
        } else if (!newDir.canRead()) {
            sessionThread.writeString("550 That path is inaccessible\r\n");
        } else {
            sessionThread.setWorkingDir(newDir);
            sessionThread.writeString("250 CWD successful\r\n");
        }
    }
}
