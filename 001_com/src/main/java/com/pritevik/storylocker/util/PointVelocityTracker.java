package com.pritevik.storylocker.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Velocity of a finger from the points it passed (x, y, time in ms), like a VelocityTracker fed
 * with raw points: the speed from the oldest to the newest point of the last 100 ms.
 */
public class PointVelocityTracker {
    private static final long WINDOW = 100;
    private final List<long[]> mPoints = new ArrayList<long[]>();
    private float mXVelocity;
    private float mYVelocity;

    public void addPoint(int x, int y, long time) {
        mPoints.add(new long[] {x, y, time});
        while (mPoints.size() > 1 && time - mPoints.get(0)[2] > WINDOW) {
            mPoints.remove(0);
        }
    }

    /** Works out the velocity, in pixels per {@code units} milliseconds. */
    public void computeCurrentVelocity(int units) {
        if (mPoints.size() < 2) {
            mXVelocity = 0;
            mYVelocity = 0;
            return;
        }
        long[] first = mPoints.get(0);
        long[] last = mPoints.get(mPoints.size() - 1);
        long duration = Math.max(1, last[2] - first[2]);
        mXVelocity = (last[0] - first[0]) * (float) units / duration;
        mYVelocity = (last[1] - first[1]) * (float) units / duration;
    }

    public float getXVelocity() {
        return mXVelocity;
    }

    public float getYVelocity() {
        return mYVelocity;
    }

    public void clear() {
        mPoints.clear();
        mXVelocity = 0;
        mYVelocity = 0;
    }
}
