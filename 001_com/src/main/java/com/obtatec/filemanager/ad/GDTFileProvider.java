/*
 * Extends the AndroidX FileProvider unchanged, adding no behaviour of its own.
 */
package com.obtatec.filemanager.ad;

import androidx.core.content.FileProvider;

public class GDTFileProvider extends FileProvider {

}
