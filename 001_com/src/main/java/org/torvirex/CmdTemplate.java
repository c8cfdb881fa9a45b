/*
 * An FTP command that, when run, writes a fixed placeholder reply to its session and logs it; the
 * constructor names the command after this class.
 */
package org.torvirex;

import android.util.Log;

// For FTP command template
public class CmdTemplate extends FtpCmd implements Runnable {

    private static final String TAG = "FileManager_CmdTemplate";
    public static final String message = "TEMPLATE!!";

    public CmdTemplate(SessionThread sessionThread, String input) {
        super(sessionThread, CmdTemplate.class.toString());
    }

    @Override
    public void run() {
        Log.d(TAG, "run.");
        sessionThread.writeString(message);
        myLog.l(Log.INFO, "Template log message");
    }
}
