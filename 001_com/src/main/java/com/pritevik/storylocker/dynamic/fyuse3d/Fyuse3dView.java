package com.pritevik.storylocker.dynamic.fyuse3d;

import android.view.View;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Fyuse3dView {
    private Drawable background;
    private Context requestListener;
    private int visibility;

    public Fyuse3dView(Context context) {
    }

    public void setRequestListener(Context context) {
        this.requestListener = context;
    }

    public void removeRequestListener() {
    }

    public void setBackground(Drawable drawable) {
        this.background = drawable;
    }

    public void setVisibility(int value) {
        this.visibility = value;
    }

    public void load(String string) {
    }

    public View getParent() {
        return null;
    }

    public void release() {
    }

}
