/*
 * Binds one FileInfo into the row widgets of a ViewHolder for the file list. setupFileListItemInfo
 * fills the name, count, date, size and owning-app texts. It then compares the path with the
 * storage mount paths from DefaultStorageManager to decide which details to hide and which icon
 * and label to show. Plain files get their icon from FileIconHelper. It ends by toggling the
 * favorite badge and video overlay, and leaves the static isRootView set for the last row bound.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;

public class FileListItem {
    private static final String TAG = "FileManager_FileListItem";
    /**
     * Shared static flag, reset to false at the start of each bind and set true when the bound
     * path is a storage root, so it reflects only the most recently bound row.
     */
    public static boolean isRootView = false;

    public static void setupFileListItemInfo(Context context, ViewHolder holder, 
            FileInfo lFileInfo, FileIconHelper fileIcon,
            FileViewInteractionHub fileViewInteractionHub) {

        LogUtil.d(TAG, "setupFileListItemInfo, fileInfo: " + lFileInfo.toString());

        holder.mFileName.setText(lFileInfo.fileName);
        // A directory with count 0 shows the empty-directory string; otherwise the count is put in
        // front of the count suffix string, so count 5 gives "5" followed by that suffix. Files
        // get an empty count text in both branches.
        if(0 == lFileInfo.count) {
            Util.setText(holder.mFileCount, lFileInfo.isDir ? context.getString(R.string.no_file_directory) : "");
        } else {
            Util.setText(holder.mFileCount, lFileInfo.isDir ? (lFileInfo.count + context.getString(R.string.file_directory_count)) : "");
        }
        Util.setText(holder.mModifiedTime, Util.formatDateString(context, lFileInfo.modifiedDate));
        Util.setText(holder.mFileSize, lFileInfo.isDir ? "" : Util.convertStorage(lFileInfo.fileSize));

        // Only directories show an owning app, and only the first name in appNames, wrapped in
        // parentheses; a list of ["Camera", "Gallery"] shows "(Camera)".
        if (lFileInfo.isDir && lFileInfo.appNames != null && lFileInfo.appNames.size() > 0) {
            Util.setText(holder.mFileAppName, "(" +lFileInfo.appNames.get(0) + ")");
        } else {
            Util.setText(holder.mFileAppName, "");
        }

        holder.mFileImage.setTag(lFileInfo.filePath);

        // Any of these mount paths may be null, hence the null check before each equals below.
        String sInSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String sExSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String sOTGMountPt = DefaultStorageManager.getInstance().getStorageMountPath(3);

        // Storage roots, matched either by an exact mount path or by isStorage, hide count, date
        // and size. Every other row shows them again, which also resets a holder reused from a
        // root row.
        if((null != sInSDMountPt && sInSDMountPt.equals(lFileInfo.filePath))
                || (null != sExSDMountPt && sExSDMountPt.equals(lFileInfo.filePath))
                || (null != sOTGMountPt && sOTGMountPt.equals(lFileInfo.filePath))
                || DefaultStorageManager.getInstance().isStorage(lFileInfo.filePath)
                ) {
            holder.mFileCount.setVisibility(View.GONE);
            holder.mModifiedTime.setVisibility(View.GONE);
            holder.mFileSize.setVisibility(View.GONE);
        } else {
            holder.mFileCount.setVisibility(View.VISIBLE);
            holder.mModifiedTime.setVisibility(View.VISIBLE);
            holder.mFileSize.setVisibility(View.VISIBLE);
        }

        isRootView =false;
        // Directories hide the thumbnail frame and pick an icon. The three mount paths also
        // replace the shown name with a localized storage label, while other isStorage paths keep
        // their own name with the SD card icon. The mount-path checks come first, so a path that
        // is both a mount path and isStorage gets the specific label.
        if (lFileInfo.isDir) {
            holder.mFileImageFrame.setVisibility(View.GONE);
            if(null != sInSDMountPt && sInSDMountPt.equals(lFileInfo.filePath)) {
                Util.setText(holder.mFileName, context.getResources().getString(R.string.storage_internal));
                holder.mFileImage.setImageResource(R.drawable.storage_internal);
                isRootView = true;
            } else if ((null != sExSDMountPt && sExSDMountPt.equals(lFileInfo.filePath))) {
                Util.setText(holder.mFileName, context.getResources().getString(R.string.storage_external));
                holder.mFileImage.setImageResource(R.drawable.storage_sd_card);
                isRootView = true;
            } else if((null != sOTGMountPt && sOTGMountPt.equals(lFileInfo.filePath))){
                Util.setText(holder.mFileName, context.getResources().getString(R.string.storage_otg));
                holder.mFileImage.setImageResource(R.drawable.storage_otg);
                isRootView = true;
            } else if (DefaultStorageManager.getInstance().isStorage(lFileInfo.filePath)){
                holder.mFileImage.setImageResource(R.drawable.storage_sd_card);
                isRootView = true;
            } else {
                holder.mFileImage.setImageResource(R.drawable.folder_light);
            }
        } else {
            // Non-directories hand icon and frame handling to FileIconHelper, so isRootView stays
            // false for them.
            fileIcon.setIcon(lFileInfo, holder.mFileImage, holder.mFileImageFrame, context);
            Log.e("devtag", "7");
        }

        updateFavoriteInfo(holder, lFileInfo);
        updateFileImageCover(holder, lFileInfo);
    }

    /**
     * The overlay is shown only when Util.isVideo accepts the path and is hidden otherwise, so a
     * reused holder does not keep it from an earlier video row.
     */
    private static void updateFileImageCover(ViewHolder holder, FileInfo lFileInfo){
        boolean isVideo = Util.isVideo(lFileInfo.filePath);
        if(isVideo){
            holder.mFileImageCover.setVisibility(View.VISIBLE);
        } else {
            holder.mFileImageCover.setVisibility(View.GONE);
        }
    }

    /**
     * Both visibilities are set explicitly, so a reused holder never carries over the badge from a
     * previous item.
     */
    private static void updateFavoriteInfo(ViewHolder holder, FileInfo lFileInfo){
        if (lFileInfo.isFavorite() ) {
            holder.mFavoriteImage.setVisibility(View.VISIBLE);
        } else {
            holder.mFavoriteImage.setVisibility(View.GONE);
        }
    }
}
