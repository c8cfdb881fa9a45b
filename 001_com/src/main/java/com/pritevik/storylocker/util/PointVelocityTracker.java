package com.pritevik.storylocker.util;

public class PointVelocityTracker {
    public void computeCurrentVelocity(int value) {
    }

    public void addPoint(int value, int value2, long time) {
    }

    public Object getYVelocity() {
        return null;
    }

    public void clear() {
    }
}
