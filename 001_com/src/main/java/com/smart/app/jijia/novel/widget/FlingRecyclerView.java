package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose vertical fling speed can be scaled, e.g. 0.6 for a calmer scroll.
 */
public class FlingRecyclerView extends RecyclerView {
    private float flingVelocityYRatio = 1f;

    public FlingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlingVelocityYRatio(float ratio) {
        this.flingVelocityYRatio = ratio;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(velocityX, (int) (velocityY * flingVelocityYRatio));
    }
}
