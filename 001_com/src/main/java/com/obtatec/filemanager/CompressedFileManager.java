/*
 * Holds compression and extraction state for the whole process in one eagerly created singleton,
 * reached through getInstance. Two flags mark whether a compress or an extract is running, and
 * isCompressOrExtractState is true when either is set. CompressedFileTask sets the needs-location
 * flag when a task ends: true after a successful task, false after a cancel. The file list, name
 * and path fields are plain storage with no checks, kept here so that separate callers can share
 * them.
 */
package com.obtatec.filemanager;

import java.util.List;

public class CompressedFileManager {

    /**
     * Created when the class loads, so getInstance never returns null and every caller sees the
     * same fields.
     */
    private static CompressedFileManager sInstance = new CompressedFileManager();

    private boolean mIsCompressFileState = false;
    private boolean mIsExtractFileState = false;
    // the list need location after finished compression , true、finished , false、
    // finished not locate at destination file
    private boolean mIsCompressNeedLocation = false;
    private List<FileInfo> mCompressFileList;
    private String mCompressFileName;
    private String mCompressedFilePath;

    /**
     * Task type codes that CompressedFileTask compares against mTaskType to pick extraction or
     * compression.
     */
    public static final int EXTRACT = 1;

    public static final int COMPRESS = 0;

    private CompressedFileManager() {
    }

    public static CompressedFileManager getInstance() {
        return sInstance;
    }

    public List<FileInfo> getmCompressFileList() {
        return mCompressFileList;
    }

    public String getmCompressFileName() {
        return mCompressFileName;
    }

    public String getmCompressedFilePath() {
        return mCompressedFilePath;
    }

    public boolean isCompressFileState() {
        return mIsCompressFileState;
    }

    public boolean isCompressOrExtractState() {
        if (mIsCompressFileState || mIsExtractFileState)
            return true;
        else
            return false;
    }

    public boolean isExtractFileState() {
        return mIsExtractFileState;
    }

    public boolean ismIsCompressNeedLocation() {
        return mIsCompressNeedLocation;
    }

    public void setmCompressFileList(List<FileInfo> mCompressFileList) {
        this.mCompressFileList = mCompressFileList;
    }

    public void setmCompressFileName(String mCompressFileName) {
        this.mCompressFileName = mCompressFileName;
    }

    public void setmCompressedFilePath(String mCompressedFilePath) {
        this.mCompressedFilePath = mCompressedFilePath;
    }

    public void setmIsCompressFileState(boolean mIsCompressFileState) {
        this.mIsCompressFileState = mIsCompressFileState;
    }

    public void setmIsCompressNeedLocation(boolean mIsCompressNeedLocation) {
        this.mIsCompressNeedLocation = mIsCompressNeedLocation;
    }

    public void setmIsExtractFileState(boolean mIsExtractFileState) {
        this.mIsExtractFileState = mIsExtractFileState;
    }

}
