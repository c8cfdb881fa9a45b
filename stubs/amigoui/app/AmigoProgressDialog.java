// Stand-in for the vendor UI framework's progress dialog: a framework ProgressDialog.
package amigoui.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AmigoProgressDialog extends ProgressDialog {

    public AmigoProgressDialog(Context context) {
        super(context);
    }

    public AmigoProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static AmigoProgressDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, true);
    }

    public static AmigoProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static AmigoProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        AmigoProgressDialog dialog = new AmigoProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
