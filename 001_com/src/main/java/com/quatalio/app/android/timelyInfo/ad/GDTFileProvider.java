package com.quatalio.app.android.timelyInfo.ad;

import androidx.core.content.FileProvider;

/**
 * Adds nothing to FileProvider; all behaviour comes from the androidx superclass.
 */
public class GDTFileProvider extends FileProvider {
}
