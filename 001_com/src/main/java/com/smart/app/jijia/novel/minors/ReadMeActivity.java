/*
 * Introductory screen for minors mode. Its start button closes this screen, opens
 * SetPasswordActivity and reports a start_minors_mode click.
 */
package com.smart.app.jijia.novel.minors;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.activity.BaseActivity;
import com.smart.app.jijia.novel.analysis.EventReporter;
import com.smart.app.jijia.novel.utils.StatusBarUtil;
import com.smart.app.jijia.novel.ui.ThrottledClickListener;
import com.smart.system.commonlib.ViewUtils;

/**
 * 青少年模式 - 说明页
 */
public class ReadMeActivity extends BaseActivity implements View.OnClickListener {
    private TextView startButton;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ReadMeActivity.class);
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

        setContentView(R.layout.activity_read_me);

        startButton = findViewById(R.id.btnGet);
        ViewUtils.setGradientDrawable(startButton, Integer.MAX_VALUE,
                0xFF0CCF1F, Color.WHITE, Color.WHITE);
        startButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Finishing first keeps this screen off the back stack, so backing out of password
                // setup skips it and returns to whatever opened it.
                finish();
                SetPasswordActivity.start(ReadMeActivity.this);
                EventReporter.reportMinorsModeClick("start_minors_mode");
            }
        });
    }
}
