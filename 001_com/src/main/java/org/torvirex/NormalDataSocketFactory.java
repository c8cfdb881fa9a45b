package org.torvirex;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

// Data connections over plain sockets: a passive port the client connects to, or the client's port
public class NormalDataSocketFactory extends DataSocketFactory {
    private ServerSocket server;
    private InetAddress remoteAddr;
    private int remotePort;
    private final InetAddress pasvIp;

    public NormalDataSocketFactory(InetAddress pasvIp) {
        this.pasvIp = pasvIp;
    }

    private void clearState() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                myLog.l(Log.DEBUG, "clearState: " + e);
            }
        }
        server = null;
        remoteAddr = null;
        remotePort = 0;
    }

    @Override
    public boolean onPort(InetAddress dest, int port) {
        clearState();
        remoteAddr = dest;
        remotePort = port;
        return true;
    }

    @Override
    public int onPasv() {
        clearState();
        try {
            server = new ServerSocket(0, 1, pasvIp);
            server.setSoTimeout(Defaults.socketTimeout);
            return server.getLocalPort();
        } catch (IOException e) {
            myLog.l(Log.ERROR, "Data socket creation error: " + e);
            clearState();
            return 0;
        }
    }

    @Override
    public Socket onTransfer() {
        try {
            Socket socket;
            if (server != null) {
                socket = server.accept();
            } else if (remoteAddr != null && remotePort != 0) {
                socket = new Socket();
                socket.connect(new InetSocketAddress(remoteAddr, remotePort), Defaults.socketTimeout);
            } else {
                myLog.l(Log.INFO, "PORT or PASV must come before a transfer");
                return null;
            }
            socket.setSoTimeout(Defaults.socketTimeout);
            return socket;
        } catch (IOException e) {
            myLog.l(Log.INFO, "Data socket error: " + e);
            return null;
        } finally {
            clearState();
        }
    }

    @Override
    public void reportTraffic(long bytes) {
        myLog.l(Log.DEBUG, "Sent " + bytes + " bytes");
    }

    @Override
    public InetAddress getPasvIp() {
        return pasvIp;
    }
}
