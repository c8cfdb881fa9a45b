/*
 * Builds a confirm-and-cancel alert from a title and a message and passes each button press on to
 * an IPrivateOkAndCancelDialog callback that the caller supplies. The caller is left to show the
 * returned dialog.
 */
package com.quatalio.wingman.lwsv.privatespace;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quatalio.wingman.lwsv.filemanager.R$string;

public class PrivateOkAndCancelDialog {

    private Context mContext;
    private String mTitle;
    private String mInfo;
    private IPrivateOkAndCancelDialog mDialog;

    public PrivateOkAndCancelDialog(Context context, String title,
            String info, IPrivateOkAndCancelDialog dialog) {
        super();
        mContext = context;
        mTitle = title;
        mInfo = info;
        mDialog = dialog;
    }

    /**
     * Implemented by the caller. Each button press runs exactly one of the two methods; closing
     * the dialog in any other way runs neither, because no cancel listener is set.
     */
    public interface IPrivateOkAndCancelDialog {
        void onOKAndCancelDialogClickOk();

        void onOKAndCancelDialogClickCancel();
    }

    public Dialog getDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mTitle);
        builder.setMessage(mInfo);
        builder.setPositiveButton(mContext.getString(R$string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.onOKAndCancelDialogClickOk();
                    }
                });
        builder.setNegativeButton(mContext.getString(R$string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.onOKAndCancelDialogClickCancel();
                    }
                });
        // Every call builds a new dialog, and this class keeps no reference to it.
        return builder.create();
    }
}
