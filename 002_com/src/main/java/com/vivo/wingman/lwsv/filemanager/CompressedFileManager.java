/*
 * Holds compress and extract state for the whole process in one instance created with the class.
 * It keeps the files picked for compression, the archive name, a compressed-file path, flags for
 * whether a compress or extract is under way, and a flag telling whether the list should move to a
 * result. Members are plain getters and setters without locking, and values remain until they are
 * overwritten.
 */
package com.vivo.wingman.lwsv.filemanager;

import java.util.List;

public class CompressedFileManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static CompressedFileManager sInstance = new CompressedFileManager();

    /**
     * Task-type values that CompressedFileTask compares against to choose compress or extract.
     */
    public static final int COMPRESS = 0;
    public static final int EXTRACT = 1;

    private CompressedFileManager() {
    }

    public static CompressedFileManager getInstance() {
        return sInstance;
    }

    private List<FileInfo> mCompressFileList;
    private String mCompressFileName;
    private String mCompressedFilePath;
    private boolean mIsExtractFileState;
    private boolean mIsCompressFileState;

    /**
     * Set to true by CompressedFileTask after a successful compress or extract, and to false after
     * a cancel.
     */
    private boolean mIsCompressNeedLocation;

    public String getmCompressedFilePath() {
        return mCompressedFilePath;
    }

    public void setmCompressedFilePath(String compressFilePath) {
        this.mCompressedFilePath = compressFilePath;
    }

    public List<FileInfo> getmCompressFileList() {
        return mCompressFileList;
    }

    public void setmCompressFileList(List<FileInfo> mCompressFileList) {
        this.mCompressFileList = mCompressFileList;
    }

    public String getmCompressFileName() {
        return mCompressFileName;
    }

    public void setmCompressFileName(String mCompressFileName) {
        this.mCompressFileName = mCompressFileName;
    }

    public boolean isExtractFileState() {
        return mIsExtractFileState;
    }

    public void setmIsExtractFileState(boolean mIsOpenCompressedFile) {
        this.mIsExtractFileState = mIsOpenCompressedFile;
    }

    public boolean isCompressFileState() {
        return mIsCompressFileState;
    }

    public void setmIsCompressFileState(boolean mIsCompressFile) {
        this.mIsCompressFileState = mIsCompressFile;
    }

    public boolean ismIsCompressNeedLocation() {
        return this.mIsCompressNeedLocation;
    }

    public void setmIsCompressNeedLocation(boolean isCompressNeedLocation) {
        this.mIsCompressNeedLocation = isCompressNeedLocation;
    }

    public boolean isCompressOrExtractState() {
        return mIsCompressFileState || mIsExtractFileState;
    }

}
