/*
 * Builds a single-button alert from a title and a message and sends the confirm press to an
 * IPrivateOnlyOkDialog callback. Because the dialog is not cancelable, back presses and outside
 * touches do not close it, so the user can close it only with the confirm button.
 */
package com.quatalio.wingman.lwsv.privatespace;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quatalio.wingman.lwsv.filemanager.R$string;

public class PrivateOnlyOkDialog {
    private Context mContext;
    /**
     * Holds the most recent dialog built by getDialog; each call replaces it.
     */
    private Dialog dialog;
    private String mTitle;
    private String mInfo;
    private IPrivateOnlyOkDialog mDialog;
    private static final String TAG = "FileManager_PrivateOnlyOkDialog";
    
    public PrivateOnlyOkDialog(Context context, String title,
            String info, IPrivateOnlyOkDialog dialog) {
        super();
        mContext = context;
        mTitle = title;
        mInfo = info;
        mDialog = dialog;
    }

    public interface IPrivateOnlyOkDialog{
        void onOnlyOkDialogClick();
    }

    public Dialog getDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mTitle);
        builder.setMessage(mInfo);
        builder.setPositiveButton(mContext.getString(R$string.confirm), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.onOnlyOkDialogClick();
            }
        });
        builder.setCancelable(false);
        dialog = builder.create();
        
        return dialog;
    }
}
