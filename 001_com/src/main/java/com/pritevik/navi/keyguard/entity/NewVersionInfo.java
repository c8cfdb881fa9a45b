/*
 * Serializable holder for an available app version: version name and code, download size, release
 * note, local storage directory and a notification flag. An instance is either built empty and
 * filled through setters, or built by fromVersionInfo. That method copies the version fields from
 * an upgrade SDK IVersionInfo and takes the directory and flag from its caller.
 */
package com.pritevik.navi.keyguard.entity;

import com.evbeto.appupgrade.sdk.IVersionInfo;

import java.io.Serializable;

/**
 * 新版本信息bean类
 *
 */
public class NewVersionInfo implements Serializable {

	/**
	 * 新版本号
	 */
	private String newVersionNumber;
	/**
	 * 下载文件大小
	 */
	private long fileSize;
	/**
	 * 发布说明
	 */
	private String releaseNote;
	/**
	 * 新版本下载后本地存储路径
	 */
	private String localDirectory;
	/**
	 * 当前版本是否需要通知更新
	 */
	private int notificationNeedShow;
	
	/**
	 * 内部版本号
	 */
	private int newVersionCode;
	
	public void setNewVersionCode(int newVersionCode) {
		this.newVersionCode = newVersionCode;
	}
	
	public void setNewVersionNumber(String newVersionNumber) {
        this.newVersionNumber = newVersionNumber;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }
    
    public String getNewVersionNumber() {
        return newVersionNumber;
    }

    /**
     * Kept as an int rather than a boolean; this class assigns no meaning to particular values.
     */
    public int getNotificationNeedShow() {
        return notificationNeedShow;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    /**
     * Leaves strings null and numbers 0 until the setters fill them.
     */
    public NewVersionInfo() {
		super();
	}

	@Override
	public String toString() {
		return "NewVersionInfo [newVersionNumber=" + newVersionNumber
				+ ", fileSize=" + fileSize + ", releaseNote=" + releaseNote
				+ ", localDirectory=" + localDirectory
				+ ", notificationNeedShow=" + notificationNeedShow
				+ ", newVersionCode=" + newVersionCode + "]";
	}

	/**
	 * Assigns all six fields, so the object is complete without any setter call.
	 */
	public NewVersionInfo(String newVersionNumber, long fileSize, String releaseNote, String localDirectory, int notificationNeedShow, int newVersionCode) {
		super();
		this.newVersionNumber = newVersionNumber;
		this.fileSize = fileSize;
		this.releaseNote = releaseNote;
		this.localDirectory = localDirectory;
		this.notificationNeedShow = notificationNeedShow;
		this.newVersionCode = newVersionCode;
	}

    /**
     * Every version field is read through versionInfo.getNewVersion(), so both objects must be
     * non-null; localDirectory and notificationNeedShow never come from the SDK object.
     */
    public static NewVersionInfo fromVersionInfo(IVersionInfo versionInfo, String localDirectory, final int notificationNeedShow) {
        return new NewVersionInfo(versionInfo.getNewVersion().getNewVersionNum(),
                versionInfo.getNewVersion().getDownloadFileSize(),
                versionInfo.getNewVersion().getReleaseNote(),
                localDirectory,
                notificationNeedShow,
                versionInfo.getNewVersion().getNewVersionCode());
    }

	public String getLocalDirectory() {
		return localDirectory;
	}

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public void setNotificationNeedShow(int notificationNeedShow) {
        this.notificationNeedShow = notificationNeedShow;
    }

    public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }
	
}
