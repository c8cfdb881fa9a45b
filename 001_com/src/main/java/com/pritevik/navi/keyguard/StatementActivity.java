/*
 * Shows a user agreement or privacy policy page in a WebView, even over the lock screen. The
 * launching intent picks the page with its type extra, and two boolean extras say which dialogs it
 * was opened from. Those dialogs receive a broadcast telling them to dismiss once the page is
 * posted, and another telling them to show again when the activity is destroyed. Destroying the
 * activity also tears down the WebView and exits the process.
 */
package com.pritevik.navi.keyguard;

import com.smart.system.keyguard.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.pritevik.navi.keyguard.category.BaseActivity;

/**
 * 该Activity用来显示所有声明
 */
public class StatementActivity extends BaseActivity {
	private WebView webView;
	private boolean bindPermissionDialog;
	private boolean bindStatementDialog;
	/**
	 * A value of 1 selects the user protocol URL and 2 the privacy policy; any other value,
	 * including the default 0, loads an empty URL.
	 */
	private int dialogType;
	
	private String getStatementUrl(){
		switch (dialogType) {
		case 2:
			return getString(R.string.preference_privacy_policy_url);
		case 1:
			return getString(R.string.preference_user_protocol_url);
		}
		
		return "";
	}
	
	private void dismissDialogs(){
		if( bindPermissionDialog ){
			Intent localIntent = new Intent("com.pritevik.keyguard.action.PERMISSION_DIALOG");
			localIntent.putExtra("action", "dismiss");
			sendBroadcast(localIntent);
		}
		if( bindStatementDialog ){
			Intent localIntent = new Intent("com.pritevik.keyguard.action.STATEMENT_DIALOG");
			localIntent.putExtra("action", "dismiss");
			sendBroadcast(localIntent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_statement);
        bindPermissionDialog = getIntent().getBooleanExtra("bind_permission_dialog", false);
        bindStatementDialog = getIntent().getBooleanExtra("bind_statement_dialog", false);
        dialogType = getIntent().getIntExtra("type", 0);
        webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(getStatementUrl());
        // Posted to the WebView so that the dismiss broadcasts go out once the view is attached,
        // not during onCreate.
        webView.post(new Runnable() {
			@Override
			public void run() {
				dismissDialogs();
			}
		});
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( bindPermissionDialog ){
			Intent localIntent = new Intent("com.pritevik.keyguard.action.PERMISSION_DIALOG");
			localIntent.putExtra("action", "show");
			sendBroadcast(localIntent);
		}
		if( bindStatementDialog ){
			Intent localIntent = new Intent("com.pritevik.keyguard.action.STATEMENT_DIALOG");
			localIntent.putExtra("action", "show");
			sendBroadcast(localIntent);
		}
		if( webView != null ){
			ViewParent parent = webView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(webView);
			}
			webView.clearHistory();
			webView.removeAllViews();
			webView.destroy();
		}
		// Ends the whole process after cleanup, so the show broadcasts above must already have
		// been sent.
		System.exit(0);
	}

}
