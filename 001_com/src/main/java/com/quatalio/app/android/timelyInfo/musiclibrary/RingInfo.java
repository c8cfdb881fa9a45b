/*
 * Plain mutable record for one ring; mSavePath starts empty and mDownloadState starts at 0.
 */
package com.quatalio.app.android.timelyInfo.musiclibrary;

public class RingInfo {
    public String mId;
    public String mName;
    public String mUrl;
    public String mSize;
    public String mSinger;
    public String mDuaration;
    public String mLanguage;
    public String mSavePath = "";
    public int mDownloadState = 0;
}
