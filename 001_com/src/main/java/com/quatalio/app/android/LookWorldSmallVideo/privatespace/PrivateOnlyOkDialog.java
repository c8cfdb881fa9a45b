/*
 * Builds a non-cancelable AmigoAlertDialog with a title, a message and a single confirm button.
 * The button click is forwarded to an IPrivateOnlyOkDialog callback given at construction.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$string;

public class PrivateOnlyOkDialog {
    private Context mContext;
    /**
     * Keeps the dialog from the latest getDialog call. Each call replaces it.
     */
    private Dialog dialog;
    private IPrivateOnlyOkDialog mDialog;
    private String mInfo,mTitle;
    private static final String TAG ="FileManager_PrivateOnlyOkDialog" ;

    public PrivateOnlyOkDialog(Context context, String title, String info, IPrivateOnlyOkDialog dialog){
        this.mContext = context;
        this.mTitle = title;
        this.mInfo = info;
        this.mDialog = dialog;
    }
      
    public Dialog getDialog(){
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mTitle); 
        builder.setMessage(mInfo); 
        builder.setPositiveButton(mContext.getString(R$string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mDialog.onOnlyOkDialogClick();
                    }
                });
        // With cancelable set to false, the back key and outside touches do not close the dialog,
        // so the confirm button is the only way out.
        builder.setCancelable(false);
        dialog = builder.create();
        return dialog;
    }
   
    /**
     * Implemented by the caller to react to the confirm button.
     */
    public interface IPrivateOnlyOkDialog{
        void onOnlyOkDialogClick();
    }
}
