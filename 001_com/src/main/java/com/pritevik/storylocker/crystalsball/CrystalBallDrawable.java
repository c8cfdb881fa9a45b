package com.pritevik.storylocker.crystalsball;

import android.graphics.drawable.Drawable;

import android.graphics.Bitmap;
import com.pritevik.storylocker.entity.CrystalBall;

public class CrystalBallDrawable {
    public static Object newInstance(Bitmap bitmap, CrystalBall crystalBall) {
        return null;
    }

    public static Object newInstance(String string, CrystalBall crystalBall) {
        return null;
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
    }

    public Drawable getDrawable() {
        return null;
    }

}
