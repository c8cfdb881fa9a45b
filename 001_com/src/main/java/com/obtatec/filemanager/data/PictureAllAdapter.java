/*
 * Adapts a picture cursor to grid cells. newViewImpl inflates each cell and caches its views in a
 * holder stored as the view's tag. bindViewImpl reads id, path, size and modified time from cursor
 * columns 0 to 3 and loads a center-cropped thumbnail with Glide. It then sets the favorite badge
 * and video cover and hands the row to the superclass. FileModifiedTimeSignature ties Glide's
 * cache entries to a file's modified time and is also used by the category adapter.
 */
package com.obtatec.filemanager.data;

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
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.IActionModeMenuCallback;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class PictureAllAdapter extends CategoryCursorAdapter {
	private static final String TAG = "FileManager_PictureAllAdapter";
    /**
     * Kept for the Glide.with calls in bindViewImpl.
     */
    private Context mContext;
    
    /**
     * Each overlay is held both as a ViewStub and as an ImageView, and the update methods use
     * whichever one the layout provided.
     */
    static class PictureAllViewHolder {
        ImageView mImageView;
        ImageView mImageFavorite;
        ViewStub stubFavorite;
        ViewStub stubImageCover;
        ImageView mImageCover;
    }
    
    /**
     * Shared field that newViewImpl and bindViewImpl overwrite on every call, so it only holds the
     * most recently handled cell.
     */
    private PictureAllViewHolder mHolder;
    
    public PictureAllAdapter(Bundle savedInstanceState, Context context, IActionModeMenuCallback menuCallBack, Cursor c) {
        super(savedInstanceState, context, c, menuCallBack);
        mContext = context;
    }
    
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode");
        super.onDestroyActionMode(mode);
    }

    /**
     * The stub is preferred. Making a ViewStub visible inflates it the first time, and later
     * visibility changes are applied to the inflated view, so the badge is only created for
     * favorites.
     */
    private void updateFavoriteInfoIcon(final PictureAllViewHolder holder, FileInfo fileInfo) {
    	Log.d(TAG, "updateFavoriteInfo: " + fileInfo.filePath);
    	if (!fileInfo.isFavorite()) {
    		if (holder.stubFavorite != null) {
    			holder.stubFavorite.setVisibility(View.GONE);
    		} else if (holder.mImageFavorite != null) {
    			holder.mImageFavorite.setVisibility(View.GONE);
    		}
    	} else {
    		if (holder.stubFavorite != null) {
    			holder.stubFavorite.setVisibility(View.VISIBLE);
    		} else if (holder.mImageFavorite != null) {
    			holder.mImageFavorite.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    /**
     * Shows the cover overlay only when the path is recognized as a video, using the same
     * stub-first rule as the favorite badge.
     */
    private void updateFileImageCover(final PictureAllViewHolder holder, FileInfo fileInfo) {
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
    public void bindViewImpl(View view, Context context, Cursor c) {
        mHolder = (PictureAllViewHolder)view.getTag();
        FileInfo fileInfo = new FileInfo();
        // If any column read fails, the remaining fields keep their defaults and binding continues
        // with whatever was read.
        try {
            fileInfo.dbId = c.getLong(0);
            fileInfo.filePath = c.getString(1);
            fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
            fileInfo.fileSize = c.getLong(2);
            fileInfo.modifiedDate = c.getLong(3);
        } catch (Exception e) {
            Log.e(TAG, "bindView: exception = " + e);
        }
        
        // The signature changes with the modified time, so a file edited in place gets a new cache
        // key and is reloaded instead of reusing the old thumbnail.
        Glide.with(mContext).load(fileInfo.filePath).apply(new RequestOptions().centerCrop().placeholder(R.drawable.private_file_icon_picture_light).error(R.drawable.private_file_icon_picture_light).signature(new FileModifiedTimeSignature(fileInfo.modifiedDate))).into(mHolder.mImageView);
        
        // Runs before the icon update, which reads fileInfo.isFavorite().
        updateFileInfoFavoriteState(fileInfo);
        updateFavoriteInfoIcon(mHolder, fileInfo);
        updateFileImageCover(mHolder, fileInfo);
        
        super.bindViewImpl(view, context, c);
    }

    @Override
    public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so layout params from the item's root are not applied against
        // the grid.
        View viewLayout = inflater.inflate(R.layout.picture_all_adapter_item, null);
        mHolder = new PictureAllViewHolder();
        mHolder.mImageView = (ImageView)viewLayout.findViewById(R.id.file_image);
        
        mHolder.stubFavorite = (ViewStub)viewLayout.findViewById(R.id.stub_favorite);
        mHolder.mImageFavorite = (ImageView)viewLayout.findViewById(R.id.iv_favorite);
        
        mHolder.stubImageCover = (ViewStub)viewLayout.findViewById(R.id.stub_image_cover);
        mHolder.mImageCover = (ImageView)viewLayout.findViewById(R.id.file_image_cover);
        
        viewLayout.setTag(mHolder);
        return viewLayout;
    }
    
    public int getMode() {
    	return 1;
    }
    
    /**
     * Glide cache key built from one long. Two signatures are equal when the values match, and the
     * hash keeps only the low 32 bits of the value.
     */
    public static class FileModifiedTimeSignature implements Key {
        private long currentVersion;
        public FileModifiedTimeSignature(long version) {
            currentVersion = version;
        }

        @Override
        public boolean equals(Object o) {
            return (o instanceof FileModifiedTimeSignature) && (currentVersion == ((FileModifiedTimeSignature)o).currentVersion);
        }

        @Override
        public int hashCode() {
            return (int) currentVersion;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The long fills the first 8 of the 32 bytes and the other 24 stay zero; the whole
            // array is fed to the digest, so different times give different disk keys.
            messageDigest.update(ByteBuffer.allocate(32).putLong(currentVersion).array());
        }
    }
}
