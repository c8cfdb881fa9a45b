package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

/**
 * A hot word of the Baidu hot list, kept with the item it came from.
 */
public class BdHotWord {

    private final CpuNativeCardItem mData;

    public BdHotWord(CpuNativeCardItem data) {
        mData = data;
    }

    public CpuNativeCardItem getData() {
        return mData;
    }

    public String getHotWord() {
        return mData.getHotWord();
    }

    public double getScore() {
        return mData.getScore();
    }

    public String getThumbUrl() {
        return mData.getThumbUrl();
    }

    @Override
    public String toString() {
        return "BdHotWord{" + getHotWord() + ", score=" + getScore() + "}";
    }
}
