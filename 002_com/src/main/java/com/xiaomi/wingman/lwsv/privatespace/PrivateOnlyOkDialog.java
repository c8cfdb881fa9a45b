/*
 * Builds a confirmation dialog with a title, a message and a single confirm button that reports
 * the tap to the IPrivateOnlyOkDialog given at construction, which must be non-null.
 */
package com.xiaomi.wingman.lwsv.privatespace;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.vivo.wingman.lwsv.filemanager.R;

public class PrivateOnlyOkDialog{
    private static final String TAG = "FileManager_PrivateOnlyOkDialog";
    private Context mContext ;
    private String mTitle;
    private String mInfo;
    private IPrivateOnlyOkDialog mDialog;
    private Dialog dialog;
    
    public PrivateOnlyOkDialog(Context context, String title, String info,
            IPrivateOnlyOkDialog dialog) {
        mContext = context;
        mTitle = title;
        mInfo = info;
        mDialog = dialog;
    }

    /**
     * Creates a new dialog on every call and keeps the latest one in the dialog field.
     */
    public Dialog getDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mTitle);
        builder.setMessage(mInfo);
        builder.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mDialog.onOnlyOkDialogClick();
            }
        });
        // Back and outside touches cannot cancel the dialog, so the user leaves it through the
        // confirm button, which fires the callback.
        builder.setCancelable(false);
        dialog = builder.create();
        return dialog;
    }

    public interface IPrivateOnlyOkDialog {
        void onOnlyOkDialogClick();
    }
}
