package org.torvirex;

import android.os.Environment;

// Default settings of the FTP server
public class Defaults {
    // The port the server listens on; ports below 1024 need root on a device
    public static int portNumber = 2121;
    public static int dataChunkSize = 65536;
    public static int inputBufferSize = 256;
    // Timeout of an idle data or control connection, in milliseconds
    public static int socketTimeout = 30000;
    public static String chrootDir = Environment.getExternalStorageDirectory().getPath();

    public static int getPortNumber() {
        return portNumber;
    }
}
