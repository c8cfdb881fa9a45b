/*
 * Empty subclass of the AndroidX FileProvider; all file-sharing behavior comes unchanged from the
 * base class.
 */
package com.quatalio.app.android.LookWorldSmallVideo.ad;

import androidx.core.content.FileProvider;

public class GDTFileProvider extends FileProvider {
}
