package org.torvirex;

import android.util.Log;

public class CmdQUIT extends FtpCmd implements Runnable {
    public final static String message = "TEMPLATE!!";
    final private static String TAG = "FileManager_CmdQUIT";

    public CmdQUIT(SessionThread sessionThread, String input) {
        super(sessionThread, CmdQUIT.class.toString());
    }

    public void run() {
        Log.d(TAG, "run.");
        myLog.l(Log.DEBUG, "QUITting");
        sessionThread.writeString("221 Goodbye\r\n");
        sessionThread.closeSocket();
    }
}
