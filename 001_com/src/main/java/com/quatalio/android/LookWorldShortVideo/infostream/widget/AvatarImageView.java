package com.quatalio.android.LookWorldShortVideo.infostream.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;

/**
 * The round author icon of a card.
 */
public class AvatarImageView extends ImageView implements BitmapDisplayView {

    private String mImagePath;
    private int mFixedWidth;
    private int mFixedHeight;

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }

    @Override
    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setFixdWidth(int width) {
        mFixedWidth = width;
    }

    public void setFixdHeight(int height) {
        mFixedHeight = height;
    }

    @Override
    public void displayCorrectBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    public void displayDefaultBitmap() {
        setImageDrawable(null);
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void displayFailBitmap() {
        displayDefaultBitmap();
    }

    @Override
    public ImageView getDisplayBitmapImageView() {
        return this;
    }

    @Override
    public int getFixedWidth() {
        return mFixedWidth;
    }

    @Override
    public int getFixedHeight() {
        return mFixedHeight;
    }

    @Override
    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public void loadImgComplete(String path) {
    }
}
