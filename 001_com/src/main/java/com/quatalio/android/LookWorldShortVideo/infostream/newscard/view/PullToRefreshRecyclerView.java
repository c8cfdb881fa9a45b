package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of a channel's cards with pull to refresh: pulling down at the top (or
 * showRefreshView) shows the spinner and asks the listener for fresh cards (pullFromTop);
 * setRefreshComplete hides it and shows the hint text for a moment. Scrolling reports its begin
 * and its end (where the card asks for more when few cards are left).
 */
public class PullToRefreshRecyclerView extends LinearLayout {

    private static final long HINT_SHOW_MILLIS = 1500;

    /**
     * The card's side of the list.
     */
    public interface RecyclerViewListener {
        void onScrollBegin();

        void onScrollEnd();

        /**
         * A refresh from the top: type says how it was asked for (a String such as "click_refresh"),
         * or is null for a pull.
         */
        void pullFromTop(Object type);
    }

    private final ProgressBar mRefreshBar;
    private final HeaderHintView mHintView;
    private final SmartInfoRecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final int mTouchSlop;
    private RecyclerViewListener mListener;
    private boolean mPullToRefreshEnable = true;
    private boolean mRefreshing;
    private float mDownY;
    private boolean mPulling;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshBar = new ProgressBar(context);
        mRefreshBar.setVisibility(GONE);
        LayoutParams barParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mRefreshBar, barParams);
        mHintView = new HeaderHintView(context);
        mHintView.setVisibility(GONE);
        addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRecyclerView = new SmartInfoRecyclerView(context);
        mLayoutManager = new InfoLinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mRecyclerView, new RecyclerView.OnScrollListener() {
            private boolean mScrolling;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mListener == null) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mScrolling = false;
                    mListener.onScrollEnd();
                } else if (!mScrolling) {
                    mScrolling = true;
                    mListener.onScrollBegin();
                }
            }
        }));
    }

    public void setRecyclerViewListener(RecyclerViewListener listener) {
        mListener = listener;
    }

    public void setAdapter(RecyclerViewBaseAdapter adapter) {
        adapter.setSmartInfoRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setPullToRefreshEnable(boolean enable) {
        mPullToRefreshEnable = enable;
    }

    public void setDarkMode(boolean darkMode) {
        mRecyclerView.setBackgroundColor(darkMode ? Color.BLACK : Color.TRANSPARENT);
    }

    public int getFirstVisibleItemPosition() {
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * How many cards are on screen.
     */
    public int getItemViewCount() {
        int first = mLayoutManager.findFirstVisibleItemPosition();
        int last = mLayoutManager.findLastVisibleItemPosition();
        return first < 0 || last < 0 ? 0 : last - first + 1;
    }

    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    public void scrollToTopAndShowRefreshView(Object type) {
        mRecyclerView.scrollToPosition(0);
        showRefreshView(type);
    }

    /**
     * Shows the spinner and asks for fresh cards, unless a refresh is running already.
     */
    public void showRefreshView(Object type) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        removeCallbacks(mHideHint);
        mHintView.setVisibility(GONE);
        mRefreshBar.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.pullFromTop(type);
        }
    }

    public void setHintText(String text) {
        mHintView.setText(text);
    }

    public void setRefreshComplete() {
        mRefreshing = false;
        mRefreshBar.setVisibility(GONE);
        if (mHintView.getText() != null && mHintView.getText().length() > 0) {
            mHintView.setVisibility(VISIBLE);
            removeCallbacks(mHideHint);
            postDelayed(mHideHint, HINT_SHOW_MILLIS);
        }
    }

    private final Runnable mHideHint = this::hideHint;

    private void hideHint() {
        mHintView.setVisibility(GONE);
    }

    private boolean atTop() {
        return !mRecyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPullToRefreshEnable || mRefreshing) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (atTop() && ev.getY() - mDownY > mTouchSlop) {
                    mPulling = true;
                }
                break;
            default:
                break;
        }
        return mPulling || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            mPulling = false;
            if (ev.getY() - mDownY > getHeight() / 8f) {
                showRefreshView(null);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mPulling = false;
        }
        return true;
    }
}
