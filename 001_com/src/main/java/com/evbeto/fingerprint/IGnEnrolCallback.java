/*
 * Receives fingerprint enrollment events: input prompts, capture results, progress messages, the
 * enrolled finger id and failure codes.
 */
package com.evbeto.fingerprint;

import android.os.Message;

public interface IGnEnrolCallback {

    void onInput();

    void onWaitingForInput();

    void onEnrolled(int fingerId);

    void onCaptureFailed(int errorCode);

    void onCaptureCompleted();

    void onProgress(Message message);

    void onEnrollmentFailed(int errorCode);

    void onExtEnrolMsg(Message message, String fingerName);
}
