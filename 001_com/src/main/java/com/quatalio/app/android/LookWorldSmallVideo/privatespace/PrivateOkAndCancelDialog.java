/*
 * Builds an AmigoAlertDialog with a title, a message, and confirm and cancel buttons. Each button
 * forwards its click to the IPrivateOkAndCancelDialog callback given at construction. Callers
 * create the dialog through getDialog and show it themselves.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$string;

public class PrivateOkAndCancelDialog {
    private IPrivateOkAndCancelDialog mDialog;
    private Context mContext;
    private String mInfo,mTitle;

    public PrivateOkAndCancelDialog(Context context, String title, String info, IPrivateOkAndCancelDialog dialog){
        this.mContext = context;
        this.mTitle = title;
        this.mInfo = info;
        this.mDialog = dialog;
    }
      
    /**
     * Each call builds a new dialog from the stored title and message. The callback is called only
     * from the button listeners, never during building.
     */
    public Dialog getDialog(){
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(mTitle); 
        builder.setMessage(mInfo); 
        builder.setPositiveButton(mContext.getString(R$string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	mDialog.onOKAndCancelDialogClickOk();
                    }
                });
        builder.setNegativeButton(mContext.getString(R$string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	mDialog.onOKAndCancelDialogClickCancel();
                    }
                });
        return builder.create();
    }
   
    /**
     * Implemented by the caller. Exactly one method runs for each button press, with confirm
     * mapped to Ok and cancel mapped to Cancel.
     */
    public interface IPrivateOkAndCancelDialog{
        void onOKAndCancelDialogClickOk();
        void onOKAndCancelDialogClickCancel();
    }
}
