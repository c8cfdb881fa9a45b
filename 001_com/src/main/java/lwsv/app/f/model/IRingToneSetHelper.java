/*
 * Declares ringtone helpers that read a summary, set a ringtone, map a path to a URI and set one
 * from the start.
 */
package lwsv.app.f.model;

import android.content.Context;
import android.net.Uri;

public interface IRingToneSetHelper {

	public String getRingtoneSummaryQc(Context ctx, int type);

	public boolean setRingTone(Context ctx, int type, Uri uri);

	public Uri getRingtoneUri(Context ctx, String las_path);

	public void setRingToneBeginning(Context ctx, int type, Uri uri);
}
