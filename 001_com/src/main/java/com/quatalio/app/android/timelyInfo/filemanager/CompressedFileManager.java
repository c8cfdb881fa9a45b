/*
 * Holds in one eager, process-wide instance the state of the current compress or extract
 * operation. It records whether each mode is active, the selected files, the archive name and
 * output path, and whether the result should be located after the task ends. Callers reach it
 * through getInstance and share it through the plain getters and setters. CompressedFileTask
 * writes the locate flag when it finishes or is cancelled.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import java.util.List;

public class CompressedFileManager {
    /**
     * Task-type values that CompressedFileTask compares with its mTaskType to choose between
     * compressing and extracting.
     */
    public static final int COMPRESS = 0;
    public static final int EXTRACT = 1;
    /**
     * Created when the class loads. The private constructor leaves this as the only instance.
     */
    private static CompressedFileManager sInstance = new CompressedFileManager();
    private boolean mIsCompressFileState = false;
    private boolean mIsExtractFileState = false;
    /**
     * Set to true after a successful compress or extract and to false after a cancel, both through
     * CompressedFileTask.updateUI.
     */
    private boolean mIsCompressNeedLocation = false;
    private String mCompressFileName;
    private List<FileInfo> mCompressFileList;
    private String mCompressedFilePath;

    private CompressedFileManager () {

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

    /**
     * True while either mode is active. The two flags are set separately, so both may be true at
     * once.
     */
    public boolean isCompressOrExtractState() {
        return mIsCompressFileState || mIsExtractFileState;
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
