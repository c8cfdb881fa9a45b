/*
 * A pill-shaped floating view with an icon, a close button and a text area that can be shown or
 * hidden. Expansion is a single flag mirrored by the text layout's visibility. collapse and the
 * close button both hide the text and report that to one listener, while setViewExpand changes the
 * state without reporting it. The background is a rounded shape whose corner radius is kept at
 * half the view's height.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.ui.crystalball;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.SimpleShapeDrawable;

public class SmallVideoCrystalBallView extends FrameLayout implements View.OnClickListener {

    private LinearLayout mTextLayout;
    private ImageView mIvClose;
    private ImageView mIvIcon;
    private TextView mTvLabel;

    private boolean mIsExpand = false;
    @Nullable
    private SimpleShapeDrawable mShapeDrawable;
    private OnViewChangedListener mOnViewChangedListener;

    public interface OnViewChangedListener {
        void onExpand(boolean isExpand);
    }

    public SmallVideoCrystalBallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.smart_info_small_video_crystal_ball, this, true);
        mIvClose = findViewById(R.id.ivClose);
        mIvIcon = findViewById(R.id.ivIcon);
        mTvLabel = findViewById(R.id.tv);
        mTextLayout = findViewById(R.id.textLayout);

        mIvClose.setOnClickListener(this);
    }

    /**
     * Reports only a real change: called while already collapsed, it does nothing and notifies no
     * one.
     */
    public void collapse() {
        if (mIsExpand) {
            setViewExpand(false);
            if (mOnViewChangedListener != null) {
                mOnViewChangedListener.onExpand(false);
            }
        }
    }

    /**
     * The close button always hides the text and notifies the listener, even when the text was
     * already hidden.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.ivClose) {
            setViewExpand(false);
            if (mOnViewChangedListener != null) {
                mOnViewChangedListener.onExpand(false);
            }
        }
    }

    /**
     * Keeps the corners fully rounded after a resize by setting the radius to half the height; a
     * height of 48 gives 24.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mShapeDrawable != null) {
            mShapeDrawable.setCornerRadius(h / 2f);
        }
    }

    @Keep
    public void setIcon(@DrawableRes int resId) {
        mIvIcon.setImageResource(resId);
    }

    @Keep
    public void setIcon(Bitmap bmp) {
        mIvIcon.setImageBitmap(bmp);
    }

    @Keep
    public void setText(String text) {
        mTvLabel.setText(text);
    }

    @Keep
    public void setBgColor(@ColorInt int color) {
        // Before the first measure the height is 0, so the radius starts at 0 until onSizeChanged
        // sets it.
        mShapeDrawable = new SimpleShapeDrawable(color, getMeasuredHeight() / 2f);
        setBackground(mShapeDrawable);
    }

    /**
     * Does not notify the listener, so restoring a saved state does not write it back.
     */
    @Keep
    public void setViewExpand(boolean isExpand) {
        mIsExpand = isExpand;
        mTextLayout.setVisibility(isExpand ? View.VISIBLE : View.GONE);
    }

    /**
     * Only one listener is kept; setting a new one replaces the old.
     */
    public void setOnViewChangedListener(OnViewChangedListener listener) {
        mOnViewChangedListener = listener;

    }
}
