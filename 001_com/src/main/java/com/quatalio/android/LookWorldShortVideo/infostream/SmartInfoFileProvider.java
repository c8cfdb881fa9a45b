/*
 * Declares a separate FileProvider subclass that inherits all of its behavior unchanged.
 */
package com.quatalio.android.LookWorldShortVideo.infostream;

import androidx.core.content.FileProvider;

public class SmartInfoFileProvider extends FileProvider {
}
