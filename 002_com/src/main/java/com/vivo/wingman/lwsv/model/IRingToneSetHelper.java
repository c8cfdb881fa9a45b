/*
 * Declares ringtone helpers keyed by an int type: setting a tone from a Uri, resolving a file path
 * to a Uri, and reading a summary.
 */
package com.vivo.wingman.lwsv.model;

import android.content.Context;
import android.net.Uri;

public interface IRingToneSetHelper {
	public boolean setRingTone(Context context, int type, Uri ringtoneUri);
	public String getRingtoneSummaryQc(Context context, int type);
	public Uri getRingtoneUri(Context context, String filePath);
	public void setRingToneBeginning(final Context context, final int type,
			final Uri uri);
}
