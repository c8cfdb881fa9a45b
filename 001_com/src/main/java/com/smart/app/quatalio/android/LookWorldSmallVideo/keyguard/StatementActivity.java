/*
 * Shows the user agreement or the privacy policy in a WebView, on top of the lock screen. The
 * "type" extra selects which document is shown. When the intent flags say so, the activity
 * broadcasts "dismiss" to the permission and statement dialogs after the content is first posted,
 * and "show" again when it is destroyed. Teardown detaches and destroys the WebView, then ends the
 * whole process.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.category.BaseActivity;
import com.smart.system.keyguard.R;

public class StatementActivity extends BaseActivity {
    private int statementType;

    private WebView webView;

    private boolean bindPermissionDialog; // 是否依赖授权弹窗
    private boolean bindStatementDialog; // 是否依赖隐私政策弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SHOW_WHEN_LOCKED lets the page appear above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.lwsv_activity_statement);

        bindPermissionDialog = getIntent().getBooleanExtra("bind_permission_dialog", false); // 是否依赖授权弹窗
        bindStatementDialog = getIntent().getBooleanExtra("bind_statement_dialog", false); // 是否依赖隐私政策弹窗

        // Type 1 is the user agreement and type 2 is the privacy policy; any other value,
        // including a missing extra, loads an empty URL.
        statementType = getIntent().getIntExtra("type", 0);
        webView = findViewById(R.id.webview);
        webView.loadUrl(getStatementUrl());

        // Posting to the WebView delays the dismiss broadcasts until the view's message queue
        // runs, after onCreate returns.
        webView.post(this::dismissDialogs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 恢复
        if (bindPermissionDialog) {
            Intent intent = new Intent("com.pritevik.keyguard.action.PERMISSION_DIALOG");
            intent.putExtra("action", "show");
            sendBroadcast(intent);
        }

        // 恢复
        if (bindStatementDialog) {
            Intent intent = new Intent("com.pritevik.keyguard.action.STATEMENT_DIALOG");
            intent.putExtra("action", "show");
            sendBroadcast(intent);
        }

        if (webView != null){
            // The WebView is removed from its parent before destroy(), so the view tree holds no
            // destroyed view.
            ViewParent vp = webView.getParent();
            if (vp != null) {
                ViewGroup vp2 = (ViewGroup) vp;
                vp2.removeView(webView);
            }
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        // System.exit terminates the entire process, not just this activity.
        System.exit(0);
    }

    private String getStatementUrl() {
        String url = "";
        switch (statementType) {
            case 1:
                url = getString(R.string.preference_user_protocol_url);
                break;
            case 2:
                url = getString(R.string.preference_privacy_policy_url);
                break;
        }
        return url;
    }

    private void dismissDialogs() {
        if (bindPermissionDialog) {
            Intent intent = new Intent("com.pritevik.keyguard.action.PERMISSION_DIALOG");
            intent.putExtra("action", "dismiss");
            sendBroadcast(intent);
        }

        if (bindStatementDialog) {
            Intent intent = new Intent("com.pritevik.keyguard.action.STATEMENT_DIALOG");
            intent.putExtra("action", "dismiss");
            sendBroadcast(intent);
        }
    }
}
