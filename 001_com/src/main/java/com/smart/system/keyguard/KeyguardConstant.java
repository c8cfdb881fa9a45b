package com.smart.system.keyguard;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * Constants shared by the lock screen and the maker's libraries.
 */
public final class KeyguardConstant {
    /** Opens the camera over the lock screen while the device stays locked. */
    public static final Intent SECURE_CAMERA_INTENT = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)
            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    /** Opens the camera when the lock screen has no secure lock. */
    public static final Intent INSECURE_CAMERA_INTENT = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);

    private KeyguardConstant() {
    }
}
