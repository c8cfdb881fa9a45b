/*
 * Screen for a user who forgot the minors-mode password, where the apply button works in two
 * stages. The first press swaps the subtitle and button text to explain the request. The second
 * press shows a "come back the next day" toast, closes the screen and has MinorsModeManager record
 * the request. The applyRequested flag carries the stage between presses and starts false each
 * time the activity is created.
 */
package com.smart.app.jijia.novel.minors;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.activity.BaseActivity;
import com.smart.app.jijia.novel.analysis.EventReporter;
import com.smart.app.jijia.novel.utils.ListUtil;
import com.smart.app.jijia.novel.utils.StatusBarUtil;
import com.smart.app.jijia.novel.ui.ThrottledClickListener;
import com.smart.system.commonlib.ViewUtils;

/**
 * 青少年模式 - 忘记密码
 * 首次点击显示申请说明，再次点击提交退出申请
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * False until the first apply press; it decides whether the next press explains the request or
     * submits it.
     */
    boolean applyRequested = false;

    private TextView subtitleView;
    private TextView applyButton;

    /**
     * Wraps this activity's onClick so that apply presses go through ThrottledClickListener
     * instead of reaching onClick directly.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            ForgotPasswordActivity.this.onClick(v);
        }
    };

    private void showApplyState() {
        applyRequested = true;
        applyButton.setText("申请退出青少年模式");
        subtitleView.setText(R.string.minors_mode_forget_pass2);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ForgotPasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The back button and the apply button share this handler; any other view id is ignored.
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btnGet) {
            if (!applyRequested) {
                showApplyState();
                EventReporter.reportMinorsModeClick("too_complex");
            } else {
                ListUtil.showToast(this, "申请已发送，请于次日再来", Toast.LENGTH_LONG, null);
                finish();
                // Stores today's date and the elapsed-realtime clock for the request; minors mode
                // itself stays on.
                MinorsModeManager.getInstance().markForgotPassword();
                EventReporter.reportMinorsModeClick("apply_quit_minors_mode");
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.applyStatusBar(this, Color.WHITE, Color.WHITE, true);
        setContentView(R.layout.activity_forgot_password);

        subtitleView = findViewById(R.id.tvSubtitle);
        // The first subtitle is formatted with the app name as its argument, and showApplyState
        // later replaces it.
        subtitleView.setText(getString(R.string.minors_mode_forget_pass1, getString(R.string.build_app_name)));

        applyButton = findViewById(R.id.btnGet);
        ViewUtils.setGradientDrawable(applyButton, Integer.MAX_VALUE,
                0xFFDFFFE8, Color.WHITE, Color.WHITE);
        applyButton.setOnClickListener(clickListener);
    }
}
