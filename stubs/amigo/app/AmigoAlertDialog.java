// Stand-in for the vendor framework's older alert dialog name: the same dialog as
// amigoui.app.AmigoAlertDialog.
package amigo.app;

import android.content.Context;

public class AmigoAlertDialog extends amigoui.app.AmigoAlertDialog {

    protected AmigoAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends amigoui.app.AmigoAlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int theme) {
            super(context, theme);
        }
    }
}
