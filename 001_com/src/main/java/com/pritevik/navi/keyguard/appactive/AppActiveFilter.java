/*
 * Decides whether a newly installed app counts as directly activated.
 */
package com.pritevik.navi.keyguard.appactive;

import com.pritevik.storylocker.entity.AppActiveBean;

public interface AppActiveFilter {

    boolean isDirectActive(AppActiveBean appActiveBean);
}
