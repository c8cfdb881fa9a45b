package org.torvirex;

import android.util.Log;

import java.net.InetAddress;

public class CmdPASV extends FtpCmd implements Runnable {
    final private static String TAG = "FileManager_CmdPASV";

    public CmdPASV(SessionThread sessionThread, String input) {
        super(sessionThread, CmdPASV.class.toString());
    }

    public void run() {
        Log.d(TAG, "run.");
        int port = sessionThread.onPasv();
        if (port == 0) {
            sessionThread.writeString("502 Couldn't open a port\r\n");
            return;
        }
        InetAddress addr = sessionThread.getDataSocketPasvIp();
        // "h1,h2,h3,h4,p1,p2": the address and the port as bytes
        StringBuilder response = new StringBuilder("227 Entering Passive Mode (");
        response.append(addr.getHostAddress().replace('.', ','));
        response.append(",").append(port / 256).append(",").append(port % 256).append(").\r\n");
        sessionThread.writeString(response.toString());
        myLog.l(Log.DEBUG, "PASV completed, sent: " + response);
    }
}
