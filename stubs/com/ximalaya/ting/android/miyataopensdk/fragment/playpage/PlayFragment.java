package com.ximalaya.ting.android.miyataopensdk.fragment.playpage;

import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;

/**
 * Stand-in for the audio SDK's play page: it knows the sound that plays (none until one is set).
 */
public class PlayFragment extends BaseFragment2 {
    private PlayingSoundInfo playingSoundInfo;

    public PlayingSoundInfo getPlayingSoundInfo() {
        return playingSoundInfo;
    }

    public void setPlayingSoundInfo(PlayingSoundInfo info) {
        playingSoundInfo = info;
    }
}
