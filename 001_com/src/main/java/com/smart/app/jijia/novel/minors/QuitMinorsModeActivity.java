/*
 * Screen for leaving minors mode. The code entered in VerifyCodeView is checked against the stored
 * password through MinorsModeManager. On a match, MinorsModeManager clears the mode and restarts
 * MainActivity before this screen closes. A wrong code shows a toast and resets the input for
 * another try. The forgot-password link replaces this screen with ForgotPasswordActivity.
 */
package com.smart.app.jijia.novel.minors;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.activity.BaseActivity;
import com.smart.app.jijia.novel.analysis.EventReporter;
import com.smart.app.jijia.novel.utils.ListUtil;
import com.smart.app.jijia.novel.utils.StatusBarUtil;
import com.smart.app.jijia.novel.ui.ThrottledClickListener;
import com.smart.app.jijia.novel.widget.VerifyCodeView;

/**
 * 青少年模式 - 退出
 */
public class QuitMinorsModeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "QuitMinorsMode";

    private VerifyCodeView codeView;

    private ThrottledClickListener forgotPasswordListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (R.id.tvForgotPassword == v.getId()) {
                DebugLogUtil.debug(TAG, "点击[忘记密码]");
                // Finishing before starting the next screen means going back from
                // ForgotPasswordActivity does not return here.
                finish();
                ForgotPasswordActivity.start(QuitMinorsModeActivity.this);
                EventReporter.reportMinorsModeClick("forgot_password");
            }
        }
    };

    private void verifyPassword(String code) {
        MinorsModeManager modeManager = MinorsModeManager.getInstance();
        // quitMinorsMode below repeats the same comparison, and its boolean result is not read
        // here because this check has already passed.
        boolean verified = modeManager.checkPassword(code);
        if (verified) {
            modeManager.quitMinorsMode(this, code);
            ListUtil.showToast(getApplicationContext(), "青少年模式已退出", Toast.LENGTH_LONG, Gravity.CENTER);
            finish();
        } else {
            ListUtil.showToast(getApplicationContext(), "密码错误，请重试", Toast.LENGTH_LONG, Gravity.CENTER);
            // Clearing the input lets the same VerifyCodeView report the next attempt through
            // onCodeComplete.
            codeView.reset();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.btnBack == v.getId()) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.applyStatusBar(this, Color.WHITE, Color.WHITE, true);

        setContentView(R.layout.activity_quit_minors_mode);

        findViewById(R.id.tvForgotPassword).setOnClickListener(forgotPasswordListener);

        codeView = findViewById(R.id.codeView);
        codeView.setListener(new VerifyCodeView.OnCodeCompleteListener() {
            @Override
            public void onCodeComplete(String code) {
                DebugLogUtil.debug(TAG, "onComplete");
                verifyPassword(code);
            }
        });
    }
}
