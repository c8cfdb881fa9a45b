package com.pritevik.storylocker.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.pritevik.storylocker.adapter.BaseTypeAdapter;

/**
 * Pages of an adapter side by side, one screen wide each, swiped one at a time. Only the current
 * page and its neighbours have views; the others are made when they come near.
 */
public class HorizontalListView extends ViewGroup {
    private static final int SNAP_DURATION = 300;
    private static final int FLING_VELOCITY = 600;

    /** Told when a swipe begins and ends, and of each step in between. */
    public interface OnScrollListener {
        default void onScrollBegin() {
        }

        default void onScrollEnd() {
        }

        default void onScrollPreStart(HorizontalListView list) {
        }

        default void onScrollStart(HorizontalListView list) {
        }

        default void onScrolling(HorizontalListView list) {
        }

        default void onScrollFinish(HorizontalListView list) {
        }

        default void onScrollMoving(int distance) {
        }
    }

    /** A page view that knows it lives in a HorizontalListView; told when it joins and leaves the list. */
    public interface HorizontalItemView {
        void onAttachViewToParent();

        void onDetachViewFromParent();
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /** The screen (page) width in pixels. */
    protected int mScreenWid;
    /** The screen height in pixels. */
    protected int mScreenHei;
    /** The width of one page's child; subclasses keep it at the page width. */
    protected int mChildWidth;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final SparseArray<View> mPages = new SparseArray<View>();
    protected BaseTypeAdapter mAdapter;
    private OnScrollListener mOnScrollListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private VelocityTracker mVelocityTracker;
    private boolean mCanLoop;
    private boolean mBeginScroll;
    private boolean mDragging;
    private float mDownX;
    private float mLastX;
    protected int mCurrentPage;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeallchild();
            mCurrentPage = Math.min(mCurrentPage, Math.max(0, getCount() - 1));
            fillPages();
            scrollTo(mCurrentPage * mScreenWid, 0);
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScreenWid = context.getResources().getDisplayMetrics().widthPixels;
        mScreenHei = context.getResources().getDisplayMetrics().heightPixels;
        mChildWidth = mScreenWid;
    }

    /** The index among this view's children of the page at the adapter position, or -1. */
    public int getChildIndexFromPosition(int position) {
        View view = mPages.get(position);
        return view == null ? -1 : indexOfChild(view);
    }

    /** The adapter position of the child at the index, or -1. */
    public int getChildPositionFromIndex(int index) {
        View view = getChildAt(index);
        int i = view == null ? -1 : mPages.indexOfValue(view);
        return i < 0 ? -1 : mPages.keyAt(i);
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public void setAdapter(BaseTypeAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        removeallchild();
        mCurrentPage = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            fillPages();
        }
        scrollTo(0, 0);
    }

    public BaseTypeAdapter getAdapter() {
        return mAdapter;
    }

    public void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public int getPage() {
        return mCurrentPage;
    }

    public View getCurrentChild() {
        return mPages.get(mCurrentPage);
    }

    public boolean isBeginScroll() {
        return mBeginScroll;
    }

    /** Makes the views of the current page and its neighbours, and drops the others. */
    private void fillPages() {
        int count = getCount();
        for (int i = mPages.size() - 1; i >= 0; i--) {
            int position = mPages.keyAt(i);
            if (Math.abs(position - mCurrentPage) > 1 || position >= count) {
                removeView(mPages.valueAt(i));
                mPages.removeAt(i);
            }
        }
        for (int position = mCurrentPage - 1; position <= mCurrentPage + 1; position++) {
            if (position >= 0 && position < count && mPages.get(position) == null) {
                View view = mAdapter.getView(position, null, this);
                mPages.put(position, view);
                addViewInLayout(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        requestLayout();
    }

    /** Drops the kept page views except the one at the position. */
    public void clearRecyclerViews(int position) {
        for (int i = mPages.size() - 1; i >= 0; i--) {
            if (mPages.keyAt(i) != position) {
                removeView(mPages.valueAt(i));
                mPages.removeAt(i);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        if (child instanceof HorizontalItemView) {
            ((HorizontalItemView) child).onAttachViewToParent();
        }
    }

    @Override
    public void onViewRemoved(View child) {
        if (child instanceof HorizontalItemView) {
            ((HorizontalItemView) child).onDetachViewFromParent();
        }
    }

    public void removeallchild() {
        removeAllViews();
        mPages.clear();
    }

    public void setSelection(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        int previous = mCurrentPage;
        mCurrentPage = position;
        fillPages();
        scrollTo(position * mScreenWid, 0);
        if (previous != position) {
            onCurrentPageChanged(previous);
        }
    }

    /** Scrolls to the page in the time given; past the ends it loops when allowed, else stops. */
    public void autoSnapToPage(int page, int duration) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        int requested = page;
        if (page < 0 || page >= count) {
            if (!mCanLoop) {
                page = Math.max(0, Math.min(count - 1, page));
            } else {
                page = (page + count) % count;
                scrollTo(page * mScreenWid + (getScrollX() - requested * mScreenWid), 0);
            }
        }
        if (page != mCurrentPage) {
            onPageWillChanged(requested > mCurrentPage);
        }
        int dx = page * mScreenWid - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
        int previous = mCurrentPage;
        mCurrentPage = page;
        fillPages();
        invalidate();
        if (previous != page) {
            onCurrentPageChanged(previous);
        }
    }

    /** The page is about to change, forward or back. */
    protected void onPageWillChanged(boolean forward) {
    }

    /** The page changed from {@code previousPage} to {@link #getPage()}. */
    protected void onCurrentPageChanged(int previousPage) {
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        } else if (mBeginScroll && !mDragging) {
            mBeginScroll = false;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollEnd();
                mOnScrollListener.onScrollFinish(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width > 0) {
            mScreenWid = width;
        }
        int childWidth = MeasureSpec.makeMeasureSpec(mScreenWid, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < mPages.size(); i++) {
            View child = mPages.valueAt(i);
            int left = mPages.keyAt(i) * mScreenWid;
            child.layout(left, 0, left + mScreenWid, b - t);
        }
    }

    /** Whether a touch so far is a horizontal swipe that this view takes over. */
    public boolean interceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastX = mDownX;
                mDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    startDrag();
                }
                return mDragging;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptTouchEvent(event);
    }

    private void startDrag() {
        mDragging = true;
        mScroller.forceFinished(true);
        if (!mBeginScroll) {
            mBeginScroll = true;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollPreStart(this);
                mOnScrollListener.onScrollBegin();
                mOnScrollListener.onScrollStart(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastX = mDownX;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) {
                    scrollBy((int) (mLastX - event.getX()), 0);
                    if (mOnScrollListener != null) {
                        mOnScrollListener.onScrolling(this);
                    }
                }
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    int target = Math.round(getScrollX() / (float) mScreenWid);
                    if (velocity > FLING_VELOCITY) {
                        target = mCurrentPage - 1;
                    } else if (velocity < -FLING_VELOCITY) {
                        target = mCurrentPage + 1;
                    }
                    mDragging = false;
                    autoSnapToPage(target, SNAP_DURATION);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && mOnItemClickListener != null
                        && getCurrentChild() != null) {
                    mOnItemClickListener.onItemClick(null, getCurrentChild(), mCurrentPage, mCurrentPage);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }
}
