/*
 * Declares ringtone helpers keyed by an int ringtone type: setting a tone from a Uri, reading its
 * summary, and resolving a file path to a Uri.
 */
package com.quatalio.app.android.LookWorldSmallVideo.model;

import android.content.Context;
import android.net.Uri;

public interface IRingToneSetHelper {
    boolean setRingTone(Context context, int ringtoneType, Uri ringToneUri);

    void setRingToneBeginning(Context context, int ringtoneType, Uri ringToneUri);

    String getRingtoneSummaryQc(Context context, int ringtoneType);

    Uri getRingtoneUri(Context context, String strPath);
}
