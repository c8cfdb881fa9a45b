/*
 * Mutable holder of one ring's metadata; mSavePath starts empty and mDownloadState at 0.
 */
package com.obtatec.filemanager.musiclibrary;

public class RingInfo {
	public String mName;
	public String mId;
	public String mUrl;
	public String mDuaration;
	public String mSinger;
	public String mSize;
	public String mLanguage;
	public String mSavePath = "";
	public int mDownloadState = 0;
}
