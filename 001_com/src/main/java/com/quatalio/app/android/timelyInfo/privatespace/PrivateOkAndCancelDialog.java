/*
 * Builds a two-button alert dialog from a title and message, and routes each button to the
 * IPrivateOkAndCancelDialog passed to the constructor. Each getDialog call creates a new Dialog
 * that the caller shows and owns. The confirm button calls onOKAndCancelDialogClickOk, and the
 * cancel button calls onOKAndCancelDialogClickCancel.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quatalio.app.android.timelyInfo.filemanager.R$string;

public class PrivateOkAndCancelDialog {
    private Context mContext;
    private String mTitle;
    private String mInfo;
    private IPrivateOkAndCancelDialog mDialog;

    public PrivateOkAndCancelDialog(Context context, String title, String info,
            IPrivateOkAndCancelDialog dialog) {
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
                        // The listener is dereferenced only when a button is clicked, so it must
                        // be non-null by then.
                        mDialog.onOKAndCancelDialogClickOk();
                    }
                });
        dialog.setNegativeButton(mContext.getString(R$string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.onOKAndCancelDialogClickCancel();
                    }
                });
        return dialog.create();
    }

    /**
     * Implemented by the caller to react to the confirm or cancel button.
     */
    public interface IPrivateOkAndCancelDialog {
        void onOKAndCancelDialogClickOk();

        void onOKAndCancelDialogClickCancel();
    }
}
