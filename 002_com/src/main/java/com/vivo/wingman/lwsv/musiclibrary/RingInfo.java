/*
 * A plain mutable record of one ring's metadata, download path and download state, filled and read
 * through its public fields.
 */
package com.vivo.wingman.lwsv.musiclibrary;

public class RingInfo {
    public String mName;
    public String mId;
    public String mDuaration;
    public String mSize;
    public String mSinger;
    public String mUrl;
    public String mSavePath = "";
    public String mLanguage;

    public int mDownloadState = 0;
}
