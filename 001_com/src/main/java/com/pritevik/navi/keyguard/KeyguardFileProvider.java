/*
 * Declares the app's own FileProvider subclass, adding no behaviour to it.
 */
package com.pritevik.navi.keyguard;

import androidx.core.content.FileProvider;

public class KeyguardFileProvider extends FileProvider {}
