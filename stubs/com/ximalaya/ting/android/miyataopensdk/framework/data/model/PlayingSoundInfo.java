package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * Stand-in for the audio SDK's info on the sound that plays.
 */
public class PlayingSoundInfo {
    public long trackId;
    public long albumId;
    public String title;
    public String albumTitle;
    public boolean isPaid;
    public boolean isFree;

    public static Track trackInfo2Track(PlayingSoundInfo info) {
        return new Track(info.isPaid, info.isFree);
    }
}
