/*
 * Polls every 2000 ms and resets time-bucket statistics whose screen is no longer showing.
 * beginCheck queues the first delayed check. Each check resets the wallpaper statistics when the
 * wallpaper is not shown and the keyguard statistics when the keyguard is not shown. It then
 * either queues the next check or, once both statistics report their invalid value, removes any
 * pending one. At most one check message is pending at a time.
 */
package com.pritevik.storylocker.analysis;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pritevik.storylocker.Global;

class TimeBucketStatisticsErrorCheckManager {

    private static final String TAG = "TimeBucketStatisticsErrorCheckManager";

    private static volatile TimeBucketStatisticsErrorCheckManager mTimeBucketStatisticsErrorCheckManager;

    private Handler mHandler = null;

    private Context mContext = null;

    private static final int MSG_CHECK_STATUS = 100;

    private static final long MSG_DELAY_MILLIS = 2000;

    private TimeBucketStatisticsErrorCheckManager(Context context) {
        mContext = context;
        // The no-argument Handler binds to the looper of the thread that first calls getInstance,
        // so that thread must have a looper, and every check runs on it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_CHECK_STATUS) {
                    handleMessageEntity();
                }
            }
        };
    }

    /**
     * The context from the first call is kept for the whole life of the singleton.
     */
    static TimeBucketStatisticsErrorCheckManager getInstance(Context context) {
        if (mTimeBucketStatisticsErrorCheckManager == null) {
            synchronized (TimeBucketStatisticsErrorCheckManager.class) {
                if (mTimeBucketStatisticsErrorCheckManager == null) {
                    mTimeBucketStatisticsErrorCheckManager = new TimeBucketStatisticsErrorCheckManager(context);
                }
            }
        }

        return mTimeBucketStatisticsErrorCheckManager;
    }

    private void handleMessageEntity() {
        resetStatisticsIfNeeded(mContext);
        if (isStatisticsEnd()) {
            // stop statistics
            removeMessage();
        } else {
            sendMessage();
        }
    }

    private boolean isStatisticsEnd() {
        boolean isKeyguardShownStatisticsEnd = TimeBucketStatisticsPolicy.isKeyguardShownStatisticsInvalidValue();
        boolean isWallpaperShownStatisticsEnd = TimeBucketStatisticsPolicy.isWallpaperShownStatisticsInvalidValue();

        // Polling ends only when both statistics are invalid; one active statistic keeps it going.
        if (isKeyguardShownStatisticsEnd && isWallpaperShownStatisticsEnd) {
            return true;
        }

        return false;
    }

    private void removeMessage() {
        if (mHandler != null && mHandler.hasMessages(MSG_CHECK_STATUS)) {
            mHandler.removeMessages(MSG_CHECK_STATUS);
        }
    }

    private void resetStatisticsIfNeeded(Context context) {
        if (!Global.isWallpaperShown(context)) {
            TimeBucketStatisticsPolicy.resetWallPaperShownStatistics(context);
        }

        if (!Global.isKeyguardShown(context)) {
            TimeBucketStatisticsPolicy.resetKeyguardShownStatistics();
        }
    }

    private void sendMessage() {
        // The hasMessages guard keeps repeated beginCheck calls from stacking extra checks.
        if (mHandler != null && !mHandler.hasMessages(MSG_CHECK_STATUS)) {
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, MSG_DELAY_MILLIS);
        }
    }

    void beginCheck() {
        sendMessage();
    }

    void stopCheck() {
        // A stop request is ignored while either statistic is still active, so polling goes on
        // until a later check finds both ended.
        if (isStatisticsEnd()) {
            removeMessage();
        }
    }
}
