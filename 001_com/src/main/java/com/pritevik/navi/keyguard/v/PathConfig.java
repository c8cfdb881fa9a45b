/*
 * Data root read once from Global.getDataDataPath when the class loads; InfoCollection appends
 * package names to it.
 */
package com.pritevik.navi.keyguard.v;

import com.pritevik.storylocker.Global;

public class PathConfig {
    public static String dataPath = Global.getDataDataPath();
}
