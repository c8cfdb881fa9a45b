package com.smart.system.videoplayer;

/**
 * One video to play: its address, title, whether the title hides while it plays, its length
 * (ms) and whether related videos are offered at its end.
 */
public class SmartDataSource {
    final String url;
    final String title;
    final boolean hideTitleWhenPlaying;
    final long duration;
    boolean supportRelation;

    public SmartDataSource(String url, String title, boolean hideTitleWhenPlaying, long duration) {
        this.url = url;
        this.title = title;
        this.hideTitleWhenPlaying = hideTitleWhenPlaying;
        this.duration = duration;
    }

    public SmartDataSource setSupportRelation(boolean supportRelation) {
        this.supportRelation = supportRelation;
        return this;
    }
}
