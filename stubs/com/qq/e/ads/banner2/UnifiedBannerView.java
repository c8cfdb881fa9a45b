package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the Tencent (GDT) ad SDK: no network work and no ad; a banner view whose load always answers onNoAD (posted, as the SDK answers later).
 */
public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener mListener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mListener = listener;
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
            }
        });
    }

    public int getECPM() {
        return -1;
    }

    public void sendWinNotification(int price) {
    }

    public void sendLossNotification(int price, int reason, String adnId) {
    }

    public void destroy() {
    }
}
