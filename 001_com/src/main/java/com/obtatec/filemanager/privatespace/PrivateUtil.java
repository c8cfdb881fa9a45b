/*
 * Turns crypt results into toasts. showTip reports only an out-of-space failure. showToast chooses
 * a message from the success count, the total and the unsupported count.
 */
package com.obtatec.filemanager.privatespace;

import android.content.Context;
import android.util.Log;

import com.obtatec.filemanager.R;
import com.obtatec.filemanager.privatespace.crypt.ResultInfo;
import com.obtatec.filemanager.utils.ToastUtil;

import java.util.List;

public class PrivateUtil {
    
    private static final String TAG = "FileManager_PrivateUtil";
    
    /**
     * Every code other than EXCEPTION_TYPE_NO_SPACE shows nothing. isHide true picks the encrypt
     * failure text, and false picks the decrypt text.
     */
    public static void showTip(Context context, boolean isHide, int exceptionCode) {
        if (exceptionCode == ResultInfo.EXCEPTION_TYPE_NO_SPACE) {
            if (isHide) {
                ToastUtil.showToast(context, context.getString(R.string.private_encrypt_fail_exception));
            } else {
                ToastUtil.showToast(context, context.getString(R.string.private_decrypt_fail_exception));
            }
        }
    }
    
    /**
     * succList must be non-null because its size is read first. The counts choose among five
     * messages: all succeeded, none succeeded with or without unsupported files, or some succeeded
     * with or without unsupported files.
     */
    public static void showToast(Context context, List<String> succList, int total, 
            int unSupportCount) {
        int succCount = succList.size();
        String toastInfo;
        Log.d(TAG, "total: " + total + "success:" + succCount);
        // Example: total 5 and 5 successes show the success message. The unsupported count is not
        // checked on this branch.
        if (total == succCount) {
            toastInfo = context.getString(R.string.private_encrypt_success);
            ToastUtil.showToast(context, toastInfo);
        } else if (succCount == 0) {
            if (unSupportCount > 0) {
                toastInfo = context.getString(R.string.private_encrypt_fail) + ", "
                        + context.getString(R.string.private_msg_cannot_encrypt);
                ToastUtil.showToast(context, toastInfo);
            } else {
                toastInfo = context.getString(R.string.private_encrypt_fail);
                ToastUtil.showToast(context, toastInfo);
            }
        } else {
            // Partial result. For example, total 5 with 3 successes formats the counts 3 and 2. If
            // the success count exceeds the total, the failed count is clamped to 0 instead of
            // going negative.
            if (unSupportCount > 0) {
                toastInfo = new StringBuilder()
                        .append(context.getString(
                                R.string.private_encrypt_fail_num, succCount,
                                (total - succCount) > 0 ? total - succCount : 0))
                        .append(", ")
                        .append(context.getString(R.string.private_msg_part))
                        .append(context.getString(R.string.private_msg_cannot_encrypt)).toString();
                ToastUtil.showToast(context, toastInfo);
            } else {
                toastInfo = context.getString(R.string.private_encrypt_fail_num, succCount,
                        (total - succCount) > 0 ? total - succCount : 0);
                ToastUtil.showToast(context, toastInfo);
            }
        }
    }

}
