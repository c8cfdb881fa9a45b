// Stand-in for the device ROM's security password (android.util.AmigoSecurityPassWord, a ROM
// framework API, not served anywhere): whether the user has set the security password, which the
// device's password screen (com.obtatec.encryptspace.PasswordActivity here) keeps in the secure
// settings.
package android.util;

import android.content.Context;
import android.provider.Settings;

public final class AmigoSecurityPassWord {
    public static final String SETTING = "security_password";

    private AmigoSecurityPassWord() {
    }

    public static boolean isSecurityPasswordEnable(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), SETTING) != null;
    }
}
