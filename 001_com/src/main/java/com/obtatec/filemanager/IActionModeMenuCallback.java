package com.obtatec.filemanager;

import com.obtatec.filemanager.domain.CategoryItem;

import java.util.List;

/**
 * The action-mode menu of the category and media lists: what each item does with the checked
 * files. ActionModeMenuCallbackImpl carries them out.
 */
public interface IActionModeMenuCallback {

    void setActivityisFront(boolean activityisFront);

    void deleteFiles(List<FileInfo> fileInfoList);

    void moveFiles(List<FileInfo> fileInfoList);

    void copyFiles(List<FileInfo> fileInfoList);

    void shareFiles(List<FileInfo> fileInfoList);

    void showFileDetail(List<FileInfo> fileInfoList);

    void setPictureAs(List<FileInfo> fileInfoList);

    void setMessageRingTone(List<FileInfo> fileInfoList);

    void setIncomingCallRingTone(List<FileInfo> fileInfoList);

    void encryptFiles(List<FileInfo> fileInfoList);

    void deleteCategory(List<CategoryItem> cis);

    void renameFile(List<FileInfo> fileInfoList);

    void favoriteFiles(List<FileInfo> fileInfoList);

    void compressFiles(List<FileInfo> selectedFiles);
}
