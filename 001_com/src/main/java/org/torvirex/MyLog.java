package org.torvirex;

import android.util.Log;

// Log helper of the FTP server: one tag a class, levels as in android.util.Log
public class MyLog {
    protected String tag;

    public MyLog(String tag) {
        this.tag = tag;
    }

    public void l(int level, String str, boolean sysOnly) {
        Log.println(level, tag, str);
    }

    public void l(int level, String str) {
        l(level, str, false);
    }

    public void e(String s) {
        l(Log.ERROR, s);
    }

    public void w(String s) {
        l(Log.WARN, s);
    }

    public void i(String s) {
        l(Log.INFO, s);
    }

    public void d(String s) {
        l(Log.DEBUG, s);
    }
}
