package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.videoplayer.SmartVideoView;

/**
 * The ads shown over a video: one ad place over the whole player (with a close button and a
 * button that plays the video) and one small ad in a corner. The card or page is told when the
 * user closes the ad or starts the video from it.
 */
public class SmartVideoViewAdPlace {

    /**
     * The card's side of the ad place.
     */
    public interface Callback {
        void onClickAdStart();

        void onClickAdClose();

        default boolean backPress() {
            return false;
        }

        default void setTitleTextView(String content) {
        }
    }

    /**
     * The page's side of the small ad; it overrides what it uses.
     */
    public static class OnEventListenerAdapter {
        public void onClickAdClose() {
        }
    }

    private final Context mContext;
    private final SmartVideoView mVideoView;
    @Nullable
    private final Callback mCallback;
    private FrameLayout mAdPlace;
    private AdBaseView mAdBaseView;
    private FrameLayout mTinyAdPlace;

    public SmartVideoViewAdPlace(Context context, SmartVideoView videoView, @Nullable Callback callback) {
        mContext = context;
        mVideoView = videoView;
        mCallback = callback;
    }

    @Nullable
    public AdBaseView getAdBaseView() {
        return mAdBaseView;
    }

    /**
     * Puts the ad over the player; false where one is shown already. scene is the player state
     * the ad came for.
     */
    public boolean addAdPlace(AdBaseView adView, int scene) {
        if (mAdBaseView != null || adView == null) {
            return false;
        }
        CommonUtils.removeFromParent(adView);
        mAdPlace = new FrameLayout(mContext);
        mAdPlace.setBackgroundColor(Color.BLACK);
        mAdPlace.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mAdPlace.addView(button("✕", v -> {
            removeAdPlace();
            if (mCallback != null) {
                mCallback.onClickAdClose();
            }
        }), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        mAdPlace.addView(button("▶", v -> {
            removeAdPlace();
            if (mCallback != null) {
                mCallback.onClickAdStart();
            }
        }), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        mVideoView.addView(mAdPlace, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mAdBaseView = adView;
        return true;
    }

    public void removeAdPlace() {
        if (mAdPlace != null) {
            mVideoView.removeView(mAdPlace);
            mAdPlace = null;
        }
        if (mAdBaseView != null) {
            mAdBaseView.onDestroy();
            mAdBaseView = null;
        }
    }

    /**
     * Shows the small ad in the player's bottom corner, in place of any shown before.
     */
    public void addTinyAd(AdBaseView adView, final OnEventListenerAdapter listener) {
        removeTinyAdIfNeed();
        CommonUtils.removeFromParent(adView);
        mTinyAdPlace = new FrameLayout(mContext);
        mTinyAdPlace.addView(adView);
        mTinyAdPlace.addView(button("✕", v -> {
            removeTinyAdIfNeed();
            if (listener != null) {
                listener.onClickAdClose();
            }
        }), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        mVideoView.addView(mTinyAdPlace, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    public void removeTinyAdIfNeed() {
        if (mTinyAdPlace != null) {
            mVideoView.removeView(mTinyAdPlace);
            mTinyAdPlace = null;
        }
    }

    /**
     * Fades the small ad out, then removes it and runs end; end runs at once where none is shown.
     */
    public void removeTinyAdWithAnim(final Runnable end) {
        final View tiny = mTinyAdPlace;
        if (tiny == null) {
            end.run();
            return;
        }
        tiny.animate().alpha(0f).setDuration(300).withEndAction(() -> {
            if (mTinyAdPlace == tiny) {
                removeTinyAdIfNeed();
            }
            end.run();
        }).start();
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0x88000000);
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setOnClickListener(listener);
        return button;
    }
}
