// Stand-in for the device ROM's encryption settings (android.provider.Encryptions, a ROM framework
// API, not served anywhere): Secure.getInt reads a flag of the private space, such as
// "encrypt_dialcode_exist", which the private space's password screen
// (com.obtatec.encryptspace.PasswordActivity here) sets in the secure settings.
package android.provider;

import android.content.ContentResolver;

public final class Encryptions {
    private Encryptions() {
    }

    public static final class Secure {
        private Secure() {
        }

        public static int getInt(ContentResolver resolver, String name) {
            return Settings.Secure.getInt(resolver, name, 0);
        }
    }
}
