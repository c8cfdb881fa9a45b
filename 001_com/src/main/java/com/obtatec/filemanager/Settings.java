package com.obtatec.filemanager;

/**
 * The file manager's view settings, shared by all screens: whether files whose name starts with a
 * dot or that are hidden are listed. FileViewInteractionHub sets it from the preference.
 */
public class Settings {
    private static final Settings sInstance = new Settings();

    private boolean mShowDotAndHiddenFiles;

    private Settings() {
    }

    public static Settings instance() {
        return sInstance;
    }

    public boolean getShowDotAndHiddenFiles() {
        return mShowDotAndHiddenFiles;
    }

    public void setShowDotAndHiddenFiles(boolean show) {
        mShowDotAndHiddenFiles = show;
    }
}
