// Stand-in for the vendor UI framework's resource lookup: an id by name in the app's resources;
// "amigo_content", the framework's content frame, is the platform's content frame.
package amigoui.widget;

import android.content.Context;

public final class AmigoWidgetResource {

    private AmigoWidgetResource() {
    }

    public static int getIdentifierById(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        if (id == 0 && "amigo_content".equals(name)) {
            id = android.R.id.content;
        }
        return id;
    }
}
