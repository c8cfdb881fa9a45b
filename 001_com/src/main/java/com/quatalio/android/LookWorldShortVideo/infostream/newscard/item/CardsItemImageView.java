/*
 * Rounded image view used as a BitmapDisplayView: it holds the path and fixed size that the
 * display manager reads, and shows loaded bitmaps as its background. mPlayingImagePath records
 * which path is on screen. displayCorrectBitmap skips a bitmap for that same path, while the
 * default and fail methods paint a colour only when the shown path differs. Only the two-argument
 * constructor loads the animation and sets mPlayingImagePath to an empty string.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.smart.system.videoplayer.widget.RoundImageView;

/**
 * card中的图片view
 */
@SuppressLint("AppCompatCustomView")
public class CardsItemImageView extends RoundImageView implements BitmapDisplayView {
    private String TAG = "CardsItemImageView";
    @Nullable
    private String mImagePath; //图片path
    private int mFixedWidth;
    private int mFixedHeight;
    private Animation animation;//加载图片动画
    private boolean useAnim = true;
    /**
     * Path whose bitmap is currently set as the background; it is compared with mImagePath to
     * avoid drawing the same image again.
     */
    private String mPlayingImagePath;

    public CardsItemImageView(Context context) {
        super(context);
    }

    public CardsItemImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.smart_info_card_item_imageview_loadimage);
        //初始化播放的图片数据
        mPlayingImagePath = "";
    }


    @Override
    public void displayCorrectBitmap(Bitmap bitmap) {
        // With a null path the bitmap is ignored. If path "a" is already shown and its bitmap
        // arrives again, nothing is redrawn.
        if (mImagePath != null && !mImagePath.equals(mPlayingImagePath)) {
            // Any running animation is stopped before the new background goes on.
            clearAnimation();
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            setBackground(drawable);
            mPlayingImagePath = mImagePath;
            if (useAnim) {
                startAnimation(animation);
            }
        }
    }

    @Override
    public void displayDefaultBitmap() {
        //设置默认背景色
        if (mImagePath == null || !mImagePath.equals(mPlayingImagePath)) {
            setBackground(getResources().getDrawable(R.color.smart_info_card_item_image_def_color));
        }
    }

    @Override
    public void displayFailBitmap() {
        //设置默认背景色
        if (mImagePath == null || !mImagePath.equals(mPlayingImagePath)) {
            setBackground(getResources().getDrawable(R.color.smart_info_card_item_image_def_color));
        }
    }

    @Override
    public ImageView getDisplayBitmapImageView() {
        return this;
    }

    @Override
    public int getFixedHeight() {
        return mFixedHeight;
    }

    @Override
    public int getFixedWidth() {
        return mFixedWidth;
    }

    @Override
    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public void loadImgComplete(String path) {

    }

    /**
     * Read through getFixedHeight and passed to displayBitmap by the holder.
     */
    public void setFixdHeight(int fixdHeight) {
        mFixedHeight = fixdHeight;
    }

    public void setFixdWidth(int fixdWidth) {
        mFixedWidth = fixdWidth;
    }

    @Override
    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    /**
     * When false, displayCorrectBitmap sets the bitmap without starting the animation.
     */
    public void setUseAnim(boolean use) {
        useAnim = use;
    }


}
