/*
 * Holds two package-visible long values, set together or left at zero.
 */
package com.pritevik.navi.keyguard.adnotification;

public class LongPair {
    public LongPair() {
    }

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    long first;
    long second;
}
