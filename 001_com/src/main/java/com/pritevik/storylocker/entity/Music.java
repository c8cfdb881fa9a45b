package com.pritevik.storylocker.entity;

public class Music {
    private String mMusicName;
    private String mArtist;

    public enum State {
        PLAYER, PREPARE
    }

    public String getmMusicName() {
        return mMusicName;
    }

    public String getmArtist() {
        return mArtist;
    }
}
