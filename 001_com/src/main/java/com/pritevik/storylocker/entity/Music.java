package com.pritevik.storylocker.entity;

/** The music of a wallpaper: its name, artist, file URL, and whether it plays. */
public class Music {
    public enum State {
        PLAYER, PREPARE
    }

    private String mMusicName;
    private String mArtist;
    private String mUrl;
    private String mMd5;
    private transient State mState = State.PREPARE;

    public String getmMusicName() {
        return mMusicName;
    }

    public String getmArtist() {
        return mArtist;
    }

    public String getmUrl() {
        return mUrl;
    }

    public String getmMd5() {
        return mMd5;
    }

    public State getmState() {
        return mState;
    }

    public void setmState(State state) {
        mState = state;
    }
}
