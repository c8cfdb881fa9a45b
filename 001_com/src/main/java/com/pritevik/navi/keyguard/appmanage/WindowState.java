package com.pritevik.navi.keyguard.appmanage;

/** One window of "dumpsys window windows", as WindowsLogReader parses it. */
public class WindowState {
    public int windowId;
    public String name;
    public int pid;
    public int baseLayer;
    public boolean hasSurface;
    public String packageName;
    public String appOp;
}
