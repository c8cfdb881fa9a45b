package com.smart.system.statistics;

import android.content.Context;

import java.util.List;

/**
 * Reports the events of one statistics source to the store.
 */
public class StatisticsAgent {
    private final Context mContext;
    private final String mSourceId;

    public StatisticsAgent(Context context, String sourceId) {
        mContext = context;
        mSourceId = sourceId;
    }

    /** Keeps an event with its values in the order given (the receiver reads them by index). */
    public void onCommonEvent(int eventId, List<String> values) {
        StatisticsSdk sdk = StatisticsSdk.getInstance();
        sdk.init(mContext);
        sdk.addEvent(mSourceId, eventId, values);
    }
}
