package com.obtatec.filemanager.storage;

/**
 * One storage volume as DefaultStorageManager keeps it: its type (TYPE_INTERNAL, TYPE_SDCARD,
 * TYPE_USB), description, mount path and mount state (STATE_*).
 */
public class StorageItem {
    private int mType;
    private String mDescription;
    private String mPath;
    private int mState;

    public StorageItem(int type, String description, String path, int state) {
        update(type, description, path, state);
    }

    public void update(int type, String description, String path, int state) {
        mType = type;
        mDescription = description;
        mPath = path;
        mState = state;
    }

    public String getPath() {
        return mPath;
    }

    public int getState() {
        return mState;
    }

    @Override
    public String toString() {
        return "StorageItem{type=" + mType + ", description=" + mDescription + ", path=" + mPath
                + ", state=" + mState + "}";
    }
}
