/*
 * Reports an analytics event for an app-activation record through HKAgent, passing the bean's URL,
 * recommend type and use id, in that order, as string parameters.
 */
package com.pritevik.navi.keyguard.appactive;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.entity.AppActiveBean;

import java.util.ArrayList;
import java.util.List;

public class AppActiveEventReporter {

    public static void onEvent(Context context, int event, AppActiveBean appActiveBean) {
        List<String> list = new ArrayList<>();
        list.add(appActiveBean.getUrl());
        list.add(String.valueOf(appActiveBean.getStatsRecommendType()));
        list.add(String.valueOf(appActiveBean.getStatsUseId()));
        HKAgent.onCommonEvent(context, event, list);
    }
}
