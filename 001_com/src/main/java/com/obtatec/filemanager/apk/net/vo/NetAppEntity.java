/*
 * Describes one downloadable app as Gson fills it from the JSON keys in the @SerializedName
 * annotations, plus an int array that has no JSON key. It is Serializable with a fixed
 * serialVersionUID, so the stream ID does not shift when the class is recompiled.
 */
package com.obtatec.filemanager.apk.net.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class NetAppEntity implements Serializable {

    private static final long serialVersionUID = 4736661175599901686L;
    @SerializedName("NAME")
    private String name;
    @SerializedName("ID")
    private String id;
    @SerializedName("ICON_URL")
    private String iconUrl;
    @SerializedName("PACKAGE_NAME")
    private String packageName;
    @SerializedName("APK_URL")
    private String apkUrl;
    /**
     * getDownloadAndSize hands this to Formatter.formatFileSize, so it is read as a byte count.
     */
    @SerializedName("SIZE")
    private long size;
    @SerializedName("DEVELOPER")
    private String developer;
    /**
     * getDownloadAndSize shows this divided by 10000.
     */
    @SerializedName("DOWNLOAD_COUNT")
    private long downloadCount;
    /**
     * Kept as text; getDownloadFileName puts it into the saved file name after the package name.
     */
    @SerializedName("VERSION_CODE")
    private String versionCode;
    @SerializedName("VERSION_NAME")
    private String versionName;
    @SerializedName("IS_OFFICIAL")
    private String isOfficial;
    @SerializedName("INTRO")
    private String intro;
    @SerializedName("PCATID")
    private String pcatid;
    @SerializedName("FILE1024_MD5")
    private String fileMd5;
    @SerializedName("MD5")
    private String md5;
    @SerializedName("DESCRIBE")
    private String describe;
    @SerializedName("FEE")
    private String fee;
    @SerializedName("PIC")
    private ArrayList<AppPicEntity> pics;
    
    /**
     * Every new instance starts with three ints -1, -1, 0. The field is not transient, so Java
     * serialization carries its current values, and setBytesAndStatus swaps in the caller's whole
     * array.
     */
    private int[] bytesAndStatus = new int[]{ -1, -1, 0 };

    @Override
    public boolean equals(Object o) {
        // Two entities are equal when both id and packageName match. All other fields,
        // bytesAndStatus included, are ignored, so two entries for one app with different sizes or
        // URLs count as the same.
        NetAppEntity thatEntity = (NetAppEntity) o;
        return id.equals(thatEntity.id)
                && packageName.equals(thatEntity.packageName);
    }

    public String getApkUrl() {
        return apkUrl;
    }

    /**
     * Returns the live array, so writes by a caller change this entity's values.
     */
    public int[] getBytesAndStatus() {
        return bytesAndStatus;
    }

    public String getDescribe() {
        return describe;
    }

    public String getDeveloper() {
        return developer;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public String getFee() {
        return fee;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getIsOfficial() {
        return isOfficial;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPcatid() {
        return pcatid;
    }

    public ArrayList<AppPicEntity> getPics() {
        return pics;
    }

    public long getSize() {
        return size;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public int hashCode() {
        // Hashes the joined text of id and packageName, which keeps it consistent with equals. A
        // null field becomes the text "null" here instead of throwing. For example, id "12" with
        // package "3a" hashes the same as id "1" with "23a", which costs only a collision.
        return (id + packageName).hashCode();
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setBytesAndStatus(int[] bytesAndStatus) {
        this.bytesAndStatus = bytesAndStatus;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsOfficial(String isOfficial) {
        this.isOfficial = isOfficial;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPcatid(String pcatid) {
        this.pcatid = pcatid;
    }

    public void setPics(ArrayList<AppPicEntity> pics) {
        this.pics = pics;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Lists every JSON field but leaves out bytesAndStatus.
        return "NetAppEntity [id=" + id + ", name=" + name + ", packageName="
                + packageName + ", iconUrl=" + iconUrl + ", apkUrl=" + apkUrl
                + ", size=" + size + ", developer=" + developer
                + ", downloadCount=" + downloadCount + ", versionCode="
                + versionCode + ", versionName=" + versionName
                + ", isOfficial=" + isOfficial + ", intro=" + intro
                + ", pcatid=" + pcatid + ", fileMd5=" + fileMd5 + ", md5="
                + md5 + ", describe=" + describe + ", fee=" + fee + ", pics="
                + pics + "]";
    }

   }
