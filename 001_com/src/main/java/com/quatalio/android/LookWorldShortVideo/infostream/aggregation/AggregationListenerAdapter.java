/*
 * Supplies empty onClick and onClose bodies, so a listener subclass overrides only the callbacks
 * it needs.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.aggregation;

import com.quatalio.android.LookWorldShortVideo.infostream.ISmartInfoAggregation;

public class AggregationListenerAdapter implements ISmartInfoAggregation.Listener {

    @Override
    public void onClick() {

    }

    @Override
    public void onClose() {

    }
}
