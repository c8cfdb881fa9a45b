/*
 * Turns the results of private-space encryption and decryption into toast messages: one method
 * reports an exception by direction, the other reports how many files of a batch were encrypted.
 */
package com.xiaomi.wingman.lwsv.privatespace;

import android.content.Context;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.vivo.wingman.lwsv.filemanager.R;

import java.util.List;

public class PrivateUtil {
    private static final String TAG = "FileManager_PrivateUtil";

    /**
     * Only errorType 0 produces a toast, chosen by direction; any other error type shows nothing.
     */
    public static void showTip(Context context, boolean isEncrypt, int errorType) {
        if (errorType == 0) {
            if (isEncrypt) {
                ToastUtil.showToast(context,
                        context.getString(R.string.private_encrypt_fail_exception));
            } else {
                ToastUtil.showToast(context,
                        context.getString(R.string.private_decrypt_fail_exception));
            }
        }
    }

    /**
     * encrypt result toast
     */
    public static void showToast(Context context, List<String> successList, int totalFile, int builtInResourceNum) {
        int successed = successList.size();
        Log.d(TAG, "total: " + totalFile + "success:" + successed);
        // Equal counts are checked first, so a batch with total 0 and no successes still reports
        // success.
        if (totalFile == successed) {
            // totalFile : successed = 2 : 2
            ToastUtil.showToast(context, context.getString(R.string.private_encrypt_success));
        } else if (successed == 0) {
            // totalFile : successed = 2 : 0
            if (builtInResourceNum > 0) {
                ToastUtil.showToast(context, context.getString(R.string.private_encrypt_fail) + ", "
                    + context.getString(R.string.private_msg_cannot_encrypt));
            } else {
                ToastUtil.showToast(context, context.getString(R.string.private_encrypt_fail));
            }
        } else {
            // totalFile : successed = 3 : 1
            if (builtInResourceNum > 0) {
                // The failure count is clamped at zero: total 3 with 1 success formats as 1 and 2,
                // and if successes exceed the total the second number is 0.
                ToastUtil.showToast(context,
                    context.getString(R.string.private_encrypt_fail_num, successed,(totalFile-successed)>0?(totalFile-successed):0) + ", "
                            + context.getString(R.string.private_msg_part)
                            + context.getString(R.string.private_msg_cannot_encrypt));
            } else {
                ToastUtil.showToast(context,
                    context.getString(R.string.private_encrypt_fail_num, successed,(totalFile-successed)>0?(totalFile-successed):0));
            }
        }
    }
}
