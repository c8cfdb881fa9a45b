/*
 * Fills a row's ViewHolder from a FileInfo: the name, a child count or empty-folder text for
 * directories, the date, the size for files and the first app name for directories. Storage roots,
 * meaning mount paths 1 to 3 or any path isStorage accepts, hide the detail text, get storage
 * names and icons, and set the static isRootView. The icon helper draws file icons, and the
 * favorite badge and video cover are set last.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.util.List;

public class FileListItem {

    /**
     * Shared by all rows. It is reset on every setup call, so it reports only whether the most
     * recently set up row was a storage root.
     */
    public static boolean isRootView = false;
    
    private static final String TAG = "FileManager_FileListItem";
    
    public static void setupFileListItemInfo(Context context, ViewHolder holder, FileInfo fileInfo, FileIconHelper fileIcon,
            FileViewInteractionHub fileViewInteractionHub) {
        LogUtil.d(TAG, "setupFileListItemInfo, fileInfo: " + fileInfo.toString());
        holder.mFileName.setText(fileInfo.fileName);

        // A directory with a count of 0 shows the empty-folder text; for a file the count text is
        // always blank.
        if (fileInfo.count == 0) {
            Util.setText(holder.mFileCount, fileInfo.isDir ? context
                .getString(R.string.no_file_directory) : "");
        } else {
            // The count is joined directly to the localized suffix, for example 12 followed by
            // that string.
            Util.setText(holder.mFileCount, fileInfo.isDir ? (fileInfo.count + context
                .getString(R.string.file_directory_count)) : "");
        }
        Util.setText(holder.mModifiedTime, Util.formatDateString(context, fileInfo.modifiedDate));
        Util.setText(holder.mFileSize, fileInfo.isDir ? "" : Util.convertStorage(fileInfo.fileSize));
        List<String> list = fileInfo.appNames;
        if (fileInfo.isDir && null != list && list.size() > 0) {
            Util.setText(holder.mFileAppName, "(" + fileInfo.appNames.get(0) + ")");
        } else {
            Util.setText(holder.mFileAppName, "");
        }
        holder.mFileImage.setTag(fileInfo.filePath);

        // Mount paths for indexes 1, 2 and 3 are compared below; any of them may be null, which is
        // why each comparison is guarded.
        String path0 = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String path1 = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String path2 = DefaultStorageManager.getInstance().getStorageMountPath(3);
        // if root is shown
        if ((path0 != null && path0.equals(fileInfo.filePath)) || (path1 != null && path1.equals(fileInfo.filePath))
                || ((path2 != null && path2.equals(fileInfo.filePath)) || (DefaultStorageManager.getInstance()
                        .isStorage(fileInfo.filePath)))) {
            holder.mFileCount.setVisibility(View.GONE);
            holder.mModifiedTime.setVisibility(View.GONE);
            holder.mFileSize.setVisibility(View.GONE);
        } else {
            holder.mFileCount.setVisibility(View.VISIBLE);
            holder.mModifiedTime.setVisibility(View.VISIBLE);
            holder.mFileSize.setVisibility(View.VISIBLE);
        }

        // Reset before the branches, so a plain folder or a file leaves the flag false.
        isRootView = false;
        if (fileInfo.isDir) {
            // A directory never shows the image frame, while for files the icon helper is handed
            // the frame and decides.
            holder.mFileImageFrame.setVisibility(View.GONE);
            if (path0 != null && path0.equals(fileInfo.filePath)) {// internal storage
                Util.setText(holder.mFileName, context.getResources()
                        .getString(R.string.storage_internal));
                holder.mFileImage.setImageResource(R.drawable.storage_internal);
                isRootView = true;
            } else if (path1 != null && path1.equals(fileInfo.filePath)) {// sdcard
                Util.setText(holder.mFileName, context.getResources()
                        .getString(R.string.storage_external));
                holder.mFileImage.setImageResource(R.drawable.storage_sd_card);
                isRootView = true;
            } else if (path2 != null && path2.equals(fileInfo.filePath)) {// usb
                Util.setText(holder.mFileName, context.getResources()
                        .getString(R.string.storage_otg));
                holder.mFileImage.setImageResource(R.drawable.storage_otg);
                isRootView = true;
            } else if (DefaultStorageManager.getInstance().isStorage(fileInfo.filePath)) {
                holder.mFileImage.setImageResource(R.drawable.storage_sd_card);
                isRootView = true;
            } else {
            	holder.mFileImage.setImageResource(R.drawable.folder_light);
            }
        } else {
        	fileIcon.setIcon(fileInfo, holder.mFileImage, holder.mFileImageFrame, context);
        	Log.e("changwy", "7");
        }
        updateFavoriteInfo(holder, fileInfo);
        updateFileImageCover(holder, fileInfo);
    }

    private static void updateFavoriteInfo(ViewHolder holder, FileInfo fileInfo) {
        if (fileInfo.isFavorite()) {
            holder.mFavoriteImage.setVisibility(View.VISIBLE);
        } else {
            holder.mFavoriteImage.setVisibility(View.GONE);
        }
    }

    private static void updateFileImageCover(ViewHolder holder, FileInfo fileInfo) {
        boolean isVideo = Util.isVideo(fileInfo.filePath);
        if (isVideo) {
            holder.mFileImageCover.setVisibility(View.VISIBLE);
        } else {
            holder.mFileImageCover.setVisibility(View.GONE);
        }
    }
}
