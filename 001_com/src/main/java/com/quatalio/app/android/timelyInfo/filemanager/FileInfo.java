/*
 * Holds one file or directory entry, either read from disk by newInstance or rebuilt from a
 * Parcel. Two instances are equal exactly when their filePath strings are equal, and hashCode
 * follows the same rule. writeToParcel and the Parcel constructor read and write the same fields
 * in the same order, so the two must be changed together.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.List;

/*
 * File info
 */
public class FileInfo implements Parcelable {
    /**
     * Seconds times 1000L gives milliseconds; the long operand keeps the product from overflowing
     * int. It replaces a modified time of 0, which File.lastModified returns for a missing file or
     * an I/O error.
     */
    private static final long DEFAULT_MODIFIED_DATE = 1325347217 * 1000L;

    public String fileName;

    public String filePath;

    /**
     * Set only for regular files by newInstance; directories keep 0.
     */
    public long fileSize;

    public boolean isDir;

    /**
     * For directories, the number of children that pass the hidden and Util.isNormalFile checks;
     * for files it stays 0.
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
     * Reads every attribute from a java.io.File at call time, so a missing path still produces an
     * instance, with false flags and the fallback date. A directory that cannot be listed gets a
     * count of 0; otherwise hidden children count only when Settings allows hidden files, and
     * every counted child must also pass Util.isNormalFile.
     */
    public static FileInfo newInstance(String filePath) {
        FileInfo fi = new FileInfo();
        File file = new File(filePath);
        fi.canRead = file.canRead();
        fi.canWrite = file.canWrite();
        fi.isHidden = file.isHidden();
        fi.fileName = file.getName();
        fi.modifiedDate = file.lastModified();
        fi.isDir = file.isDirectory();
        fi.filePath = filePath;
        if (fi.isDir) {
            File[] files = file.listFiles();
            int count = 0;
            if (files != null) {
                for (File child : files) {
                    if (!child.isHidden() || Settings.instance().getShowDotAndHiddenFiles()) {
                        if (Util.isNormalFile(child.getAbsolutePath())) {
                            count++;
                        }
                    }
                }
            }
            fi.count = count;
        } else {
            fi.fileSize = file.length();
        }
        if (fi.modifiedDate == 0L) {
            fi.modifiedDate = DEFAULT_MODIFIED_DATE;
        }
        return fi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }

        FileInfo fi = (FileInfo) o;
        if (filePath.equals(fi.filePath)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return filePath.hashCode();
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean fav) {
        isFavorite = fav;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("fileName: ").append(fileName);
        sb.append(", filePath: ").append(filePath);
        sb.append(", fileSize: ").append(fileSize);
        sb.append(", IsDir: ").append(isDir);
        sb.append(", Count: ").append(count);
        sb.append(", ModifiedDate: ").append(modifiedDate);
        sb.append(", Selected: ").append(selected);
        sb.append(", canRead: ").append(canRead);
        sb.append(", canWrite: ").append(canWrite);
        sb.append(", isHidden: ").append(isHidden);
        sb.append(", dbId: ").append(dbId);
        sb.append(", appName: ").append(appName);
        sb.append(", isFavorite: ").append(isFavorite);

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeLong(fileSize);
        dest.writeByte((byte) (isDir ? 1 : 0));
        dest.writeInt(count);
        dest.writeLong(modifiedDate);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (canRead ? 1 : 0));
        dest.writeByte((byte) (canWrite ? 1 : 0));
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeLong(dbId);
        dest.writeString(appName);
        dest.writeStringList(appNames);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
    }

    /**
     * Parcelable requires this static CREATOR so the framework can rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, turning each boolean byte back
     * into a flag by comparing it with 0.
     */
    protected FileInfo(Parcel in) {
        isFavorite = false;
        fileName = in.readString();
        filePath = in.readString();
        fileSize = in.readLong();
        isDir = in.readByte() != 0;
        count = in.readInt();
        modifiedDate = in.readLong();
        selected = in.readByte() != 0;
        canRead = in.readByte() != 0;
        canWrite = in.readByte() != 0;
        isHidden = in.readByte() != 0;
        dbId = in.readLong();
        appName = in.readString();
        appNames = in.createStringArrayList();
        isFavorite = in.readByte() != 0;
    }
}
