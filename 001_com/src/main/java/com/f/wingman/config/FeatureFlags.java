/*
 * Final subclass of BaseFlags whose private constructor stops outside code from creating
 * instances.
 */
package com.f.wingman.config;

public final class FeatureFlags extends BaseFlags {

    private FeatureFlags() {
    }
}
