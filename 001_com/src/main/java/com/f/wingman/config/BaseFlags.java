package com.f.wingman.config;

/**
 * Base of the flag holders of this package.
 */
public abstract class BaseFlags {
}
