package org.torvirex;

import android.util.Log;

public class CmdSYST extends FtpCmd implements Runnable {
    public final static String response = "215 UNIX Type: L8\r\n";
    final private static String TAG = "FileManager_CmdSYST";

    public CmdSYST(SessionThread sessionThread, String input) {
        super(sessionThread, CmdSYST.class.toString());
    }

    public void run() {
        Log.d(TAG, "run.");
        myLog.l(Log.DEBUG, "SYST executing");
        sessionThread.writeString(response);
        myLog.l(Log.DEBUG, "SYST finished");
    }
}
