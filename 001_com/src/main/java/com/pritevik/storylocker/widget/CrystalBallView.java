package com.pritevik.storylocker.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CrystalBallView {
    public CrystalBallView(Context context) {
    }

    public CrystalBallView(Context context, AttributeSet attributeSet, int value) {
    }

    public static class OnDrawableChangedListener {
    }
}
