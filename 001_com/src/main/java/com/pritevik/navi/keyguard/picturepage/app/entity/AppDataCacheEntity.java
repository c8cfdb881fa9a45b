/*
 * Holds the data for one downloadable app entry: package name, version, download and thumbnail
 * URLs, local file path, icon, display name, MD5 and status flags. Every method is a plain getter
 * or setter, so no value is checked or derived here and callers keep the fields consistent with
 * each other.
 */
package com.pritevik.navi.keyguard.picturepage.app.entity;

import android.graphics.Bitmap;

public class AppDataCacheEntity{
	/**
	 * Lifecycle tag for the entry; a new entity starts as INVALID until setState changes it.
	 */
	public static enum AppState {
		INVALID, UNCHECKED,CHECKED,DOWNLOAD
	}
	private String packageName; //应用包名
	
	private String versionName; //版本
	
	private String downloadUrl; //下载地址
	
	private String filePath;
	
	private String thumbnailUrl; //缩略图地址
	
	private AppState state = AppState.INVALID; //应用状态
	
	/**
	 * Held by reference only; this class never recycles the bitmap.
	 */
	private Bitmap icon;

	private String appName;

	private String appMd5;

	/** Whether the downloaded file is checked against appMd5. */
	private boolean needCheckAppMD5;
		
	/**
	 * Stored independently of state: setState(CHECKED) does not set this flag, and setChecked does
	 * not change state.
	 */
	private boolean checked;
	
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	public String getVersionName() {
		return versionName;
	}
	
	public void setDownloadUrl(String apkDownloadUrl) {
		this.downloadUrl = apkDownloadUrl;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	
	public String getPackageName() {
		return packageName;
	}
	
	
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setState(AppState state) {
		this.state = state;
	}
	
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	public AppState getState() {
		return state;
	}
	
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public Bitmap getIcon() {
		return icon;
	}
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setChecked(boolean b) {
		checked = b;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppMd5() {
		return appMd5;
	}

	public void setAppMd5(String appMd5) {
		this.appMd5 = appMd5;
	}

	public boolean isNeedCheckAppMD5() {
		return needCheckAppMD5;
	}

	public void setNeedCheckAppMD5(boolean needCheckAppMD5) {
		this.needCheckAppMD5 = needCheckAppMD5;
	}
}
