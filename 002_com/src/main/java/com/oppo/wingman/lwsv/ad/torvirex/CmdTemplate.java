package com.oppo.wingman.lwsv.ad.torvirex;

import android.util.Log;

public class CmdTemplate extends FtpCmd implements Runnable {
    public final static String message = "TEMPLATE!!";
    final private static String TAG = "FileManager_CmdTemplate";

    public CmdTemplate(SessionThread sessionThread, String input) {
        super(sessionThread, CmdTemplate.class.toString());
    }

    public void run() {
        Log.d(TAG, "run.");
        sessionThread.writeString(message);
        myLog.l(Log.INFO, "Template log message");
    }
}
