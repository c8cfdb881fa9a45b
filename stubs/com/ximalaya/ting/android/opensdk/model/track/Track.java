package com.ximalaya.ting.android.opensdk.model.track;

/**
 * Stand-in for the audio SDK's track: a paid track may still be free to hear in full (a trial).
 */
public class Track {
    private final boolean paid;
    private final boolean free;

    public Track(boolean paid, boolean free) {
        this.paid = paid;
        this.free = free;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isFree() {
        return free;
    }
}
