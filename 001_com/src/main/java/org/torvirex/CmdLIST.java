package org.torvirex;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CmdLIST extends FtpCmd implements Runnable {
    final private static String TAG = "FileManager_CmdLIST";
    // Files older than half a year show their year instead of their time, as "ls -l" does
    private static final long HALF_YEAR_MS = 182L * 24 * 60 * 60 * 1000;

    String input;

    public CmdLIST(SessionThread sessionThread, String input) {
        super(sessionThread, CmdLIST.class.toString());
        this.input = input;
    }

    public void run() {
        Log.d(TAG, "run.");
        String param = getParameter(input);
        // Options such as "-a" are ignored
        if (param.startsWith("-")) {
            int space = param.indexOf(' ');
            param = space == -1 ? "" : param.substring(space + 1);
        }
        File fileToList = param.length() == 0 ? sessionThread.getWorkingDir()
                : inputPathToChrootedFile(sessionThread.getWorkingDir(), param);
        if (violatesChroot(fileToList) || !fileToList.exists()) {
            sessionThread.writeString("550 No such file or directory\r\n");
            return;
        }
        StringBuilder listing = new StringBuilder();
        if (fileToList.isDirectory()) {
            File[] entries = fileToList.listFiles();
            if (entries != null) {
                for (File entry : entries) {
                    listing.append(makeLsString(entry));
                }
            }
        } else {
            listing.append(makeLsString(fileToList));
        }
        if (!sessionThread.startUsingDataSocket()) {
            sessionThread.writeString("425 Can't open data connection\r\n");
            return;
        }
        sessionThread.writeString("150 Opening ASCII mode data connection for file list\r\n");
        byte[] bytes = listing.toString().getBytes();
        boolean sent = sessionThread.sendViaDataSocket(bytes, bytes.length);
        sessionThread.closeDataSocket();
        sessionThread.writeString(sent ? "226 Data transmission OK\r\n" : "426 Data transfer failed\r\n");
    }

    /** One line of "ls -l" for the file. */
    protected String makeLsString(File file) {
        StringBuilder response = new StringBuilder();
        response.append(file.isDirectory() ? "drwxr-xr-x 1 owner group" : "-rw-r--r-- 1 owner group");
        String size = String.valueOf(file.isDirectory() ? 0 : file.length());
        for (int i = size.length(); i < 13; i++) {
            response.append(' ');
        }
        response.append(size);
        long modified = file.lastModified();
        SimpleDateFormat format = System.currentTimeMillis() - modified > HALF_YEAR_MS
                ? new SimpleDateFormat(" MMM dd  yyyy ", Locale.US)
                : new SimpleDateFormat(" MMM dd HH:mm ", Locale.US);
        response.append(format.format(new Date(modified)));
        response.append(file.getName()).append("\r\n");
        return response.toString();
    }
}
