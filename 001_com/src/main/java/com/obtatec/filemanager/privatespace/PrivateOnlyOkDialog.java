/*
 * Builds a single-button notice dialog with a title and a message, which reports the confirm press
 * to IPrivateOnlyOkDialog.
 */
package com.obtatec.filemanager.privatespace;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obtatec.filemanager.R;

public class PrivateOnlyOkDialog {
    
    private static final String TAG = "FileManager_PrivateOnlyOkDialog";
    
    private String mInfo;
    private String mTitle;
    private Context mContext;
    /**
     * Holds the dialog from the latest getDialog call, replaced on each call.
     */
    private Dialog dialog;
    
    private IPrivateOnlyOkDialog mDialog;
    
    public interface IPrivateOnlyOkDialog {
        public void onOnlyOkDialogClick();
    }
    
    public PrivateOnlyOkDialog(Context context, String title, String info, IPrivateOnlyOkDialog dialog) {
        mContext = context;
        mTitle =  title;
        mInfo = info;
        mDialog = dialog;
    }
    
    public Dialog getDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mTitle);
        builder.setMessage(mInfo);
        builder.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.onOnlyOkDialogClick();
            }
        });
        // Back and outside touches do not close the dialog, so the confirm button is the only way
        // to dismiss it, and that press always calls onOnlyOkDialogClick.
        builder.setCancelable(false);
        dialog = builder.create();
        return dialog;
    }
}
