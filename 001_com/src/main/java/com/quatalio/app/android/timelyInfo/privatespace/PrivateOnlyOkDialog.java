/*
 * Builds a one-button alert dialog from a title and message whose only exit is the confirm button,
 * which calls back into IPrivateOnlyOkDialog. getDialog creates a new Dialog each time and keeps
 * the latest one in a field.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quatalio.app.android.timelyInfo.filemanager.R$string;

public class PrivateOnlyOkDialog {
    private static final String TAG = "FileManager_PrivateOnlyOkDialog";
    private Context mContext;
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

    public Dialog getDialog() {
        AmigoAlertDialog.Builder dialog = new AmigoAlertDialog.Builder(mContext);
        dialog.setTitle(mTitle);
        dialog.setMessage(mInfo);
        dialog.setPositiveButton(mContext.getString(R$string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.onOnlyOkDialogClick();
                    }
                });
        // Not cancelable, so the back key and outside taps don't dismiss it, and the confirm
        // callback is the only way out.
        dialog.setCancelable(false);
        this.dialog = dialog.create();
        return this.dialog;
    }

    public interface IPrivateOnlyOkDialog {
        void onOnlyOkDialogClick();
    }

}
