package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the Tencent (GDT) ad SDK: no network work and no ad; a rewarded video whose load always answers onError "no ad" (posted to the main thread).
 */
public class RewardVideoAD {
    private final RewardVideoADListener mListener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        mListener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onError(new AdError(AdError.NO_AD, "no ad"));
            }
        });
    }

    public int getECPM() {
        return -1;
    }

    public void showAD(Activity activity) {
    }
}
