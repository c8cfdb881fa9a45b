/*
 * Reads the operator system property once at class load and derives a flag that is true only when
 * the property matches one of three fixed values, ignoring case.
 */
package com.pritevik.navi.keyguard.settings2;

import android.os.SystemProperties;

import com.pritevik.storylocker.data.AppConstantsBase;

public class OperatorConfig extends AppConstantsBase {
    public static final String operators = SystemProperties.get("ro.gn.custom.operators");

    public static final boolean isCmccOperator = ("cmcc_strategy".equalsIgnoreCase(operators)
            || "cmcc_deep".equalsIgnoreCase(operators)
            || "cmcc".equalsIgnoreCase(operators));

};
