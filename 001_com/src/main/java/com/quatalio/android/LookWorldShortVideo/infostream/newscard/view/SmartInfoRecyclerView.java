/*
 * A RecyclerView that several callers can lock against touch at the same time, and that reports
 * the vertical drag direction to listeners. dispatchTouchEvent first drops every event while any
 * caller holds a disable reason. Otherwise, when listeners exist, it records the down point on
 * ACTION_DOWN and, on ACTION_MOVE, compares the vertical offset to a 25 dp slop. It notifies each
 * change of direction once before handing the event to normal RecyclerView handling.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartInfoRecyclerView extends RecyclerView {

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isScrollingPassive = false;

    /**
     * Keyed by caller, so a repeated disable from the same caller counts once and a single enable
     * clears it. Touch stays blocked until every caller has re-enabled.
     */
    private HashMap<String, String> mDisableTouchReasons = new HashMap<>();

    public SmartInfoRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SmartInfoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartInfoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This runs after the field initializers, so the 25 dp value holds; at a density of 3.0 it
        // is about 75 px.
        mTouchSlop = DeviceUtils.dp2px(context, 25);
    }

    public void doScrollByPassive(int x, int y) {
        // Scrolls through RecyclerView.scrollBy; it does not set isScrollingPassive itself, so
        // callers toggle that flag around the call.
        super.scrollBy(x, y);
    }

    public boolean isScrollingPassive() {
        return isScrollingPassive;
    }

    public void setScrollingPassive(boolean scrollingPassive) {
        isScrollingPassive = scrollingPassive;
    }

    public void setDisableTouch(String caller, boolean disable) {
        if (disable) {
            // The value repeats the key; only the key's presence matters.
            mDisableTouchReasons.put(caller, caller);
        } else {
            mDisableTouchReasons.remove(caller);
        }
    }


    //=============自定义TouchEvent=============
    public static final int ACTION_UP = 1;
    /**
     * Direction codes passed to onTouchMove: 1 means the finger moved up and 2 means it moved
     * down. They are unrelated to the MotionEvent constants that share these names.
     */
    public static final int ACTION_DOWN = 2;
    private float mDownX, mDownY;
    /**
     * Created on the first add; duplicates are rejected.
     */
    private ArrayList<OnTouchListener> mTouchListeners;
    private int mTouchSlop; // 判定为拖动的阈值
    /**
     * -1 means no direction has been reported in this gesture yet; every ACTION_DOWN resets it.
     */
    private int mActionDirection = -1;

    private void notifyTouchDown() {
        if (!CommonUtils.isEmpty(mTouchListeners)) {
            for (OnTouchListener listener : mTouchListeners) {
                listener.onTouchDown();
            }
        }
    }

    private void notifyTouchMove(int direction) {
        if (!CommonUtils.isEmpty(mTouchListeners)) {
            for (OnTouchListener listener : mTouchListeners) {
                listener.onTouchMove(direction);
            }
        }
    }

    public void addTouchListener(OnTouchListener listener) {
        if (listener != null) {
            if (mTouchListeners == null) {
                mTouchListeners = new ArrayList<>();
            }

            if (!mTouchListeners.contains(listener)) {
                mTouchListeners.add(listener);
            }
        }
    }

    public void removeTouchListener(OnTouchListener listener) {
        if (listener != null) {
            if (mTouchListeners != null) {
                mTouchListeners.remove(listener);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super blocks scrolling and child clicks as well as
        // listener tracking for the whole gesture.
        if (!mDisableTouchReasons.isEmpty()) {
            return false;
        }

        if (!CommonUtils.isEmpty(mTouchListeners)) {
            // getAction is compared unmasked, so multi-pointer actions fall through to default and
            // are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float dragX = event.getX();
                    float dragY = event.getY();
                    float moveX = dragX - mDownX;
                    float moveY = dragY - mDownY;
                    // Moves that are mostly horizontal notify nothing.
                    if (Math.abs(moveX) > Math.abs(moveY)) {//横向拖动
                    } else {//纵向
                        // The offset is measured from the down point. With a 75 px slop and a down
                        // at y=500, moving to 400 (moveY -100) reports ACTION_UP once. Moving on
                        // to 300 reports nothing. Moving back to 600 (moveY +100) reports
                        // ACTION_DOWN.
                        if (mActionDirection != ACTION_UP && moveY < 0 && Math.abs(moveY) > mTouchSlop) {
                            notifyTouchMove(ACTION_UP);
                            mActionDirection = ACTION_UP;
                        } else if (mActionDirection != ACTION_DOWN && moveY > 0 && Math.abs(moveY) > mTouchSlop) {
                            mActionDirection = ACTION_DOWN;
                            notifyTouchMove(ACTION_DOWN);
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mActionDirection = -1;
                    notifyTouchDown();
                    break;
                default:
                    break;
            }
        }
        // Tracking never consumes an event; every unblocked event still reaches RecyclerView.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Both callbacks default to no-ops, so subclasses override only what they need.
     */
    public static class OnTouchListener {
        public void onTouchDown() {

        }

        public void onTouchMove(int direction) {

        }
    }
}
