package com.pritevik.navi.keyguard.category;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.smart.system.keyguard.R;

/**
 * 免责申明界面
 *
 */
public class StatementFragment extends BaseFragment {
	/** webview **/
	private WebView webView;
	/** 类型 **/
	private int statementType;
	
	/**
	 * Type 1 is the user protocol and type 2 is the privacy policy. Any other value returns an
	 * empty string, which onCreateView still passes to loadUrl.
	 */
	private String getUrl() {
		switch (statementType) {
			case 1://使用协议
				return getString(R.string.preference_user_protocol_url);
			case 2://隐私权政策
				return getString(R.string.preference_privacy_policy_url);
		}
		return "";
	}
	
	/**
	 * Returns this for chaining. It must be called before onCreateView, because the URL and title
	 * are read from statementType. The type is kept in the arguments too, so that it outlives the
	 * fragment's recreation.
	 */
	public StatementFragment setStatementType(int statementType) {
		this.statementType = statementType;
		Bundle args = new Bundle();
		args.putInt("statementType", statementType);
		setArguments(args);
		return this;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment the system recreates gets its type back from its arguments.
		if (getArguments() != null) {
			statementType = getArguments().getInt("statementType");
		}
		rootView = inflater.inflate(R.layout.fragment_statement, container, false);
		listenRootInsets(rootView, true);
		webView = (WebView)rootView.findViewById(R.id.webview);
		webView.loadUrl(getUrl());
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// The WebView is detached from its parent and cleared before destroy. All of this happens
		// before super.onDestroyView.
		if(webView != null) {
		    ViewParent parent = webView.getParent();
		    if (parent != null) {
		        ((ViewGroup) parent).removeView(webView);
		    }
		    webView.clearHistory();
			webView.removeAllViews();
			webView.destroy();
		}
		
		super.onDestroyView();
	}

	@Override
	public void onResume() {
        super.onResume();
        applyRootPadding(rootView, true);
	}

	@Override
	public void onStart() {
		super.onStart();
		if(descriptionView != null ) {
			descriptionView.setText(getTitle());
		}
	}
	
	private String getTitle() {
		switch (statementType) {
			case 1://使用协议
				return getString(R.string.preference_screenlock_user_protocol);
			case 2://隐私权政策
				return getString(R.string.preference_screenlock_privacy_policy);
		}
		return "";
	}

	protected boolean hasBottomButton() {
		return false;
	}

	@Override
	protected void handleFragmentMessage(Message msg) {
	}

	/** Back is not consumed here: it leaves the statement page. */
	@Override
	protected boolean handleBackPressed() {
		return false;
	}

}
