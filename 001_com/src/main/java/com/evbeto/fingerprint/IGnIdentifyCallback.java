/*
 * Receives fingerprint identification events; FingerprintUiHelper calls only onIdentified(0,
 * false) and onNoMatch.
 */
package com.evbeto.fingerprint;

import android.os.Message;

public interface IGnIdentifyCallback {
    void onInput();

    void onWaitingForInput();

    void onIdentified(int fingerId, boolean updated);

    void onNoMatch(int errorCode);

    void onCaptureFailed(int errorCode);

    void onCaptureCompleted();

    void onExtIdentifyMsg(Message message, String fingerName);
}
