/*
 * Builds an alert dialog that shows a title and message with confirm and cancel buttons, and
 * forwards each button press to an IPrivateOkAndCancelDialog callback given at construction.
 */
package lwsv.app.f.privatespace;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import lwsv.app.f.filemanager.R;

public class PrivateOkAndCancelDialog {
    private Context mContext;
    private String mTitle;
    private String mInfo;
    private IPrivateOkAndCancelDialog mDialog;
    public interface IPrivateOkAndCancelDialog {
        public void onOKAndCancelDialogClickOk();
        public void onOKAndCancelDialogClickCancel();
    }
    /**
     * The callback must be non-null by the time a button is pressed, since both click handlers
     * call it without a check.
     */
    public PrivateOkAndCancelDialog(Context c, String title, String info, IPrivateOkAndCancelDialog d) {
        mContext = c;
        mTitle = title;
        mInfo = info;
        mDialog = d;
    }
    
    public Dialog getDialog() {
        // Each call builds and returns a new dialog; the caller is responsible for showing and
        // dismissing it.
        AmigoAlertDialog.Builder adb = new AmigoAlertDialog.Builder(mContext);
        adb.setTitle(mTitle);
        adb.setMessage(mInfo);
        adb.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.onOKAndCancelDialogClickOk();
            }
        });
        adb.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.onOKAndCancelDialogClickCancel();
            }
        });
        Dialog dialog = adb.create();
        return dialog;
    }
}
