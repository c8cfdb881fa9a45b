package org.torvirex;

import android.util.Log;

public class CmdNOOP extends FtpCmd implements Runnable {
    final private static String TAG = "FileManager_CmdNOOP";

    public CmdNOOP(SessionThread sessionThread, String input) {
        super(sessionThread, CmdNOOP.class.toString());
    }

    public void run() {
        Log.d(TAG, "run.");
        sessionThread.writeString("200 NOOP ok\r\n");
    }
}
