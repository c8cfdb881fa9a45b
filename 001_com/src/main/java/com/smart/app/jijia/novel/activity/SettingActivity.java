package com.smart.app.jijia.novel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.baidu.searchbox.novelcoreinterface.NovelExternalApi;
import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.minors.MinorsModeManager;
import com.smart.app.jijia.novel.minors.QuitMinorsModeActivity;
import com.smart.app.jijia.novel.minors.ReadMeActivity;
import com.smart.app.jijia.novel.net.network.RequestUrlBuilder;

/**
 * 设置: the screen of the action ACTION_START_SETTING_ACTIVITY that the main screen's 设置 buttons
 * start. Its rows: personalised recommendation (the switch that the main screen's hints name),
 * minors mode, and the user agreement and privacy policy in the in-app browser.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Switch recommendSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.activity_setting);

        recommendSwitch = findViewById(R.id.switchRecommend);
        recommendSwitch.setChecked(PreferenceUtil.getBoolean("persion_recommend_switch", true));
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.settingRecommend).setOnClickListener(this);
        findViewById(R.id.settingMinorsMode).setOnClickListener(this);
        findViewById(R.id.settingUserAgreement).setOnClickListener(this);
        findViewById(R.id.settingPrivacyPolicy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.settingRecommend) {
            // The main screen reads the switch when it builds its pages.
            boolean on = !recommendSwitch.isChecked();
            recommendSwitch.setChecked(on);
            PreferenceUtil.applyBoolean("persion_recommend_switch", on);
            NovelExternalApi.setRecommendSwitch(on);
        } else if (id == R.id.settingMinorsMode) {
            if (MinorsModeManager.getInstance().isMinorsMode()) {
                startActivity(new Intent(this, QuitMinorsModeActivity.class));
            } else {
                ReadMeActivity.start(this);
            }
        } else if (id == R.id.settingUserAgreement) {
            openPage("agreement?");
        } else if (id == R.id.settingPrivacyPolicy) {
            openPage("privacy?");
        }
    }

    /** A page of the novel server in the in-app browser. */
    private void openPage(String action) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.setData(Uri.parse(RequestUrlBuilder.buildUrl(this, action, null)));
        startActivity(intent);
    }
}
