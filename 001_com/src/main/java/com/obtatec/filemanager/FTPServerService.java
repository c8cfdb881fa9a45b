package com.obtatec.filemanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import org.torvirex.Defaults;
import org.torvirex.Globals;
import org.torvirex.MyLog;
import org.torvirex.NormalDataSocketFactory;
import org.torvirex.SessionThread;
import org.torvirex.UiUpdater;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * The FTP server: listens on Defaults.portNumber while it runs and serves each client in a
 * SessionThread, rooted at Globals.getChrootDir().
 */
public class FTPServerService extends Service implements Runnable {
    private static final String TAG = "FileManager_FTPServerService";

    protected static MyLog staticLog = new MyLog("FTPServerService");
    protected static Thread serverThread = null;
    protected static volatile ServerSocket listenSocket;
    protected static volatile int port = Defaults.portNumber;
    protected volatile boolean shouldExit = false;
    private final List<SessionThread> sessionThreads = new ArrayList<SessionThread>();

    @Override
    public void onCreate() {
        Globals.setContext(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand.");
        if (serverThread == null) {
            shouldExit = false;
            serverThread = new Thread(this, "FTPServerService");
            serverThread.start();
        }
        return START_STICKY;
    }

    @Override
    public void run() {
        ServerSocket socket;
        try {
            socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new java.net.InetSocketAddress(Defaults.portNumber));
            port = socket.getLocalPort();
            listenSocket = socket;
        } catch (IOException e) {
            Log.e(TAG, "Couldn't open the listening port: " + e);
            Globals.setLastError(e.toString());
            serverThread = null;
            UiUpdater.updateClients();
            return;
        }
        UiUpdater.updateClients();
        while (!shouldExit) {
            try {
                Socket clientSocket = socket.accept();
                SessionThread session = new SessionThread(clientSocket,
                        new NormalDataSocketFactory(clientSocket.getLocalAddress()));
                synchronized (sessionThreads) {
                    sessionThreads.add(session);
                }
                session.start();
            } catch (IOException e) {
                if (!shouldExit) {
                    Log.e(TAG, "accept: " + e);
                }
                break;
            }
        }
        // onDestroy may have run while the port was being bound: the socket is closed here too.
        try {
            socket.close();
        } catch (IOException e) {
            Log.d(TAG, "close: " + e);
        }
        closeSessions();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        shouldExit = true;
        ServerSocket socket = listenSocket;
        listenSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.d(TAG, "close: " + e);
            }
        }
        Thread thread = serverThread;
        serverThread = null;
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        closeSessions();
        UiUpdater.updateClients();
    }

    private void closeSessions() {
        synchronized (sessionThreads) {
            for (SessionThread session : sessionThreads) {
                session.closeSocket();
            }
            sessionThreads.clear();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isRunning() {
        return serverThread != null && listenSocket != null;
    }

    public static int getPort() {
        return port;
    }

    public static boolean isWifiEnabled() {
        Context context = Globals.getContext();
        if (context == null) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    /** The device's address on the wifi network, or null without one. */
    public static InetAddress getWifiIp() {
        Context context = Globals.getContext();
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getIpAddress() == 0) {
            return null;
        }
        int ip = info.getIpAddress();
        byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            staticLog.l(Log.ERROR, "getWifiIp: " + e);
            return null;
        }
    }
}
