/*
 * Two reporting hooks, one for download and one for launch, each given a context.
 */
package com.pritevik.storylocker.instantapp.statistics;

import android.content.Context;

public interface IStatistics {

    void downloadStatistics(Context context);

    void launchStatistics(Context context);
}
