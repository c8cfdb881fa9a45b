package org.torvirex;

import android.util.Log;

public class CmdUSER extends FtpCmd implements Runnable {
    final private static String TAG = "FileManager_CmdUSER";

    String input;

    public CmdUSER(SessionThread sessionThread, String input) {
        super(sessionThread, CmdUSER.class.toString());
        this.input = input;
    }

    public void run() {
        Log.d(TAG, "run.");
        myLog.l(Log.DEBUG, "USER executing");
        sessionThread.writeString("331 Send password\r\n");
    }
}
