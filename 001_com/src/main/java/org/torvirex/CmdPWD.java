package org.torvirex;

import android.util.Log;

import java.io.IOException;

public class CmdPWD extends FtpCmd implements Runnable {
    final private static String TAG = "FileManager_CmdPWD";

    public CmdPWD(SessionThread sessionThread, String input) {
        super(sessionThread, CmdPWD.class.toString());
    }

    public void run() {
        Log.d(TAG, "run.");
        try {
            // The working folder is shown from the chroot folder, which the client sees as "/"
            String currentDir = sessionThread.getWorkingDir().getCanonicalPath();
            currentDir = currentDir.substring(Globals.getChrootDir().getCanonicalPath().length());
            if (currentDir.length() == 0) {
                currentDir = "/";
            }
            sessionThread.writeString("257 \"" + currentDir + "\"\r\n");
        } catch (IOException e) {
            myLog.l(Log.ERROR, "PWD canonicalize");
            sessionThread.closeSocket();
        }
    }
}
