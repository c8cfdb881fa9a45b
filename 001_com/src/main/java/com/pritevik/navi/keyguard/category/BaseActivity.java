/*
 * Closes itself when the finish_show_activity broadcast arrives, reports lifecycle events to
 * MobclickAgent and PushAgent, and offers a helper that colors the system bars. The finish
 * receiver is registered in onCreate and unregistered in onDestroy, so one broadcast closes any
 * live instance of a subclass that calls through to these methods.
 */
package com.pritevik.navi.keyguard.category;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import com.pritevik.storylocker.debug.DebugLogUtil;

public class BaseActivity extends Activity {
    /**
     * Set only between onCreate and onDestroy; onDestroy clears it even if unregistering throws.
     */
    private BroadcastReceiver finishReceiver;

    /**
     * Does nothing below API 23. Otherwise it lays content out behind both bars, always asks for
     * dark status bar icons, and asks for dark navigation icons only above API 25, because that
     * flag exists from API 26.
     */
    public void setStatusAndNavigationBarColors(int statusBarColor, int navigationBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Reads back the flags just set so the navigation flag is ORed onto them instead of
            // replacing them.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 /* 25 */) {
                flags = flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
            // The translucent flags must be cleared and bar backgrounds enabled, or the window
            // ignores the two colors set below.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(statusBarColor);
            getWindow().setNavigationBarColor(navigationBarColor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (finishReceiver == null) {
            IntentFilter filter = new IntentFilter("finish_show_activity");
            finishReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    DebugLogUtil.d("BaseActivity", "mFinishActivityReceiver action:" + action);
                    if ("finish_show_activity".equals(action)) {
                        BaseActivity.this.finish();
                    }
                }
            };
            // Registered at runtime on this activity, so it must be unregistered in onDestroy or
            // the system reports it as leaked.
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that is swallowed and the field is cleared either way.
        try {
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
            }
        } catch (Exception e) {

        } finally {
            finishReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 友盟统计
        MobclickAgent.onPause(this);
        MobclickAgent.onResume(getApplication());
        PushAgent.getInstance(getApplication()).onAppStart();

    }

    @Override
    protected void onResume() {

        MobclickAgent.onPause(getApplication());
        super.onResume();

        // 友盟统计
        MobclickAgent.onResume(this);
        PushAgent.getInstance(this).onAppStart();
    }


}
