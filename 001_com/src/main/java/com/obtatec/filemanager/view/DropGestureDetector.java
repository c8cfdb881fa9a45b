package com.obtatec.filemanager.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects a two-finger pull down. A drop begins when a second finger touches; while the fingers
 * move, the drop factor is how far they have come down, from 0 to 1 (a full drop is a fifth of
 * the screen height); the drop ends when a finger lifts.
 */
public class DropGestureDetector {

    public interface OnDropGestureListener {
        boolean onDropBegin(DropGestureDetector detector);

        boolean onDrop(DropGestureDetector detector);

        void onDropEnd(DropGestureDetector detector);
    }

    public static class SimpleOnDropGestureListener implements OnDropGestureListener {
        @Override
        public boolean onDropBegin(DropGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onDrop(DropGestureDetector detector) {
            return true;
        }

        @Override
        public void onDropEnd(DropGestureDetector detector) {
        }
    }

    private final OnDropGestureListener mListener;
    private final float mFullDropDistance;
    private boolean mInProgress;
    private float mStartY;
    private float mDropFactor;

    public DropGestureDetector(Context context, OnDropGestureListener listener) {
        mListener = listener;
        mFullDropDistance = context.getResources().getDisplayMetrics().heightPixels / 5f;
    }

    public float getDropFactor() {
        return mDropFactor;
    }

    private static float averageY(MotionEvent event) {
        float sum = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            sum += event.getY(i);
        }
        return sum / event.getPointerCount();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mInProgress && event.getPointerCount() == 2) {
                    mStartY = averageY(event);
                    mDropFactor = 0f;
                    mInProgress = mListener.onDropBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress && event.getPointerCount() >= 2) {
                    float distance = averageY(event) - mStartY;
                    mDropFactor = Math.max(0f, Math.min(1f, distance / mFullDropDistance));
                    mListener.onDrop(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mInProgress = false;
                    mListener.onDropEnd(this);
                }
                break;
            default:
                break;
        }
        return mInProgress;
    }
}
