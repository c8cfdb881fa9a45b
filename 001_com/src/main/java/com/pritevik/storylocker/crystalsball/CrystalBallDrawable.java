package com.pritevik.storylocker.crystalsball;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pritevik.storylocker.entity.CrystalBall;

/** The image of a crystal ball: a still bitmap, or frames that animate. */
public class CrystalBallDrawable {
    private final Drawable mDrawable;
    private CrystalBall mCrystalBall;

    public CrystalBallDrawable(Bitmap bitmap) {
        this(bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap));
    }

    protected CrystalBallDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    /** The ball's image from a bitmap, or null without one. */
    public static CrystalBallDrawable newInstance(Bitmap bitmap, CrystalBall crystalBall) {
        if (bitmap == null) {
            return null;
        }
        CrystalBallDrawable drawable = new CrystalBallDrawable(bitmap);
        drawable.mCrystalBall = crystalBall;
        return drawable;
    }

    /** The ball's image from the file at the path, or null when it does not decode. */
    public static CrystalBallDrawable newInstance(String path, CrystalBall crystalBall) {
        return newInstance(BitmapFactory.decodeFile(path), crystalBall);
    }

    public CrystalBall getCrystalBall() {
        return mCrystalBall;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void startAnimation() {
        if (mDrawable instanceof Animatable) {
            ((Animatable) mDrawable).start();
        }
    }

    public void stopAnimation() {
        if (mDrawable instanceof Animatable) {
            ((Animatable) mDrawable).stop();
        }
    }
}
