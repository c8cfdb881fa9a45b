/*
 * Linear layout manager whose smooth scrolls to a position run at a fixed, slower speed; all other
 * behaviour is inherited.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class InfoLinearLayoutManager extends LinearLayoutManager {
    public InfoLinearLayoutManager(Context context) {
        super(context);
    }

    public InfoLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // A new scroller is built for each call, aimed at the position and started through
        // startSmoothScroll. Its speed is in milliseconds per pixel: at 160 dpi, 40/160 gives 0.25
        // ms per pixel, so 1000 px takes about 250 ms. The library default uses 25 instead of 40.
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    //控制移动速度
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        //返回的数值越小，速度越快
                        return 40f / (float) displayMetrics.densityDpi;
                    }

                    // Delegates to this layout manager so the scroller knows which way to move
                    // toward a target that is not laid out yet.
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return InfoLinearLayoutManager.this
                                .computeScrollVectorForPosition(targetPosition);
                    }

                };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
