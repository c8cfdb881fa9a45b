/*
 * Adapts the platform FingerprintManager authentication callbacks to an IGnIdentifyCallback. The
 * builder stores the callback in a static field before creating the helper, so all helpers share
 * the most recently built callback. startListening starts authentication only when hardware is
 * present and fingerprints are enrolled, and stopListening cancels it through the
 * CancellationSignal. Errors, failed matches and help messages are all reported as onNoMatch, and
 * success as onIdentified with finger id 0.
 */
package com.evbeto.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    static boolean support = true;
    private final FingerprintManager mFingerprintManager;
    /**
     * Non-null only between startListening and stopListening.
     */
    private CancellationSignal mCancellationSignal;
    static IGnIdentifyCallback mGnIdentifyCallback;

    public FingerprintManager getmFingerprintManager() {
        return mFingerprintManager;
    }

    public static class FingerprintUiHelperBuilder {
        public static FingerprintUiHelper build(Context context, IGnIdentifyCallback gnIdentifyCallback) {
            mGnIdentifyCallback = gnIdentifyCallback;
            return new FingerprintUiHelper(context);
        }
    }

    public boolean isFingerprintAuthAvailable() {
        return getmFingerprintManager().isHardwareDetected() && getmFingerprintManager().hasEnrolledFingerprints();
    }

    public void startListening() {
        // Without hardware or enrolled fingerprints this returns quietly and the callback receives
        // no event at all.
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A fresh signal is needed for each start because a cancelled signal stays cancelled.
        mCancellationSignal = new CancellationSignal();
        // No CryptoObject and a null handler, so results are delivered on the main looper.
        getmFingerprintManager().authenticate(null, mCancellationSignal, 0 /* flags */, this, null);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            // Clearing the field makes a second stopListening call do nothing.
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // The platform error code is passed through as the no-match code; the error text is
        // dropped.
        mGnIdentifyCallback.onNoMatch(errMsgId);
    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected finger and a help message both report code 0, so the callback cannot tell
        // them apart.
        mGnIdentifyCallback.onNoMatch(0);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        mGnIdentifyCallback.onNoMatch(0);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The platform result is ignored: success always reports finger id 0 and updated false.
        mGnIdentifyCallback.onIdentified(0, false);
    }

    private FingerprintUiHelper(Context context) {
        mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
