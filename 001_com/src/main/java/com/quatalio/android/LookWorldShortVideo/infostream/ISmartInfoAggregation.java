package com.quatalio.android.LookWorldShortVideo.infostream;

import android.view.View;

import com.quatalio.android.LookWorldShortVideo.infostream.aggregation.BdAggregation;

/**
 * An aggregation of topics the host can show as a card.
 */
public interface ISmartInfoAggregation {

    BdAggregation getAggData();

    View getView();

    void handleImpression();

    void handleImpression(View view);

    void setListener(Listener l);

    interface Listener {

        void onClick();

        void onClose();
    }
}
