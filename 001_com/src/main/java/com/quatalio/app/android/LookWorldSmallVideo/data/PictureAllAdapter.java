/*
 * Binds a picture grid from a cursor, one row per image or video file. newViewImpl inflates an
 * item and stores a PictureAllViewHolder in the view tag. bindViewImpl reads that holder back,
 * builds a FileInfo from cursor columns 0 to 3, and loads the thumbnail through Glide. It then
 * sets the favorite and video-cover overlays and finally delegates to the parent adapter.
 * FileModifiedTimeSignature keys Glide's cache on modification time and is also used by
 * PictureCategoryAdapter.
 */
package com.quatalio.app.android.LookWorldSmallVideo.data;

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
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.IActionModeMenuCallback;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class PictureAllAdapter extends CategoryCursorAdapter {
    private static final String TAG = "FileManager_" + PictureAllAdapter.class.getSimpleName();
    /**
     * Holder of the most recently created or bound item, set in both newViewImpl and bindViewImpl.
     */
    private PictureAllViewHolder mHolder;
    private Context mContext;

    public PictureAllAdapter(Bundle b, Context context, IActionModeMenuCallback menuCallback, Cursor c) {
        super(b, context, c, menuCallback);
        mContext = context;
    }

    /**
     * Each overlay is found twice, as a ViewStub and as its inflated ImageView. The update methods
     * prefer the stub and fall back to the ImageView only when the stub reference is null.
     */
    static class PictureAllViewHolder {
        ImageView mImageView;
        ImageView mImageFavorite;
        ImageView mImageCover;

        ViewStub stubImageCover;
        ViewStub stubFavorite;
    }

    /**
     * Shows the favorite marker when fileInfo.isFavorite() is true and hides it otherwise. Setting
     * a ViewStub VISIBLE inflates its layout, so the overlay is only built for items that need it.
     */
    private void updateFavoriteInfoIcon(PictureAllViewHolder holder, FileInfo fileInfo) {
        Log.d(TAG, "updateFavoriteInfo: " + fileInfo.filePath);

        if (fileInfo.isFavorite()) {
            if (holder.stubFavorite != null) {
                holder.stubFavorite.setVisibility(View.VISIBLE);
            } else {
                if (holder.mImageFavorite != null) {
                    holder.mImageFavorite.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (holder.stubFavorite != null) {
                holder.stubFavorite.setVisibility(View.GONE);
            } else {
                if (holder.mImageFavorite != null) {
                    holder.mImageFavorite.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the cover overlay only for paths that Util.isVideo accepts, so a video thumbnail is
     * marked apart from still images; the stub-first order matches updateFavoriteInfoIcon.
     */
    private void updateFileImageCover(PictureAllViewHolder holder, FileInfo fileInfo) {
        if (Util.isVideo(fileInfo.filePath)) {
            if (holder.stubImageCover != null) {
                holder.stubImageCover.setVisibility(View.VISIBLE);
            } else {
                if (holder.mImageCover != null) {
                    holder.mImageCover.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (holder.stubImageCover != null) {
                holder.stubImageCover.setVisibility(View.GONE);
            } else {
                if (holder.mImageCover != null) {
                    holder.mImageCover.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void bindViewImpl(View view, Context context, Cursor cursor) {
        // The holder comes from the tag set in newViewImpl, so a view not created by newViewImpl
        // would fail this cast.
        mHolder = (PictureAllViewHolder) view.getTag();

        FileInfo fileInfo = new FileInfo();

        // Column order is fixed: 0 id, 1 path, 2 size, 3 modified date. If a read throws, the
        // later fields keep their defaults and binding still goes on.
        try {
            fileInfo.dbId = cursor.getLong(0);
            fileInfo.filePath = cursor.getString(1);
            fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
            fileInfo.fileSize = cursor.getLong(2);
            fileInfo.modifiedDate = cursor.getLong(3);
        } catch (Exception excep) {
            Log.e(TAG, "bindView: exception = " + excep);
        }

        // The placeholder and error drawables are the same picture icon. The modified date is
        // folded into the cache key, so a rewritten file at the same path is reloaded instead of
        // coming from the cache.
        Glide.with(mContext)
                .load(fileInfo.filePath)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.private_file_icon_picture_light)
                        .error(R.drawable.private_file_icon_picture_light)
                        .signature(new FileModifiedTimeSignature(fileInfo.modifiedDate))
                )
                .into(mHolder.mImageView);

        // Runs before updateFavoriteInfoIcon, which reads fileInfo.isFavorite().
        updateFileInfoFavoriteState(fileInfo);
        updateFavoriteInfoIcon(mHolder, fileInfo);
        updateFileImageCover(mHolder, fileInfo);
        // The parent's binding runs last, after this item's own views are set.
        super.bindViewImpl(view, context, cursor);
    }

    @Override
    public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the root's layout params come from the list when the view
        // is attached.
        View view = LayoutInflater.from(context).inflate(R.layout.picture_all_adapter_item, null);

        mHolder = new PictureAllViewHolder();
        mHolder.mImageView = (ImageView) view.findViewById(R.id.file_image);
        mHolder.stubFavorite = (ViewStub) view.findViewById(R.id.stub_favorite);
        mHolder.mImageFavorite = (ImageView) view.findViewById(R.id.iv_favorite);
        mHolder.stubImageCover = (ViewStub) view.findViewById(R.id.stub_image_cover);
        mHolder.mImageCover= (ImageView) view.findViewById(R.id.file_image_cover);
        view.setTag(mHolder);

        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode");
        super.onDestroyActionMode(mode);
    }

    @Override
    public int getMode() {
        // Constant mode value reported to the parent adapter for this picture list.
        return 1;
    }

    /**
     * Glide signature keyed on the file's modification time, so a changed file is not served from the image cache.
     */
    public static class FileModifiedTimeSignature implements Key {
        /**
         * Modification time that this signature stands for; two signatures match exactly when
         * these values are equal.
         */
        private long currentVersion;

        public FileModifiedTimeSignature(long currentVersion) {
            this.currentVersion = currentVersion;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FileModifiedTimeSignature) {
                FileModifiedTimeSignature other = (FileModifiedTimeSignature) o;
                return this.currentVersion == other.currentVersion;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Narrows the long to int, so distinct times can share a hash; equals still tells them
            // apart.
            return (int) currentVersion;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // Writes a 32-byte buffer: the 8-byte big-endian time followed by 24 zero bytes. For
            // example, times 1000 and 1001 give different digests, so Glide's disk cache keeps
            // separate entries.
            messageDigest.update((ByteBuffer.allocate(32)).putLong(currentVersion).array());
        }
    }

}
