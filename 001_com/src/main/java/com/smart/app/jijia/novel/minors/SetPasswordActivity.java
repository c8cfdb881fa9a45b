/*
 * Two-step password setup for minors mode. The first code completed in VerifyCodeView is kept, and
 * the screen switches to a confirmation prompt. A second, matching code starts minors mode through
 * MinorsModeManager and closes the screen. The confirmStep flag and firstPassword carry state
 * between the two entries.
 */
package com.smart.app.jijia.novel.minors;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.activity.BaseActivity;
import com.smart.app.jijia.novel.utils.ListUtil;
import com.smart.app.jijia.novel.utils.StatusBarUtil;
import com.smart.app.jijia.novel.widget.VerifyCodeView;

/**
 * 青少年模式 - 设置密码界面
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private VerifyCodeView codeView;
    private TextView subtitleView;
    private TextView titleView;

    private String firstPassword;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Once true it stays true for this activity instance; a mismatch keeps the first code and only
     * asks for the confirmation again.
     */
    private boolean confirmStep = false;

    private void switchToConfirm() {
        confirmStep = true;
        titleView.setText("确认密码");
        subtitleView.setText("请再次输入刚才的四位密码");
        // Clearing the input lets the same view collect the confirmation code.
        codeView.reset();
    }

    private void handleCode(final String code) {
        if (!confirmStep) {
            firstPassword = code;
            switchToConfirm();
        } else {
            // Example: first entry 1234, then 1243, gives the mismatch toast, and entering 1234
            // next succeeds. A null code never matches.
            if (code != null && code.equals(firstPassword)) {
                ListUtil.showToast(getApplicationContext(), "青少年模式已开启", Toast.LENGTH_LONG, Gravity.CENTER);
                // startMinorsMode saves the code and restarts MainActivity before this screen
                // finishes.
                MinorsModeManager.getInstance().startMinorsMode(this, code);
                finish();
            } else {
                ListUtil.showToast(getApplicationContext(), "与刚才输入的密码不一致", Toast.LENGTH_LONG, Gravity.CENTER);
                codeView.reset();
            }
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.applyStatusBar(this, Color.WHITE, Color.WHITE, true);
        setContentView(R.layout.activity_set_password);

        codeView = findViewById(R.id.codeView);
        titleView = findViewById(R.id.tvTitle);
        subtitleView = findViewById(R.id.tvSubtitle);
        codeView.setListener(new VerifyCodeView.OnCodeCompleteListener() {
            @Override
            public void onCodeComplete(String code) {
                DebugLogUtil.debug("SetPassword", "onComplete");
                handleCode(code);
            }
        });
    }
}
