package com.quatalio.android.LookWorldShortVideo.infostream.common.util;

import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The ad items (by id) whose exposure has been reported to their monitor links.
 */
public class StatisticsMonitorUtil {

    private static final Set<String> sExposed = Collections.synchronizedSet(new HashSet<String>());

    public static void addExposureInfoBean(InfoStreamNewsBean bean) {
        sExposed.add(bean.getId());
    }

    public static boolean hasExposureInfoBean(InfoStreamNewsBean bean) {
        return sExposed.contains(bean.getId());
    }

    public static void removeExposureInfoBean(InfoStreamNewsBean bean) {
        sExposed.remove(bean.getId());
    }
}
