/*
 * Shows a user protocol or privacy policy page in a WebView, chosen by an integer page type.
 * setPageType stores the type both in a field and in the arguments, and onCreateView reads it back
 * before loading the page's URL. onStart puts the matching title into the base class's
 * descriptionView. onDestroyView takes the WebView apart before the base view goes away.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.category;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.smart.system.keyguard.R;

public class StatementFragment extends BaseFragment {
    private WebView webView;

    /**
     * 1 selects the user protocol and 2 the privacy policy; any other value gives an empty title
     * and URL from the two lookups below.
     */
    private int pageType;

    @Override
    protected void handleMessage2(Message msg) {

    }

    @Override
    protected boolean handleBackPressed() {
        return false;
    }

    private String getTitleText() {
        switch (pageType) {
            case 1:
                return getString(R.string.preference_screenlock_user_protocol);
            case 2:
                return getString(R.string.preference_screenlock_privacy_policy);
            default:
                return "";
        }
    }
    private String getPageUrl() {
        switch (pageType) {
            case 1:
                return getString(R.string.preference_user_protocol_url);
            case 2:
                return getString(R.string.preference_privacy_policy_url);
            default:
                return "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreates gets its page type back from its arguments.
        if (getArguments() != null) {
            pageType = getArguments().getInt("pageType");
        }
        rootView = inflater.inflate(R.layout.lwsv_fragment_statement, container, false);
        // The flag given here matches the one given to applyRootPadding in onResume.
        listenRootInsets(rootView, true);

        webView = rootView.findViewById(R.id.webview);
        webView.loadUrl(getPageUrl());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if(webView!=null){
            // The WebView is removed from its parent before it is destroyed, so the view tree
            // never holds a destroyed WebView.
            final ViewParent p = webView.getParent();
            if (p != null) {
                ((ViewGroup) p).removeView(webView);
            }
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }

        // The base teardown runs last, after the WebView cleanup above has used the still-attached
        // view.
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Padding is applied again on every resume, not only when the view is created.
        applyRootPadding(rootView, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // descriptionView belongs to the base fragment and may be unset, so the title is written
        // only when it exists.
        if (descriptionView != null) {
            descriptionView.setText(getTitleText());
        }
    }

    /**
     * Returns this so it can be chained right after construction, before the fragment is shown.
     * The type is kept in the arguments too, so that it outlives the fragment's recreation.
     */
    public StatementFragment setPageType(int type) {
        pageType = type;
        Bundle args = new Bundle();
        args.putInt("pageType", type);
        setArguments(args);
        return StatementFragment.this;
    }
}
