/*
 * Data holder for one file or directory entry, filled from the file system by newInstance or
 * rebuilt from a Parcel. equals and hashCode use only filePath, so two instances for the same path
 * match in sets and maps whatever their other fields hold. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order and types; adding a field means
 * changing both. The other public fields are plain values set by callers.
 */
package com.obtatec.filemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.List;

public class FileInfo implements Parcelable {
    /**
     * Used in place of a modified time of 0, which File.lastModified returns when the file does
     * not exist or cannot be read.
     */
    private static final long DEFAULT_MODIFIED_DATE = 1325347217000l;

    public String fileName;
    public String filePath;
    /**
     * Set only for regular files; it stays 0 for directories.
     */
    public long fileSize;
    public boolean isDir;
    /**
     * For directories, the number of visible entries counted by newInstance; 0 for files.
     */
    public int count;

    public long modifiedDate;
    public boolean selected;
    public boolean canRead;
    public boolean canWrite;
    public boolean isHidden;
    public long dbId;
    public String appName;
    public List<String> appNames;

    private boolean isFavorite = false;

    public FileInfo() {
    }

    /**
     * Builds an entry from a path. For a directory, it counts the children, skipping hidden ones
     * unless showing hidden files is on and skipping any that Util.isNormalFile rejects. If
     * listFiles returns null, as for an unreadable directory, count stays 0. A missing path gives
     * length 0 and the default modified date.
     */
    public static FileInfo newInstance(String filePath) {
        FileInfo f = new FileInfo();
        File file = new File(filePath);
        f.canRead = file.canRead();
        f.canWrite = file.canWrite();
        f.isHidden = file.isHidden();
        f.fileName = file.getName();
        f.modifiedDate = file.lastModified();

        boolean isDir = file.isDirectory();
        f.isDir = isDir;
        f.filePath = filePath;

        if (isDir) {
            int count = 0;
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // For example, a directory holding two visible files and one hidden file, with
                    // hidden files not shown, counts 2 if both visible files pass isNormalFile.
                    if (child.isHidden()
                            && !Settings.instance().getShowDotAndHiddenFiles()) {
                        continue;
                    }
                    if (!Util.isNormalFile(child.getAbsolutePath())) {
                        continue;
                    }
                    count++;
                }
            }
            f.count = count;
        } else {
            f.fileSize = file.length();
        }
        if (f.modifiedDate == 0) {
            f.modifiedDate = DEFAULT_MODIFIED_DATE;
        }
        return f;
    }

    /**
     * Equality uses the path alone. A null filePath on this instance makes equals and hashCode
     * throw NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FileInfo fileInfo = (FileInfo) o;
        return this.filePath.equals(fileInfo.filePath);
    }

    @Override
    public int hashCode() {
        return filePath.hashCode();
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public String toString() {
        return "fileName: " + fileName + ", filePath: " + filePath + ", fileSize: " + fileSize
                + ", IsDir: " + isDir + ", Count: " + count + ", ModifiedDate: " + modifiedDate
                + ", Selected: " + selected + ", canRead: " + canRead
                + ", canWrite: " + canWrite + ", isHidden: " + isHidden
                + ", dbId: " + dbId + ", appName: " + appName
                + ", isFavorite: " + isFavorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte, 1 or 0. The order here is the order the Parcel
     * constructor reads back in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
        dest.writeLong(this.fileSize);
        dest.writeByte(this.isDir ? (byte) 1 : (byte) 0);
        dest.writeInt(this.count);
        dest.writeLong(this.modifiedDate);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canRead ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canWrite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHidden ? (byte) 1 : (byte) 0);
        dest.writeLong(this.dbId);
        dest.writeString(this.appName);
        dest.writeStringList(this.appNames);
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; any mismatch shifts every
     * later value.
     */
    protected FileInfo(Parcel in) {
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.fileSize = in.readLong();
        this.isDir = in.readByte() != 0;
        this.count = in.readInt();
        this.modifiedDate = in.readLong();
        this.selected = in.readByte() != 0;
        this.canRead = in.readByte() != 0;
        this.canWrite = in.readByte() != 0;
        this.isHidden = in.readByte() != 0;
        this.dbId = in.readLong();
        this.appName = in.readString();
        this.appNames = in.createStringArrayList();
        this.isFavorite = in.readByte() != 0;
    }

    /**
     * The Parcelable framework uses this to rebuild FileInfo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel source) {
            return new FileInfo(source);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
