package com.evbeto.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

/** FingerprintUiHelper turns the platform's authentication results into identify callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerprintUiHelperTest {
    private final List<String> events = new ArrayList<>();
    private Application app;

    private final IGnIdentifyCallback callback = new IGnIdentifyCallback() {
        @Override public void onInput() { events.add("input"); }
        @Override public void onWaitingForInput() { events.add("waiting"); }
        @Override public void onIdentified(int fingerId, boolean updated) { events.add("identified " + fingerId + " " + updated); }
        @Override public void onNoMatch(int errorCode) { events.add("no match " + errorCode); }
        @Override public void onCaptureFailed(int errorCode) { events.add("capture failed"); }
        @Override public void onCaptureCompleted() { events.add("capture completed"); }
        @Override public void onExtIdentifyMsg(Message message, String fingerName) { events.add("ext"); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
    }

    private ShadowFingerprintManager fingerprints() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    @Test
    public void aMatchAndAMissReachTheCallback() {
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(1);
        FingerprintUiHelper helper = FingerprintUiHelper.FingerprintUiHelperBuilder.build(app, callback);

        helper.startListening();
        fingerprints().authenticationSucceeds();
        helper.startListening();
        fingerprints().authenticationFails();

        assertEquals(List.of("identified 0 false", "no match 0"), events);
    }

    @Test
    public void withoutEnrolledFingersNothingListens() {
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(0);
        FingerprintUiHelper helper = FingerprintUiHelper.FingerprintUiHelperBuilder.build(app, callback);

        assertFalse(helper.isFingerprintAuthAvailable());
        helper.startListening();
        helper.stopListening();
        assertEquals(List.of(), events);
        // Without the vendor's freeze info the platform reports no freeze.
        assertFalse(new FingerPrintUtil(app).isFpInFreeze());
        assertEquals(0, new FingerPrintUtil(app).getFpFreezeRemainingMillis());
    }
}
