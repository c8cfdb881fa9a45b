/*
 * Static helpers that turn encryption outcomes into toast messages using ToastUtil and string
 * resources.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

import android.content.Context;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.R$string;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;

import java.util.List;

public class PrivateUtil {
    private static final String TAG = "FileManager_PrivateUtil";

    public static void showTip(Context context, boolean type, int reason) {
        // Only reason 0 produces a toast. type true picks the encrypt-failure text and false picks
        // the decrypt-failure text; any other reason shows nothing.
        if (reason == 0) {
            if (type) {
                ToastUtil.showToast(context, context.getString(R$string.private_encrypt_fail_exception));
            } else {
                ToastUtil.showToast(context, context.getString(R$string.private_decrypt_fail_exception));
            }
        }
    }

    public static void showToast(Context context, List<String> succList, int total,int cannot) {
        int success = succList.size();
        String message = "";
        Log.d(TAG, "total: " + total + "success:" + success);
        // success is the size of succList. When total equals success, the success text is shown.
        // Zero successes gives the failure text, with the cannot-encrypt note added when cannot is
        // positive.
        if (total == success) {            
            message = context.getString(R$string.private_encrypt_success);
            ToastUtil.showToast(context, message);
        }else if(success == 0){
            message = context.getString(R$string.private_encrypt_fail);
            if(cannot>0){
                message = message +", " + context.getString(R$string.private_msg_cannot_encrypt);
            }
            ToastUtil.showToast(context, message);            
        } else {            
            // Partial result: with total 5 and 3 entries in succList, the count string is
            // formatted with 3 and 2. The difference is clamped at 0, and a positive cannot
            // appends the partial cannot-encrypt note.
            if(cannot>0){
            message = context.getString(R$string.private_encrypt_fail_num,
                    success, (total - success)>0?(total - success):0);
            message = message + ", " +context.getString(R$string.private_msg_part)+context.getString(R$string.private_msg_cannot_encrypt);
            ToastUtil.showToast(context, message);
            }else{
                message = context.getString(R$string.private_encrypt_fail_num,
                            success, (total - success)>0?(total - success):0);
                    ToastUtil.showToast(context, message);
            }           
        }
    }

}
