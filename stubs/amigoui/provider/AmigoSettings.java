// Stand-in for the vendor framework's system settings table (amigoui.provider.AmigoSettings), which
// the file manager reads by reflection (SecretManager: "is_exist_private_space"): the values live
// in the platform's system settings.
package amigoui.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public final class AmigoSettings {

    private AmigoSettings() {
    }

    public static int getInt(ContentResolver resolver, String name, int def) {
        return Settings.System.getInt(resolver, name, def);
    }
}
