package org.torvirex;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

// Tells the registered screens (message 0) that the server state changed
public class UiUpdater {
    protected static MyLog myLog = new MyLog("UiUpdater");
    protected static final List<Handler> clients = new ArrayList<Handler>();

    public static void registerClient(Handler client) {
        synchronized (clients) {
            if (!clients.contains(client)) {
                clients.add(client);
            }
        }
    }

    public static void unregisterClient(Handler client) {
        synchronized (clients) {
            clients.remove(client);
        }
    }

    public static void updateClients() {
        myLog.l(android.util.Log.DEBUG, "UI update");
        synchronized (clients) {
            for (Handler client : clients) {
                client.sendEmptyMessage(0);
            }
        }
    }
}
