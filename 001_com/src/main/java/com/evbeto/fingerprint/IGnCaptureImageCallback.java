/*
 * Receives the result of a fingerprint image capture: a bitmap, or an error code.
 */
package com.evbeto.fingerprint;

import android.graphics.Bitmap;

public interface IGnCaptureImageCallback {

    void onCaptureImageCompleted(Bitmap bitmap);

    void onCaptureImageFailed(int errorCode);


}
