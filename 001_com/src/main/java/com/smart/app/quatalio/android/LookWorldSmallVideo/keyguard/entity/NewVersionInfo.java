/*
 * Serializable holder describing an available app upgrade: version string and code, download size,
 * release note, local directory and a notification flag. fromVersionInfo copies the new-version
 * fields of an IVersionInfo and adds the two values the caller supplies. Getters and setters read
 * and write single fields. getNewVersionCode2 and getReleaseNote2 return newVersionCode and
 * releaseNote.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.entity;

import com.evbeto.appupgrade.sdk.IVersionInfo;

import java.io.Serializable;

public class NewVersionInfo implements Serializable {

    /**
     * 新版本版本号
     */
    private String newVersionNumber;
    /**
     * 新版本更新文件的大小
     */
    private long fileSize;

    /**
     * Release Note,代表该版本的改动
     */
    private String releaseNote;

    /**
     * 新版本的本地apk路径
     */
    private String localDirectory;

    /**
     * 是否需要显示通知栏
     */
    private int notificationNeedShow;

    /**
     * 新版本版本号
     */
    private int newVersionCode;

    /**
     * Leaves every field at its default (null or 0) for the setters to fill.
     */
    public NewVersionInfo() {
    }

    /**
     * Calls getNewVersion() four times, so both versionInfo and its new version must be non-null
     * or this throws NullPointerException.
     */
    public static NewVersionInfo fromVersionInfo(IVersionInfo versionInfo, String localDirectory, int notificationNeedShow) {
        return new NewVersionInfo(
                versionInfo.getNewVersion().getNewVersionNum(), versionInfo.getNewVersion().getDownloadFileSize(),
                versionInfo.getNewVersion().getReleaseNote(), localDirectory, notificationNeedShow, versionInfo.getNewVersion().getNewVersionCode());
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    /**
     * Returns the int version code, as distinct from the version string that getNewVersionNumber
     * returns.
     */
    public int getNewVersionCode2() {
        return newVersionCode;
    }

    public String getNewVersionNumber() {
        return newVersionNumber;
    }

    public int getNotificationNeedShow() {
        return notificationNeedShow;
    }

    /**
     * Returns the releaseNote field.
     */
    public String getReleaseNote2() {
        return releaseNote;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setNewVersionCode(int newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public void setNewVersionNumber(String newVersionNumber) {
        this.newVersionNumber = newVersionNumber;
    }

    public void setNotificationNeedShow(int notificationNeedShow) {
        this.notificationNeedShow = notificationNeedShow;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    @Override
    public String toString() {
        // Lists every field, so unset strings appear as "null".
        return "NewVersionInfo [newVersionNumber=" + newVersionNumber + ", fileSize=" + fileSize + ", releaseNote=" + releaseNote + ", localDirectory=" + localDirectory + ", " +
                "notificationNeedShow=" + notificationNeedShow + ", newVersionCode=" + newVersionCode + "]";
    }

    /**
     * Parameter order is number, size, note, directory, flag, code, matching the order
     * fromVersionInfo passes them.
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
}
