package org.torvirex;

import android.util.Log;

public class CmdTYPE extends FtpCmd implements Runnable {
    final private static String TAG = "FileManager_CmdTYPE";

    String input;

    public CmdTYPE(SessionThread sessionThread, String input) {
        super(sessionThread, CmdTYPE.class.toString());
        this.input = input;
    }

    public void run() {
        Log.d(TAG, "run.");
        String param = getParameter(input);
        if (param.equals("I") || param.equals("L 8")) {
            sessionThread.setBinaryMode(true);
            sessionThread.writeString("200 Binary type set\r\n");
        } else if (param.equals("A") || param.equals("A N")) {
            sessionThread.setBinaryMode(false);
            sessionThread.writeString("200 ASCII type set\r\n");
        } else {
            sessionThread.writeString("503 Malformed TYPE command\r\n");
        }
    }
}
