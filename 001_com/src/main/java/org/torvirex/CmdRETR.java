package org.torvirex;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CmdRETR extends FtpCmd implements Runnable {
    final private static String TAG = "FileManager_CmdRETR";

    String input;

    public CmdRETR(SessionThread sessionThread, String input) {
        super(sessionThread, CmdRETR.class.toString());
        this.input = input;
    }

    public void run() {
        Log.d(TAG, "run.");
        File fileToRetr = inputPathToChrootedFile(sessionThread.getWorkingDir(), getParameter(input));
        if (violatesChroot(fileToRetr)) {
            sessionThread.writeString("550 Invalid name or chroot violation\r\n");
            return;
        }
        if (!fileToRetr.isFile() || !fileToRetr.canRead()) {
            sessionThread.writeString("550 No such file\r\n");
            return;
        }
        if (!sessionThread.startUsingDataSocket()) {
            sessionThread.writeString("425 Can't open data connection\r\n");
            return;
        }
        sessionThread.writeString("150 Sending file\r\n");
        boolean sent = true;
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileToRetr);
            byte[] buffer = new byte[Defaults.dataChunkSize];
            int bytesRead;
            while (sent && (bytesRead = in.read(buffer)) != -1) {
                sent = sessionThread.sendViaDataSocket(buffer, bytesRead);
            }
        } catch (IOException e) {
            myLog.l(Log.INFO, "RETR read error: " + e);
            sent = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d(TAG, "close: " + e);
                }
            }
        }
        sessionThread.closeDataSocket();
        sessionThread.writeString(sent ? "226 Transmission finished\r\n" : "426 Data socket error\r\n");
    }
}
