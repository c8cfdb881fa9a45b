/*
 * Event ids here are compile-time String constants, so Java copies their values into any class
 * that uses them, and changing a value only takes effect once those classes are recompiled.
 */
package com.pritevik.storylocker.analysis;

/**
 * Event ids come in show/click pairs per crystal ball entry, plus image events. Each value is its
 * constant name in lower case.
 */
public class UmEvent {

    /**
     * The plain show and click ids carry no entry qualifier, unlike the bottom, pull-down and
     * extra variants.
     */
    public static final String CRYSTAL_BALL_SHOW = "crystal_ball_show";
    public static final String CRYSTAL_BALL_BOTTOM_SHOW = "crystal_ball_bottom_show";
    /**
     * This click id has no matching show id.
     */
    public static final String CRYSTAL_BALL_INFO_ZONE_CLICK = "crystal_ball_info_zone_click";

    public static final String CRYSTAL_BALL_CLICK = "crystal_ball_click";
    public static final String CRYSTAL_BALL_BOTTOM_CLICK = "crystal_ball_bottom_click";

    public static final String CRYSTAL_BALL_PULL_DOWN_CLICK = "crystal_ball_pull_down_click";
    public static final String CRYSTAL_BALL_PULL_DOWN_SHOW = "crystal_ball_pull_down_show";
    public static final String CRYSTAL_BALL_EXTRA_CLICK = "crystal_ball_extra_click";
    public static final String CRYSTAL_BALL_EXTRA_SHOW = "crystal_ball_extra_show";
    /**
     * Like the info-zone click, this id has no partner.
     */
    public static final String KEYGUARD_START_DETAIL = "keyguard_start_detail";

    /**
     * The image events are one show id and two click ids, split by link and source.
     */
    public static final String IMG_SHOW = "img_show";
    public static final String IMG_CLICK_LINK = "img_click_link";
    public static final String IMG_CLICK_SOURCE = "img_click_source";
}
