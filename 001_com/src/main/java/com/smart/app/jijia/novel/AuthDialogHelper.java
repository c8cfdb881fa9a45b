package com.smart.app.jijia.novel;

import android.app.Activity;

import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.ui.CustomDialog;

/**
 * The user agreement and privacy consent asked before anything else runs. The answer is kept in
 * the "user_auth" preference that MyApplication reads at start: once agreed, later starts pass at
 * once.
 */
public class AuthDialogHelper {

    public interface AuthCallback {
        /**
         * @param firstAuth true when the user agreed just now, false when agreed on an earlier start
         */
        void onAuthResult(boolean firstAuth);

        void onAuthFailed(String msg);
    }

    public static void checkAuth(Activity activity, AuthCallback callback) {
        if (PreferenceUtil.getBoolean("user_auth", false)) {
            callback.onAuthResult(false);
            return;
        }
        new CustomDialog.Builder(activity)
                .setMessage("欢迎使用茄子免费小说！请阅读并同意《用户协议》和《隐私政策》后开始使用。")
                .setPositiveButtonDefault("同意", (dialog, which) -> {
                    dialog.dismiss();
                    PreferenceUtil.applyBoolean("user_auth", true);
                    callback.onAuthResult(true);
                })
                .setNegativeButtonDefault("不同意", (dialog, which) -> {
                    dialog.dismiss();
                    callback.onAuthFailed("user refused");
                })
                .setCancelable(false).build().show();
    }
}
