/*
 * Turns the results of an encryption run into a toast message. showToast picks full success, full
 * failure or partial failure from the success count and the total. showTip reports an
 * exception-type failure for result code 0, for either direction.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace;

import android.content.Context;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$string;
import com.quatalio.app.android.LookWorldSmallVideo.utils.ToastUtil;

import java.util.List;

public class PrivateUtil {
    private static final String TAG = "FileManager_PrivateUtil";
    /**
     * Success is the size of successList. If it equals total, the message is full success. If it
     * is 0, the message is failure. Otherwise, it is a partial count. cannotCount greater than 0
     * appends the cannot-encrypt text.
     */
    public static void showToast(Context context,List<String> successList,int total, int cannotCount) {
        int success = successList.size();
        Log.d(TAG,"total: "+total+"success:"+success);
        if (total == success) {
            ToastUtil.showToast(context, context.getString(R$string.private_encrypt_success));
        } else if (success == 0) {
            if (cannotCount > 0) {
                ToastUtil.showToast(context, context.getString(R$string.private_encrypt_fail) 
                        + ", " 
                		+ context.getString(R$string.private_msg_cannot_encrypt));
            } else {
                ToastUtil.showToast(context, context.getString(R$string.private_encrypt_fail));
            }
        } else {
            if (cannotCount > 0) {
                // Failures are total minus success, clamped at zero. With total 5 and success 3,
                // the message reports 3 and 2.
                ToastUtil.showToast(context, 
                        context.getString(R$string.private_encrypt_fail_num, success, (total - success) > 0 ? (total - success) : 0) 
                        + ", "
                		+ context.getString(R$string.private_msg_part)
                        + context.getString(R$string.private_msg_cannot_encrypt));
            } else {
                ToastUtil.showToast(context, 
                        context.getString(R$string.private_encrypt_fail_num, 
                                success, (total - success) > 0 ? (total - success) : 0));
            }
        }
    }
    
    /**
     * Only result 0 shows a toast, worded for encryption or decryption by isEncrypt. Any other
     * value shows nothing.
     */
    public static void showTip(Context context, boolean isEncrypt, int mResult) {
    	switch (mResult) {
		case 0:
			if (isEncrypt) {
				ToastUtil.showToast(context, context.getString(R$string.private_encrypt_fail_exception));
			} else {
				ToastUtil.showToast(context, context.getString(R$string.private_decrypt_fail_exception));
			}
			break;
		default:
			break;
		}
    }
}
