/*
 * Declares ringtone helpers: set a tone of an int type to a Uri, map a file path to a Uri,
 * summarize per request code.
 */
package com.obtatec.filemanager.model;

import android.content.Context;
import android.net.Uri;

public interface IRingToneSetHelper {

	public abstract boolean setRingTone(Context context, int type, Uri uri);

	public abstract void setRingToneBeginning(Context context, int type,
			Uri uri);

	public abstract String getRingtoneSummaryQc(Context context, int requestCode);

	public abstract Uri getRingtoneUri(Context context, String path);

}
