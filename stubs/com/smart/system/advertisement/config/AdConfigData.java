package com.smart.system.advertisement.config;

/**
 * Stand-in for the ad service's per-slot settings: the slot's own id and its id at the ad source.
 */
public class AdConfigData {
    public String adId;
    public String partnerPosId;
}
