/*
 * Cursor adapter that shows every picture as a thumbnail tile, reading id, path, size and
 * modification time from cursor columns 0 to 3. newViewImpl inflates a tile and stores its views
 * in a holder set as the view's tag; bindViewImpl takes that holder back, reads the row, loads the
 * image through Glide, updates the favorite badge and the video cover, and finally runs the
 * superclass binding. FileModifiedTimeSignature ties Glide's cached thumbnail to a modification
 * time, and the category adapter reuses it as well.
 */
package com.huawei.wingman.lwsv.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.IActionModeMenuCallback;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class PictureAllAdapter extends CategoryCursorAdapter{
    private static final String TAG = "FileManager_PictureAllAdapter";

    /**
     * Holder of the tile last created or bound; each newViewImpl and bindViewImpl call overwrites
     * it, so it is only meaningful within one call.
     */
    private PictureAllViewHolder mHolder;

    private Context mContext;

    public PictureAllAdapter(Bundle savedInstanceState, Context context, IActionModeMenuCallback menuCallback,
            Cursor cursor) {
        super(savedInstanceState, context, cursor, menuCallback);
        mContext = context;
    }

    @Override
    public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.picture_all_adapter_item, null);
        mHolder = new PictureAllViewHolder();
        mHolder.mImageView = (ImageView) convertView.findViewById(R.id.file_image);
        // Both the ViewStubs and their target image views are looked up; the update methods prefer
        // the stub whenever it was found, and setting a ViewStub to VISIBLE inflates it, with
        // later calls forwarded to the inflated view.
        mHolder.stubFavorite = (ViewStub) convertView.findViewById(R.id.stub_favorite);
        mHolder.mImageFavorite = (ImageView) convertView.findViewById(R.id.iv_favorite);
        mHolder.stubImageCover = (ViewStub) convertView.findViewById(R.id.stub_image_cover);
        mHolder.mImageCover = (ImageView) convertView.findViewById(R.id.file_image_cover);
        convertView.setTag(mHolder);
        return convertView;
    }

    @Override
    public void bindViewImpl(View view, Context context, Cursor cursor) {
        mHolder = (PictureAllViewHolder) view.getTag();
        FileInfo fileInfo = new FileInfo();
        // If any column read fails, the fields not yet set keep their defaults, the error is only
        // logged, and binding continues with a partly filled FileInfo.
        try {
            fileInfo.dbId = cursor.getLong(0);
            fileInfo.filePath = cursor.getString(1);
            fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
            fileInfo.fileSize = cursor.getLong(2);
            fileInfo.modifiedDate = cursor.getLong(3);
        } catch (Exception e) {
            Log.e(TAG, "bindView: exception = " + e);
        }

        // The signature built from modifiedDate becomes part of Glide's cache key, so a file
        // rewritten at the same path gets a fresh thumbnail instead of the cached one; the same
        // drawable serves as placeholder and error image.
        Glide.with(mContext)
                .load(fileInfo.filePath)
                .apply(new RequestOptions()
                       .centerCrop()
                       .placeholder(R.drawable.private_file_icon_picture_light)
                       .error(R.drawable.private_file_icon_picture_light)
                       .signature(new FileModifiedTimeSignature(fileInfo.modifiedDate))
                       )
                .into(mHolder.mImageView);

        // The favorite state must be filled in first, because updateFavoriteInfoIcon reads
        // fileInfo.isFavorite() right after.
        updateFileInfoFavoriteState(fileInfo);
        updateFavoriteInfoIcon(mHolder, fileInfo);
        updateFileImageCover(mHolder, fileInfo);

        // The superclass binding runs last, after this tile's own views have been set.
        super.bindViewImpl(view, context, cursor);
    }

    private void updateFileImageCover(PictureAllViewHolder holder,
            FileInfo fileInfo) {
        // Video detection goes only by the file path; video tiles get the cover overlay, every
        // other tile has it set to GONE.
        boolean isVideo = Util.isVideo(fileInfo.filePath);
        if (isVideo) {
            if (holder.stubImageCover != null) {
                holder.stubImageCover.setVisibility(View.VISIBLE);
            } else if (holder.mImageCover != null) {
                holder.mImageCover.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.stubImageCover != null) {
                holder.stubImageCover.setVisibility(View.GONE);
            } else if (holder.mImageCover != null) {
                holder.mImageCover.setVisibility(View.GONE);
            }
        }
    }

    private void updateFavoriteInfoIcon(PictureAllViewHolder holder, FileInfo fileInfo) {
        Log.d(TAG, "updateFavoriteInfo: " + fileInfo.filePath);

        // Shows the badge through the stub when present, otherwise through the image view; when
        // neither was found, nothing changes.
        if (fileInfo.isFavorite()) {
            if (holder.stubFavorite != null) {
                holder.stubFavorite.setVisibility(View.VISIBLE);
            } else if (holder.mImageFavorite != null) {
                holder.mImageFavorite.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.stubFavorite != null) {
                holder.stubFavorite.setVisibility(View.GONE);
            } else if (holder.mImageFavorite != null) {
                holder.mImageFavorite.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode");
        super.onDestroyActionMode(mode);
    }

    static class PictureAllViewHolder {
        ImageView mImageView;
        ImageView mImageFavorite;
        ViewStub stubFavorite;
        ViewStub stubImageCover;
        ImageView mImageCover;
    }

    /**
     * Returns the constant 1 without reading any state.
     */
    public int getMode() {
        return 1;
    }

    // Glide cache key that changes whenever the file's modification time changes
    public static class FileModifiedTimeSignature implements Key{

        /**
         * Version value for the cache key; both shown callers pass a modification time or, when
         * there is no file path, the constant 1L.
         */
        private long currentVersion;

        public FileModifiedTimeSignature(long currentVersion) {
            this.currentVersion = currentVersion;
        }

        @Override
        public boolean equals(Object o) {
            // equals and hashCode depend only on currentVersion, as Glide's Key contract needs for
            // memory-cache lookups; two signatures built from 1500L are equal.
            if (o instanceof FileModifiedTimeSignature) {
                FileModifiedTimeSignature that = (FileModifiedTimeSignature) o;
                return currentVersion == that.currentVersion;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The cast keeps the low 32 bits, so equal versions still hash equally; 4294967297L
            // hashes to 1.
            return (int) currentVersion;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The long's eight bytes are written big-endian at the start of a 32-byte buffer, and
            // the whole 32-byte array is fed to the disk-cache digest.
            messageDigest.update(ByteBuffer.allocate(32).putLong(currentVersion).array());
        }

    }
}
