/*
 * Turns crypt results into toast messages. showTip reports a failure caused by an exception, and
 * showToast sums up a finished run as full success, full failure or partial failure.
 */
package com.quatalio.wingman.lwsv.privatespace;

import android.content.Context;
import android.util.Log;

import com.quatalio.wingman.lwsv.filemanager.R$string;
import com.quatalio.wingman.lwsv.utils.ToastUtil;

import java.util.List;

public class PrivateUtil {
    
    private static final String TAG = "FileManager_PrivateUtil";

    public static void showTip(Context context, boolean encryptType, int resultInfo) {
        // A toast appears only when resultInfo is zero, and encryptType then picks the encrypt or
        // the decrypt failure text; any other value shows nothing.
        if (resultInfo == 0) {
            if (encryptType) {
                ToastUtil.showToast(context, context.getString(R$string.private_encrypt_fail_exception));
            } else {
                ToastUtil.showToast(context, context.getString(R$string.private_decrypt_fail_exception));
            }
        }
    }

    /**
     * if successList's size == total, success
     * if successList's size == 0, fail
     * other situation, part of fail
     */
    public static void showToast(Context context, List<String> successList, int total, int cannotCount){
       int count = successList.size(); 
       Log.d(TAG, "total: " + total  + "success:" + count);
       
       // The checks run in this order, so when total and the success count are both zero the
       // success message is shown.
       if (total == count) {
           ToastUtil.showToast(context, context.getString(R$string.private_encrypt_success));
       } else if (count == 0) {
           // cannotCount only adds the cannot-encrypt text; it never changes which branch runs.
           if (cannotCount > 0) {
               ToastUtil.showToast(context, context.getString(R$string.private_encrypt_fail) + ", " +
                   context.getString(R$string.private_msg_cannot_encrypt));
           } else {
               ToastUtil.showToast(context, context.getString(R$string.private_encrypt_fail));
           }

       } else {
           if (cannotCount > 0) {
               // The format receives the success count and the failure count, clamped at zero: for
               // a total of 5 with 2 successes it receives 2 and 3. The clamp comes into play only
               // when the success list is longer than total.
               ToastUtil.showToast(context, context.getString(R$string.private_encrypt_fail_num, count, (total - count) > 0 ? total - count : 0) + ", " 
                      + context.getString(R$string.private_msg_part) + context.getString(R$string.private_msg_cannot_encrypt));
           } else {
               ToastUtil.showToast(context, context.getString(R$string.private_encrypt_fail_num, count, (total - count) > 0 ? total - count : 0));
           }
       }
    }
}
