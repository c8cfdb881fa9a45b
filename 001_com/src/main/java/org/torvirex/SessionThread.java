package org.torvirex;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

// One client's control connection: reads its commands a line at a time and runs them
public class SessionThread extends Thread {
    private static final String TAG = "FileManager_SessionThread";

    protected MyLog myLog = new MyLog(getClass().getName());
    protected Socket cmdSocket;
    protected boolean authenticated = false;
    protected boolean binaryMode = false;
    protected File workingDir = Globals.getChrootDir();
    protected DataSocketFactory dataSocketFactory;
    protected Socket dataSocket;
    protected OutputStream dataOutputStream;
    private boolean shouldExit = false;

    public SessionThread(Socket socket, DataSocketFactory dataSocketFactory) {
        this.cmdSocket = socket;
        this.dataSocketFactory = dataSocketFactory;
    }

    @Override
    public void run() {
        myLog.l(Log.INFO, "SessionThread started");
        writeString("220 FTP server ready\r\n");
        try {
            cmdSocket.setSoTimeout(Defaults.socketTimeout);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(cmdSocket.getInputStream(), "UTF-8"), 8192);
            String line;
            while (!shouldExit && (line = in.readLine()) != null) {
                myLog.l(Log.DEBUG, "Received line from client: " + line);
                FtpCmd.dispatchCommand(this, line);
            }
        } catch (IOException e) {
            myLog.l(Log.INFO, "Connection was dropped: " + e);
        }
        closeSocket();
    }

    public void writeBytes(byte[] bytes) {
        try {
            OutputStream out = cmdSocket.getOutputStream();
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            myLog.l(Log.INFO, "Exception writing socket: " + e);
            closeSocket();
        }
    }

    public void writeString(String str) {
        try {
            writeBytes(str.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "writeString: " + e);
        }
    }

    public void closeSocket() {
        shouldExit = true;
        closeDataSocket();
        try {
            cmdSocket.close();
        } catch (IOException e) {
            Log.d(TAG, "closeSocket: " + e);
        }
    }

    public void authAttempt(boolean authenticated) {
        this.authenticated = authenticated;
        myLog.l(Log.INFO, authenticated ? "Authentication complete" : "Authentication failed");
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean isBinaryMode() {
        return binaryMode;
    }

    public void setBinaryMode(boolean binaryMode) {
        this.binaryMode = binaryMode;
    }

    public File getWorkingDir() {
        return workingDir;
    }

    public void setWorkingDir(File workingDir) {
        this.workingDir = workingDir;
    }

    /** Opens a passive data port; returns its number, or 0 when none could be opened. */
    public int onPasv() {
        return dataSocketFactory.onPasv();
    }

    public InetAddress getDataSocketPasvIp() {
        InetAddress ip = dataSocketFactory.getPasvIp();
        return ip != null ? ip : cmdSocket.getLocalAddress();
    }

    /** Connects the data socket set up by PASV; false when there is none. */
    public boolean startUsingDataSocket() {
        dataSocket = dataSocketFactory.onTransfer();
        if (dataSocket == null) {
            return false;
        }
        try {
            dataOutputStream = dataSocket.getOutputStream();
            return true;
        } catch (IOException e) {
            myLog.l(Log.INFO, "IOException getting OutputStream for data socket");
            closeDataSocket();
            return false;
        }
    }

    public boolean sendViaDataSocket(byte[] bytes, int len) {
        if (dataOutputStream == null) {
            return false;
        }
        try {
            dataOutputStream.write(bytes, 0, len);
        } catch (IOException e) {
            myLog.l(Log.INFO, "Couldn't write output stream for data socket: " + e);
            return false;
        }
        dataSocketFactory.reportTraffic(len);
        return true;
    }

    public void closeDataSocket() {
        try {
            if (dataOutputStream != null) {
                dataOutputStream.close();
            }
            if (dataSocket != null) {
                dataSocket.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "closeDataSocket: " + e);
        }
        dataOutputStream = null;
        dataSocket = null;
    }
}
