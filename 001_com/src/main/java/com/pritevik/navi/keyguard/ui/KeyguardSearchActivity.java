/*
 * Shows a SmartSearchView as a full activity that can appear over the lock screen. onCreate reads
 * the "pos_id" extra into positionId and initialises the SmartSearchHolder singleton with the
 * keyguard and stream flags. It then registers a receiver that closes the activity on the
 * "finish_show_activity" action. Lifecycle calls are forwarded to the view in pairs: onResume then
 * onShow on resume, onHide then onPause on pause, then onStop and onDestroy. onNewIntent only
 * updates positionId, which the view receives at the next onResume.
 */
package com.pritevik.navi.keyguard.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.smart.system.search.SmartSearchHolder;
import com.smart.system.search.SmartSearchView;

import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * 锁屏页搜索页面
 */
public class KeyguardSearchActivity extends AppCompatActivity {
    private static final String TAG = "KeyguardSearchActivity";
    private SmartSearchView searchView;
    private BroadcastReceiver finishReceiver;
    /**
     * Never null: a missing extra becomes the empty string, both here and in onNewIntent.
     */
    @NonNull
    private String positionId = "";

    @Override
    public void onBackPressed() {
        // The search view handles back first, for example to close an inner state. The activity
        // closes only when the view returns false.
        if(!searchView.onBackPress()){
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this window show above the keyguard without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setSystemBarColors(Color.TRANSPARENT, Color.parseColor("#fafafa"));
        if (getIntent() != null) {
            String idExtra = getIntent().getStringExtra("pos_id");
            positionId = idExtra == null ? "" : idExtra;
        }
        DebugLogUtil.d(TAG, String.format("onCreate positionId[%s]", positionId));
        // The holder is initialised before the view is constructed, with the keyguard flag plus
        // both stream flags ORed together.
        SmartSearchHolder.getInstance().init(getApplicationContext(),
                false,
                0,
                SmartSearchHolder.FLAG_IS_KEYGUARD
                        | SmartSearchHolder.FLAG_INIT_INFO_STREAM
                        | SmartSearchHolder.FLAG_INIT_APP_STREAM);

        searchView = new SmartSearchView(this);
        // The layout flags set in setSystemBarColors let content draw behind the bars, and this
        // padding keeps the search view out from under them.
        searchView.setFitsSystemWindows(true);
        setContentView(searchView);

        // Registers the receiver only once per instance; the field is cleared again in onDestroy.
        if (finishReceiver == null) {
            IntentFilter finishFilter = new IntentFilter("finish_show_activity");
            finishReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("finish_show_activity".equals(intent.getAction())) {
                        DebugLogUtil.d(TAG, String.format("finish positionId[%s]", positionId));
                        finish();
                    }
                }
            };
            registerReceiver(finishReceiver, finishFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLogUtil.d(TAG, String.format("onResume positionId[%s]", positionId));
        searchView.onResume(positionId, null, false, false);
        searchView.onShow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLogUtil.d(TAG, String.format("onNewIntent intent[%s]", intent));
        if (intent != null) {
            String idExtra = intent.getStringExtra("pos_id");
            // The new id is not pushed to the view here; onResume passes it when the activity
            // comes back to the front.
            positionId = idExtra == null ? "" : idExtra;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLogUtil.d(TAG, String.format("onPause positionId[%s]", positionId));
        searchView.onHide();
        searchView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLogUtil.d(TAG, String.format("onStop positionId[%s]", positionId));
        searchView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLogUtil.d(TAG, String.format("onDestroy positionId[%s]", positionId));
        searchView.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the failure is logged.
        // The field is still cleared in finally.
        try {
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
            }
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "unregister finish activity receiver", e);
        } finally {
            finishReceiver = null;
        }
    }

    /**
     * Does nothing below API 23. isDark is always true, so on API 26 and up (above N_MR1, API 25)
     * the light navigation bar flag is also set.
     */
    public void setSystemBarColors(int statusColor, int navColor){
        boolean isDark = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Reads back the flags just applied so the navigation bar flag is ORed onto them, not
            // written in their place.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            if(isDark){
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(statusColor);
            getWindow().setNavigationBarColor(navColor);
        }
    }
}
