/*
 * Draws a 2 dp horizontal track as wide as the display, in three layers: a faint base line, a
 * yellow span over the cells from the foreground begin index to the end index, and a white segment
 * at the indicator index. Positions 0 to mMaxLength - 1 form a ring. moveIndicator asks
 * getMoveData for the shorter way round, then moveLeft or moveRight wraps the index and trims the
 * foreground back when the move crosses it. The attrs constructor uses fixed sample values, while
 * the other constructor and update take their state from the caller. onDraw recomputes all widths
 * on each frame.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.pritevik.storylocker.util.DeviceUtils;

import com.pritevik.storylocker.debug.DebugLogUtil;

public class IndicatorView extends View {

    private int mMaxLength;                        /* the max length the indicator's status */
    private int mIndicatorIndex;                    /* the index of the indicator */
    private int mForegroudBeginIndex;            /* the foreground begin index */
    private int mForegroudEndIndex;                /* the foreground end index */
    private Paint mBasePaint;
    private Paint mForegroundPaint;
    private Paint mIndexPaint;
    private float mMaxWidth;                    /* the max width of the view */
    private float mUnitWidth;                    /* the unit width of the view */
    private float mIndicatorWidth;                /* the width of the indicator */
    private float mMinIndicatorWidth;            /* the min width of the indicator */
    /**
     * Distance between successive indicator start positions, chosen so that the last index ends
     * exactly at mMaxWidth.
     */
    private float mStepWidth;
    private int mMeasuredWidth;
    /**
     * Only the height is used, to centre the lines vertically.
     */
    private int mMeasuredHeight;

    private enum Direction {
        LEFT,
        RIGHT,
        ORIGINAL
    }

    /**
     * Result of getMoveData. The default ORIGINAL with offset 0 means no move.
     */
    private class MoveData {

        private Direction direction = Direction.ORIGINAL;
        private int offset;

        public MoveData() {

        }

        public Direction getDirection() {
            return direction;
        }

        public int getOffset() {
            return offset;
        }

        public void setDirection(Direction direction) {
            this.direction = direction;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append("direction:").append(direction);
            sb.append(", offset:").append(offset);
            sb.append("]");
            return sb.toString();
        }
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        initBasePaint();
        initForegroundPaint();
        initIndexPaint();
    }

    public IndicatorView(Context context, int indicatorIndex, int foregroudBeginIndex, int foregroudEndIndex, int maxLength) {
        super(context);
        initParams(indicatorIndex, foregroudBeginIndex, foregroudEndIndex, maxLength);
        initBasePaint();
        initForegroundPaint();
        initIndexPaint();
    }

    /**
     * Counts steps moving left from the indicator, wrapping from 0 to the last position, until
     * targetPos is reached. With 10 positions and index 5, target 7 takes 5 steps down to 0 and
     * then 9, 8, 7, so 8. It returns 0 for the indicator's own position or an index outside the
     * ring.
     */
    private int countLeft(int targetPos) {
        int left = 0;

        int i = mIndicatorIndex - 1;
        while (i >= 0) {
            left++;
            if (i == targetPos) {
                return left;
            }
            i--;
        }

        i = mMaxLength - 1;
        while (i > mIndicatorIndex) {
            left++;
            if (i == targetPos) {
                return left;
            }
            i--;
        }

        return 0;
    }

    /**
     * Mirror of countLeft, wrapping from the last position to 0. With 10 positions and index 5,
     * target 7 is 2 steps away.
     */
    private int countRight(int targetPos) {
        int right = 0;

        int i = mIndicatorIndex + 1;
        while (i < mMaxLength) {
            right++;
            if (i == targetPos) {
                return right;
            }
            i++;
        }

        i = 0;
        while (i < mIndicatorIndex) {
            right++;
            if (i == targetPos) {
                return right;
            }
            i++;
        }

        return 0;
    }

    private void drawBase(Canvas canvas) {
        canvas.drawLine(0, mMeasuredHeight / 2, mMaxWidth, mMeasuredHeight / 2, mBasePaint);
    }

    private void drawForeground(Canvas canvas) {
        float startX = 0;
        float stopX = 0;

        // When begin is after end, a zero-length line is drawn at the left edge, so no span shows.
        if (mForegroudBeginIndex > mForegroudEndIndex) {
            canvas.drawLine(startX, mMeasuredHeight / 2, stopX, mMeasuredHeight / 2, mForegroundPaint);
            return;
        }

        // Cells are mUnitWidth wide and the end index is inclusive, so begin 6 and end 8 with 108
        // px cells span 648 to 972.
        startX = mUnitWidth * mForegroudBeginIndex;
        stopX = mUnitWidth * (mForegroudEndIndex + 1);

        canvas.drawLine(startX, mMeasuredHeight / 2, stopX, mMeasuredHeight / 2, mForegroundPaint);
    }

    private void drawIndex(Canvas canvas) {
        // The indicator steps by mStepWidth rather than mUnitWidth, so an indicator widened to its
        // minimum size still fits at the last index.
        float startX = mIndicatorIndex * mStepWidth;
        float stopX = startX + mIndicatorWidth;

        canvas.drawLine(startX, mMeasuredHeight / 2, stopX, mMeasuredHeight / 2, mIndexPaint);
    }

    private float getIndicatorHeight() {
        return DeviceUtils.dp2px(getContext(), 2);
    }

    private float getMaxWidth() {
        // The track width comes from the display, not from the view's measured width.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DebugLogUtil.d("IndicatorView", "dm: " + dm);
        return dm.widthPixels;
    }

    /**
     * Works out how the indicator has to move to reach position pos.
     *
     * @param pos the target position
     * @return the direction and offset of the move
     */
    private MoveData getMoveData(int pos) {
        MoveData data = new MoveData();
        // Targets outside the ring, and the current position, return ORIGINAL, which moveIndicator
        // ignores.
        if (pos < 0 || pos > (mMaxLength - 1) || (pos == mIndicatorIndex)) {
            return data;
        }

        int left = countLeft(pos);
        DebugLogUtil.d("IndicatorView", "getDirection, countLeft: " + left);
        int right = countRight(pos);
        DebugLogUtil.d("IndicatorView", "getDirection, countRight: " + right);
        // The shorter route wins: in the countLeft example, 8 steps left against 2 right gives
        // RIGHT by 2. A tie, such as 5 steps each way in a ring of 10, also goes right.
        if (left - right < 0) {
            data.setDirection(Direction.LEFT);
            data.setOffset(left);
        } else if (left - right > 0) {
            data.setDirection(Direction.RIGHT);
            data.setOffset(right);
        } else {
            data.setDirection(Direction.RIGHT);
            data.setOffset(right);
        }
        return data;
    }

    private void initBasePaint() {
        mBasePaint = new Paint();
        mBasePaint.setAntiAlias(true);
        mBasePaint.setStyle(Style.FILL);
        mBasePaint.setColor(0x33FFFFFF);
        mBasePaint.setStrokeWidth(getIndicatorHeight());
    }

    private void initDefaults() {
        // Sample state used when the view is inflated from a layout: 10 cells, the indicator at 5
        // and the foreground from 6 to 8.
        mMaxLength = 10;
        mIndicatorIndex = 5;
        mForegroudBeginIndex = 6;
        mForegroudEndIndex = 8;
        mMaxWidth = getMaxWidth();
        mMinIndicatorWidth = DeviceUtils.dp2px(getContext(), 10);
    }

    private void initForegroundPaint() {
        mForegroundPaint = new Paint();
        mForegroundPaint.setAntiAlias(true);
        mForegroundPaint.setStyle(Style.FILL);
        mForegroundPaint.setColor(0xffffd800);
        mForegroundPaint.setStrokeWidth(getIndicatorHeight());
    }

    private void initIndexPaint() {
        mIndexPaint = new Paint();
        mIndexPaint.setAntiAlias(true);
        mIndexPaint.setStyle(Style.FILL);
        mIndexPaint.setColor(0xFFFFFFFF);
        mIndexPaint.setStrokeWidth(getIndicatorHeight());
    }

    private void initParams(int indicatorIndex, int foregroudBeginIndex, int foregroudEndIndex, int maxLength) {
        DebugLogUtil.d("IndicatorView", "initParams, mIndicatorIndex: " + indicatorIndex
                + ", mForegroudBeginIndex: " + foregroudBeginIndex
                + ", mForegroudEndIndex: " + foregroudEndIndex
                + ", mMaxLength: " + maxLength);

        mMaxLength = maxLength;
        // A negative index is clamped to 0. mIndicatorIndex must be set before
        // setForegroudBeginIndex, which reads it.
        mIndicatorIndex = indicatorIndex < 0 ? 0 : indicatorIndex;
        setForegroudBeginIndex(foregroudBeginIndex);
        mForegroudEndIndex = foregroudEndIndex;

        mMaxWidth = getMaxWidth();
        mMinIndicatorWidth = DeviceUtils.dp2px(getContext(), 10);

        DebugLogUtil.d("IndicatorView", "initParams, mMaxWidth: " + mMaxWidth + ", mMinIndicatorWidth: " + mMinIndicatorWidth);
    }

    private void moveLeft(int offset) {
        DebugLogUtil.d("IndicatorView", "moveLeft, offset: " + offset);
        boolean moveBelowZero = false;
        // Wrapping example with 10 cells: index 2 moved left by 4 gives -2, so the index becomes
        // 8.
        if (mIndicatorIndex - offset < 0) {
            mIndicatorIndex = mMaxLength + (mIndicatorIndex - offset);
            moveBelowZero = true;
        } else {
            mIndicatorIndex -= offset;
        }

        if (moveBelowZero) {
            // After wrapping, a foreground that reaches the new index is cut to end just before
            // it, at 7 in that example.
            if (mForegroudEndIndex >= mIndicatorIndex) {
                mForegroudEndIndex = mIndicatorIndex - 1;
            }
        } else if (mForegroudEndIndex <= (mIndicatorIndex + offset)
                && mForegroudEndIndex >= mIndicatorIndex) {
            // Without wrapping, an end lying between the new and old index is cut to end just
            // before the indicator. For 5 moved left by 2, ends 3 to 5 become 2.
            mForegroudEndIndex = mIndicatorIndex - 1;
        }

        invalidate();
    }

    private void moveRight(int offset) {
        DebugLogUtil.d("IndicatorView", "moveRigth, offset: " + offset);
        boolean moveBeyondMax = false;
        // Wrapping example with 10 cells: index 8 moved right by 3 gives 11, so the index becomes
        // 1.
        if (mIndicatorIndex + offset > mMaxLength - 1) {
            mIndicatorIndex = mIndicatorIndex + offset - mMaxLength;
            moveBeyondMax = true;
        } else {
            mIndicatorIndex += offset;
        }

        if (moveBeyondMax) {
            // compare against the index before wrapping around
            if (mForegroudBeginIndex >= (mIndicatorIndex - offset + mMaxLength)) {
                // In that example a begin of 8 or more is pushed to mMaxLength, past the last
                // cell, so any end inside the ring leaves an empty span.
                mForegroudBeginIndex = mMaxLength;
            }
        } else if (mForegroudBeginIndex >= (mIndicatorIndex - offset)
                && mForegroudBeginIndex <= mIndicatorIndex) {
            // Without wrapping, a begin lying between the old and new index moves to just after
            // the indicator. For 5 moved right by 2, begins 5 to 7 become 8.
            mForegroudBeginIndex = mIndicatorIndex + 1;
        }

        invalidate();
    }

    private void setForegroudBeginIndex(int foregroudBeginIndex) {
        // On the last cell the given begin is just shifted up by one. Otherwise it is raised to
        // just after the indicator unless it is already past it, so indicator 5 with begin 3 gives
        // 6.
        if (mIndicatorIndex == mMaxLength - 1) {
            mForegroudBeginIndex = foregroudBeginIndex + 1;
        } else {
            mForegroudBeginIndex = (foregroudBeginIndex > mIndicatorIndex) ? foregroudBeginIndex : (mIndicatorIndex + 1);
        }
    }

    /**
     * Does nothing if the view is already visible; otherwise it fades in over 200 ms, as hide
     * fades out.
     */
    public void show() {
        if (getVisibility() == VISIBLE) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        this.setAnimation(animation);
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        this.setAnimation(animation);
        this.setVisibility(GONE);
    }

    public int getIndicatorIndex() {
        return mIndicatorIndex;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    public void moveIndicator(int pos) {
        DebugLogUtil.d("IndicatorView", "move, mIndicatorIndex: " + mIndicatorIndex + ", index: " + pos);
        MoveData data = getMoveData(pos);
        DebugLogUtil.d("IndicatorView", "move, data: " + data.toString());
        switch (data.getDirection()) {
            case LEFT:
                moveLeft(data.getOffset());
                break;
            case RIGHT:
                moveRight(data.getOffset());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a 1080 px display and 10 cells, mUnitWidth is 108. The indicator is at least
        // mMinIndicatorWidth wide, and mStepWidth = (1080 - 108) / 9 = 108, so index 9 spans 972
        // to 1080.
        mUnitWidth = mMaxWidth / mMaxLength;

        mIndicatorWidth = mUnitWidth < mMinIndicatorWidth ? mMinIndicatorWidth : mUnitWidth;
        mStepWidth = (mMaxWidth - mIndicatorWidth) / (mMaxLength - 1);

        drawBase(canvas);
        drawForeground(canvas);
        drawIndex(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = getMeasuredHeight();
        DebugLogUtil.d("IndicatorView", "onMeasure, measuredWidth: " + mMeasuredWidth
                + ", measuredHeight: " + mMeasuredHeight);
    }

    public void update(int indicatorIndex, int foregroudBeginIndex, int foregroudEndIndex, int maxLength) {
        DebugLogUtil.d("IndicatorView", "update, mIndicatorIndex: " + indicatorIndex
                + ", mForegroudBeginIndex: " + mForegroudBeginIndex
                + ", mForegroudEndIndex: " + mForegroudEndIndex
                + ", mMaxLength: " + maxLength);

        // A negative index keeps the current one, rather than clamping to 0 as the constructor
        // does.
        mIndicatorIndex = indicatorIndex < 0 ? mIndicatorIndex : indicatorIndex;
        // mMaxLength still holds the previous length here, because it is assigned after the
        // foreground indices.
        setForegroudBeginIndex(foregroudBeginIndex);
        mForegroudEndIndex = foregroudEndIndex;
        mMaxLength = maxLength;
        invalidate();
    }
}
