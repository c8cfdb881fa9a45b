/*
 * Base activity that applies a saved locale, gives windows a white status bar with content laid
 * out beneath it, and reports page start and end to two analytics helpers. Locale handling is
 * split by API level: above N the base context is wrapped once, while at N and below the resources
 * are updated on every lookup.
 */
package com.smart.app.jijia.novel.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.smart.app.jijia.novel.AppLogHelper;
import com.smart.app.jijia.novel.utils.LocaleUtil;
import com.tendcloud.tenddata.TalkingDataSDK;

public class BaseActivity extends AppCompatActivity {
    private String cachedPageName;

    @Override
    protected void attachBaseContext(Context newBase) {
        // This split is the exact complement of the check in getResources, so each API level uses
        // one locale path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            Context newContext = LocaleUtil.wrapContext(getClass().getSimpleName() + ".attachBaseContext",
                    newBase, LocaleUtil.getSavedLocale());
            super.attachBaseContext(newContext);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Lazily caches the runtime subclass name, so a subclass named ReaderActivity reports
     * "ReaderActivity".
     */
    protected final String getPageName() {
        if (cachedPageName == null) {
            cachedPageName = getClass().getSimpleName();
        }
        return cachedPageName;
    }

    /**
     * On API 21 and up, content draws under the status bar, so layouts must leave room for it
     * themselves.
     */
    protected void setTransparentStatusBar() {
        if(Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            //清除半透明状态栏标记
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //布局延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //由窗口绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);

        }
    }

    public void setLightStatusBar(boolean toggleLightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            if (decorView != null) {
                // Reading the current flags and changing only the light-status-bar bit keeps the
                // layout flags set in setTransparentStatusBar.
                int vis = decorView.getSystemUiVisibility();
                if (toggleLightStatusBar) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Runs on every call, reapplying the saved locale.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            LocaleUtil.updateResources(resources, LocaleUtil.getSavedLocale());
        }
        return resources;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, once the window is set up.
        setTransparentStatusBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogHelper.onPause(this);
        // Uses the same cached name as onResume, so begin and end events pair up.
        TalkingDataSDK.onPageEnd(this,getPageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogHelper.onResume(this);
        TalkingDataSDK.onPageBegin(this,getPageName());
    }
}
