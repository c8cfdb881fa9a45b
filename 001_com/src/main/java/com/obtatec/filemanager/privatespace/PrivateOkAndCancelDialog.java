/*
 * Builds a two-button confirm dialog with a title and a message. It sends a press of the confirm
 * or cancel button to the matching IPrivateOkAndCancelDialog method.
 */
package com.obtatec.filemanager.privatespace;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obtatec.filemanager.R;

public class PrivateOkAndCancelDialog {

    private String mInfo;
    private String mTitle;
    private Context mContext;
    /**
     * Called from the button listeners, so it must be non-null by the time a button is pressed.
     */
    private IPrivateOkAndCancelDialog mDialog;

    public interface IPrivateOkAndCancelDialog {
        public void onOKAndCancelDialogClickOk();

        public void onOKAndCancelDialogClickCancel();
    }

    public PrivateOkAndCancelDialog(Context context, String title, String info, IPrivateOkAndCancelDialog dialog) {
        mContext = context;
        mTitle = title;
        mInfo = info;
        mDialog = dialog;
    }

    /**
     * Each call builds a new dialog, and the caller shows it. The dialog stays cancelable, so
     * dismissing it with back or an outside touch calls neither callback method.
     */
    public Dialog getDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mTitle);
        builder.setMessage(mInfo);
        builder.setPositiveButton(mContext.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.onOKAndCancelDialogClickOk();
                    }
                });

        builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.onOKAndCancelDialogClickCancel();
            }
        });
        return builder.create();
    }
}
