package com.pritevik.storylocker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.pritevik.storylocker.adapter.BaseTypeAdapter;

public class HorizontalListView {
    private BaseTypeAdapter adapter;
    private boolean canLoop;

    public HorizontalListView(Context context) {
    }

    public HorizontalListView(Context context, AttributeSet attributeSet) {
    }

    public HorizontalListView(Context context, AttributeSet attributeSet, int value) {
    }

    public enum LayoutParams {
        MATCH_PARENT
    }

    public static class HorizontalItemView {
    }

    public static class OnScrollListener {
    }

    public void setAdapter(BaseTypeAdapter baseTypeAdapter) {
        this.adapter = baseTypeAdapter;
    }

    public void setCanLoop(boolean flag) {
        this.canLoop = flag;
    }

    public View getCurrentChild() {
        return null;
    }

    public BaseTypeAdapter getAdapter() {
        return adapter;
    }

    public int getScrollX() {
        return 0;
    }

    private OnScrollListener onScrollListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
}
