/*
 * Wraps an optional RecyclerView.OnScrollListener and always forwards each callback to it first.
 * After that, unless the SmartInfoRecyclerView reports passive scrolling, it relays scroll deltas
 * to a RecyclerViewAdapter. When scrolling becomes idle it reports the visible positions and may
 * trigger onLoadMore. Subclasses supply the loading by overriding that hook.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.widget.ViewUtils;

/**
 * brief：无尽列表滚动监听事件
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Reused buffer of four positions filled by ViewUtils.getRvVisiblePosition and passed in order
     * to the adapter. Slot 1 is the one compared with the item count.
     */
    private int[] mVisibleItemPosition = new int[4];

    private SmartInfoRecyclerView mRv;
    @Nullable
    private RecyclerView.OnScrollListener onScrollListener;

    public EndlessRecyclerOnScrollListener(SmartInfoRecyclerView rv, RecyclerView.OnScrollListener listener) {
        this.onScrollListener = listener;
        this.mRv = rv;
    }

    /**
     * Empty by default, so nothing loads unless a subclass overrides it. It can run again on every
     * idle state while the condition still holds.
     */
    protected void onLoadMore() {
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (onScrollListener != null) {
            onScrollListener.onScrolled(recyclerView, dx, dy);
        }
        // Passive scrolls reach the wrapped listener but are hidden from the adapter and from the
        // load-more check.
        if (mRv.isScrollingPassive()) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof RecyclerViewAdapter) {
            ((RecyclerViewAdapter) adapter).notifyScrolled(recyclerView, dx, dy);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(recyclerView, state);
        }
        if (mRv.isScrollingPassive()) {
            return;
        }
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            ViewUtils.getRvVisiblePosition(recyclerView, mVisibleItemPosition);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof RecyclerViewAdapter) {
                ((RecyclerViewAdapter) adapter).notifyVisibleItemPositionChanged(recyclerView, mVisibleItemPosition[0],
                        mVisibleItemPosition[1], mVisibleItemPosition[2], mVisibleItemPosition[3]);
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // With 20 items, load-more fires once slot 1 is 18 or more. It never fires when
                // the layout manager has no attached children.
                if (visibleItemCount > 0 && mVisibleItemPosition[1] >= totalItemCount - 2) {
                    onLoadMore();
                }
            }
        }
    }
}
