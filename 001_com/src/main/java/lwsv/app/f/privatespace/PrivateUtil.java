/*
 * Turns encrypt and decrypt results into toast messages picked from string resources.
 */
package lwsv.app.f.privatespace;

import android.content.Context;
import android.util.Log;

import java.util.List;

import lwsv.app.f.filemanager.R;
import lwsv.app.f.utils.ToastUtil;

public class PrivateUtil {
    private static final String TAG = "FileManager_PrivateUtil";
    /**
     * Success is the size of the list, so the list must be non-null. If total equals success, the
     * success toast is shown; this includes total 0 with an empty list. With total 5 and 3
     * successes, the count message gets 3 and 2. A success count above total drops the failed
     * figure to 0. A positive notHandled adds the cannot-encrypt note to either failure message.
     */
    public static void showToast(Context context, List<String> list, int total, int notHandled) {
        int success = list.size();
        Log.d(TAG, "total: " + total + "success:" + success);
        if (total == success) {
            ToastUtil.showToast(context, context.getString(R.string.private_encrypt_success));
        } else if (success == 0) {
            if (notHandled > 0) {
                ToastUtil.showToast(context, context.getString(R.string.private_encrypt_fail)
                        + ", " + context.getString(R.string.private_msg_cannot_encrypt));
            } else {
                ToastUtil.showToast(context, context.getString(R.string.private_encrypt_fail));
            }
        } else {
            if (notHandled > 0) {
                ToastUtil.showToast(context, context.getString(R.string.private_encrypt_fail_num, success, ((total - success) > 0) ? (total - success) : 0) + ", " + context.getString(R.string.private_msg_part) + context.getString(R.string.private_msg_cannot_encrypt));
            } else {
                ToastUtil.showToast(context, context.getString(R.string.private_encrypt_fail_num, success, ((total - success) > 0) ? (total - success) : 0));
            }
        }
    }
    
    public static void showTip(Context context, boolean isEncrypt, int resultCode) {
        // Only result code 0 leads to a toast, picked by direction; any other code shows nothing.
        if (resultCode == 0){
            if (isEncrypt) {
                ToastUtil.showToast(context, context.getString(R.string.private_encrypt_fail_exception));
            } else {
                ToastUtil.showToast(context, context.getString(R.string.private_decrypt_fail_exception));
            }
        }
    }
}
