package org.torvirex;

import android.util.Log;

public class CmdPASS extends FtpCmd implements Runnable {
    final private static String TAG = "FileManager_CmdPASS";

    String input;

    public CmdPASS(SessionThread sessionThread, String input) {
        super(sessionThread, CmdPASS.class.toString());
        this.input = input;
    }

    public void run() {
        Log.d(TAG, "run.");

        myLog.l(Log.DEBUG, "Executing PASS");

        sessionThread.writeString("230 Access granted\r\n");
        sessionThread.authAttempt(true);
    }
}
