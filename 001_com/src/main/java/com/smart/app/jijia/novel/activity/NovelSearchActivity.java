package com.smart.app.jijia.novel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.utils.StatusBarUtil;

public class NovelSearchActivity extends AbsSplashAdActivity {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.activity_novel_search);

        View rootView = findViewById(R.id.rootView);
        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
