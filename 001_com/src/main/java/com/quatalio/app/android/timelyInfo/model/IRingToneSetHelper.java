/*
 * Ringtone helpers keyed by an int type: read a summary, set a ringtone Uri, and resolve a file
 * path to a Uri.
 */
package com.quatalio.app.android.timelyInfo.model;

import android.content.Context;
import android.net.Uri;

public interface IRingToneSetHelper {
	String getRingtoneSummaryQc(Context context, int type);
	boolean setRingTone(Context context, int type, Uri uri);
	void setRingToneBeginning(Context context, int type, Uri file);

	Uri getRingtoneUri(Context context, String filePath);

}
