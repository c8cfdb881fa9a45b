/*
 * Fills the views of one list row from a FileInfo: name, child count text for directories, date,
 * size, owning app name, icon, and favorite and video markers. Rows whose path is a storage mount
 * point lose their count, date and size. If they are directories, they also get a storage icon,
 * and the three indexed mounts get a storage name. Such rows set the static isRootView flag, which
 * is reset on every call, so it describes only the row bound most recently.
 */
package com.obtatec.filemanager;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.LogUtil;

public class FileListItem {
    private static final String TAG = "FileManager_FileListItem";
    /**
     * Shared by all rows; it reflects only the last row passed to setupFileListItemInfo.
     */
    public static boolean isRootView = false;

    public static void setupFileListItemInfo(Context context, ViewHolder item,
            FileInfo fileInfo, FileIconHelper fileIcon, FileViewInteractionHub fileViewInteractionHub) {
        LogUtil.d(TAG, "setupFileListItemInfo, fileInfo: " + fileInfo.toString());
        
        item.mFileName.setText(fileInfo.fileName);
        
        // Files get an empty count in both branches; a directory with 0 children shows the "no
        // file" text, and one with 3 shows "3" followed by the count suffix string.
        if (fileInfo.count == 0) {
            Util.setText(item.mFileCount, fileInfo.isDir ? context.getString(R.string.no_file_directory) : "");
        } else {
            Util.setText(item.mFileCount, 
                    fileInfo.isDir ? fileInfo.count + context.getString(R.string.file_directory_count) : "");
        }
        
        Util.setText(item.mModifiedTime, Util.formatDateString(context,
                fileInfo.modifiedDate));
        Util.setText(item.mFileSize, fileInfo.isDir ? "" : Util
                .convertStorage(fileInfo.fileSize));
        // The first app name is shown in parentheses, and only for directories.
        if (fileInfo.isDir && fileInfo.appNames != null && fileInfo.appNames.size() > 0) {
            String appName = "(" + fileInfo.appNames.get(0) + ")";
            Util.setText(item.mFileAppName, appName);
        } else {
            Util.setText(item.mFileAppName, "");
        }

        item.mFileImage.setTag(fileInfo.filePath);

        // Mount paths found by indexes 1, 2 and 3 are compared with the row's path; a null lookup
        // matches nothing.
        String primaryStorage = DefaultStorageManager.getInstance()
                .getStorageMountPath(1);
        String secondStorage = DefaultStorageManager.getInstance()
                .getStorageMountPath(2);
        String usbStorage = DefaultStorageManager.getInstance()
                .getStorageMountPath(3);
        // Visibility is set in both branches because row views are reused, and a recycled row
        // would otherwise keep the state of the row bound before it.
        if ((primaryStorage != null && primaryStorage.equals(fileInfo.filePath))
                || (secondStorage != null && secondStorage.equals(fileInfo.filePath))
                || (usbStorage != null && usbStorage.equals(fileInfo.filePath))
                || DefaultStorageManager.getInstance().isStorage(fileInfo.filePath)) {
            item.mFileCount.setVisibility(View.GONE);
            item.mModifiedTime.setVisibility(View.GONE);
            item.mFileSize.setVisibility(View.GONE);
        } else {
            item.mFileCount.setVisibility(View.VISIBLE);
            item.mModifiedTime.setVisibility(View.VISIBLE);
            item.mFileSize.setVisibility(View.VISIBLE);
        }

        isRootView=false;
        
        if (fileInfo.isDir) {
            item.mFileImageFrame.setVisibility(View.GONE);
            // These three mounts get a fixed storage name that replaces the file name set above;
            // other storage paths keep their own name and use the SD card icon.
            if (primaryStorage != null && primaryStorage.equals(fileInfo.filePath)) {
                String storage = context.getResources().getString(R.string.storage_internal);
                Util.setText(item.mFileName, storage);
                item.mFileImage.setImageResource(R.drawable.storage_internal);
                isRootView = true;
            } else if (secondStorage != null && secondStorage.equals(fileInfo.filePath)) {
                String storage = context.getResources().getString(R.string.storage_external);
                Util.setText(item.mFileName, storage);
                item.mFileImage.setImageResource(R.drawable.storage_sd_card);
                isRootView = true;
            } else if (usbStorage != null && usbStorage.equals(fileInfo.filePath)) {
                String storage = context.getResources().getString(R.string.storage_otg);
                Util.setText(item.mFileName, storage);
                item.mFileImage.setImageResource(R.drawable.storage_otg);
                isRootView = true;
            } else if (DefaultStorageManager.getInstance().isStorage(fileInfo.filePath)) {
                int drawableId = R.drawable.storage_sd_card;
                item.mFileImage.setImageResource(drawableId);
                isRootView = true;
            } else {
                item.mFileImage.setImageResource(R.drawable.folder_light);
            }
            
        } else {
            // Non-directories get their icon and frame from FileIconHelper; directories hide the
            // frame instead.
            fileIcon.setIcon(fileInfo, item.mFileImage, item.mFileImageFrame, context);
            Log.e("devtrace", "7");
        }
        updateFavoriteInfo(item, fileInfo);
        updateFileImageCover(item, fileInfo);
    }
    
    private static void updateFavoriteInfo(ViewHolder item, FileInfo fileInfo) {
        // Both branches set visibility so a reused row never shows a stale favorite mark.
        if (fileInfo.isFavorite()) {
            item.mFavoriteImage.setVisibility(View.VISIBLE);
        } else {
            item.mFavoriteImage.setVisibility(View.GONE);
        }
    }
    
    private static void updateFileImageCover(ViewHolder item, FileInfo fileInfo) {
        // The cover overlay is shown only when the path is recognized as a video.
        if (Util.isVideo(fileInfo.filePath)) {
            item.mFileImageCover.setVisibility(View.VISIBLE);
        } else {
            item.mFileImageCover.setVisibility(View.GONE);
        }
    }
}
