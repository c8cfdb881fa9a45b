package com.ximalaya.ting.android.opensdk.model.album;

/**
 * Stand-in for the audio SDK's album.
 */
public class Album {
    public boolean isExtension;
    public String responseId;
    private long id;
    private long uid;
    private String albumTitle;
    private String validCover;
    private long totalTrackCount;
    private long playCount;
    private boolean hasSubscribed;
    private boolean finishedForSite;
    private boolean paid;

    public Album(long id, long uid, String albumTitle, long totalTrackCount, long playCount) {
        this.id = id;
        this.uid = uid;
        this.albumTitle = albumTitle;
        this.totalTrackCount = totalTrackCount;
        this.playCount = playCount;
    }

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getValidCover() {
        return validCover;
    }

    public long getTotalTrackCount() {
        return totalTrackCount;
    }

    public long getPlayCount() {
        return playCount;
    }

    public boolean isHasSubscribed() {
        return hasSubscribed;
    }

    public void setHasSubscribed(boolean hasSubscribed) {
        this.hasSubscribed = hasSubscribed;
    }

    public boolean isFinishedForSite() {
        return finishedForSite;
    }

    public boolean isPaid() {
        return paid;
    }
}
