/*
 * Builds an alert dialog with a title, a message and a single confirm button whose press is
 * forwarded to an IPrivateOnlyOkDialog callback.
 */
package lwsv.app.f.privatespace;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import lwsv.app.f.filemanager.R;

public class PrivateOnlyOkDialog {
    private static final String TAG = "FileManager_PrivateOnlyOkDialog";
    private Context mContext;
    private String mTitle;
    private String mInfo;
    private IPrivateOnlyOkDialog mDialog;
    private Dialog dialog;

    public interface IPrivateOnlyOkDialog {
        public void onOnlyOkDialogClick();
    }

    public PrivateOnlyOkDialog(Context c, String title, String info, IPrivateOnlyOkDialog d) {
        mContext = c;
        mTitle = title;
        mInfo = info;
        mDialog = d;
    }

    /**
     * Every call builds a new dialog and keeps the latest one in the dialog field.
     */
    public Dialog getDialog() {
        AmigoAlertDialog.Builder adb = new AmigoAlertDialog.Builder(mContext);
        adb.setTitle(mTitle);
        adb.setMessage(mInfo);
        adb.setPositiveButton(mContext.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.onOnlyOkDialogClick();
                    }
                });
        // Because the dialog cannot be cancelled, back and outside taps do not close it, leaving
        // confirm as the way out and onOnlyOkDialogClick as the single exit path.
        adb.setCancelable(false);
        dialog = adb.create();
        return dialog;
    }
}
