package com.smart.system.advertisement.TTGroMorePackage.custom;

/**
 * Stand-in for the ad service's mediation constants.
 */
public final class Const {
    /** Error code of a custom ad source's failed load. */
    public static final int LOAD_ERROR = -1;

    private Const() {
    }
}
