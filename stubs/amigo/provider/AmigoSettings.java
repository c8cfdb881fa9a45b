// Stand-in for the vendor framework's system settings table: the values live in the platform's
// system settings.
package amigo.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public final class AmigoSettings {

    private AmigoSettings() {
    }

    public static String getString(ContentResolver resolver, String name) {
        return Settings.System.getString(resolver, name);
    }
}
