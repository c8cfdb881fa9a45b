/*
 * Binds rows of a media cursor into grid cells for CategoryCursorAdapter. newViewImpl inflates a
 * cell and stores a holder of its views as the view's tag. bindViewImpl reads that holder back,
 * builds a FileInfo from cursor columns 0 to 3, and loads a centre-cropped thumbnail with Glide
 * using a cache signature based on modification time. It then sets the favourite and video-cover
 * overlays and finally calls the base binding. The mHolder field is overwritten by every new or
 * bind call, so it is only meaningful within the call that set it.
 */
package com.quatalio.app.android.timelyInfo.data;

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
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.IActionModeMenuCallback;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class PictureAllAdapter extends CategoryCursorAdapter {

	private final static String TAG = "FileManager_PictureAllAdapter";
	private Context mContext;
	private PictureAllViewHolder mHolder;

	public PictureAllAdapter(Bundle bundle, Context context, 
			IActionModeMenuCallback callBack, Cursor c) {
		super(bundle, context, c, callBack);
		mContext = context;
	}
	
	private void updateFavoriteInfoIcon(PictureAllViewHolder holder, FileInfo fileInfo) {
		Log.d(TAG, "updateFavoriteInfo: "
				+ fileInfo.filePath);
		// Each overlay is either a ViewStub or an already present ImageView. Making a stub visible
		// inflates its layout, and the ImageView branch is used only when the cell has no stub.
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
	
    private void updateFileImageCover(PictureAllViewHolder holder, FileInfo fileInfo) {
        // The cover overlay is chosen by file path alone: shown for videos, hidden for everything
        // else.
        if (Util.isVideo(fileInfo.filePath)) {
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
	
	@Override
    public void bindViewImpl(View view, Context context, Cursor cursor) {
        mHolder = (PictureAllViewHolder) view.getTag();
        FileInfo fileInfo = new FileInfo();
        // Column order is fixed as id, path, size, modified time. If a read throws, the later
        // fields keep their defaults and binding still continues with a partly filled FileInfo.
        try {
             fileInfo.dbId = cursor.getLong(0);
             fileInfo.filePath = cursor.getString(1);
             fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
             fileInfo.fileSize = cursor.getLong(2);
             fileInfo.modifiedDate = cursor.getLong(3);
        } catch (Exception e) {
            Log.e(TAG, "bindView: exception = " + e);
        }
        // The signature puts the modification time into Glide's cache key, so an edited file at
        // the same path is reloaded instead of served from cache.
        Glide.with(mContext)
                .load(fileInfo.filePath)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.private_file_icon_picture_light)
                        .error(R.drawable.private_file_icon_picture_light)
                        .signature(new FileModifiedTimeSignature(fileInfo.modifiedDate)))
                .into(mHolder.mImageView);
        // This runs before updateFavoriteInfoIcon, which reads fileInfo.isFavorite() to pick the
        // overlay's visibility.
        updateFileInfoFavoriteState(fileInfo);
        updateFavoriteInfoIcon(mHolder, fileInfo);
        updateFileImageCover(mHolder,fileInfo);
        // The base binding runs last, after this cell's own views are filled.
        super.bindViewImpl(view, context, cursor);
    }
	
	
	@Override
	public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		// With a null root, the layout's root parameters are not applied from a parent.
		View v = mInflater.inflate(R.layout.picture_all_adapter_item, null);
		mHolder = new PictureAllViewHolder();
		mHolder.mImageView = (ImageView) v.findViewById(R.id.file_image);
		mHolder.stubFavorite = (ViewStub) v.findViewById(R.id.stub_favorite);
		mHolder.mImageFavorite = (ImageView) v.findViewById(R.id.iv_favorite);
		mHolder.stubImageCover = (ViewStub) v.findViewById(R.id.stub_image_cover);
		mHolder.mImageCover = (ImageView) v.findViewById(R.id.file_image_cover);
		v.setTag(mHolder);
		return v;
	}
	
	
	static class PictureAllViewHolder {
		ImageView mImageView;
		ImageView mImageFavorite;
        ImageView mImageCover;
		ViewStub stubFavorite;
        ViewStub stubImageCover;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		Log.d(TAG, "onDestroyActionMode");
		super.onDestroyActionMode(mode);
	}

	@Override
	public int getMode() {
		return 1;
	}

    // Glide cache key that changes whenever the file's modification time changes
    public static class FileModifiedTimeSignature implements Key {

        /**
         * Only the modification time takes part in equality, hashing and the disk cache key.
         */
        private long currentVersion;

        public FileModifiedTimeSignature(long modifiedTime) {
            this.currentVersion = modifiedTime;
        }

        @Override
        public boolean equals(Object other) {
            boolean result = false;
            if (other instanceof FileModifiedTimeSignature) {
                FileModifiedTimeSignature timeMd5 = (FileModifiedTimeSignature) other;
                // Two signatures are equal exactly when their times match, whatever file they were
                // made for.
                result = currentVersion == timeMd5.currentVersion;
            }
            return result;
        }

        @Override
        public int hashCode() {
            // The cast keeps the low 32 bits, so equal signatures always share a hash, while
            // different times may collide.
            int result = (int) currentVersion;
            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The digest receives a 32-byte buffer whose first 8 bytes hold the time in big-endian
            // order.
            messageDigest.update(ByteBuffer.allocate(32).putLong(currentVersion).array());
        }
    }
}
