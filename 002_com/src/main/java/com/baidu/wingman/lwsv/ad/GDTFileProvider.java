/*
 * Subclasses the support library FileProvider without adding or overriding any behaviour.
 */
package com.baidu.wingman.lwsv.ad;

import android.support.v4.content.FileProvider;

public class GDTFileProvider extends FileProvider {



}
