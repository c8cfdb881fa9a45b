package com.smart.system.search;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.system.advertisement.R;

/**
 * The search page: a query box and a search button. A query is handed to the system's web
 * search (ACTION_WEB_SEARCH).
 */
public class SmartSearchView extends LinearLayout {
    private final EditText mQueryView;
    private String mPositionId = "";

    public SmartSearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.TOP);
        mQueryView = new EditText(context);
        mQueryView.setHint(R.string.smart_search_hint);
        mQueryView.setSingleLine(true);
        mQueryView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mQueryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return actionId == EditorInfo.IME_ACTION_SEARCH && search();
            }
        });
        addView(mQueryView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button go = new Button(context);
        go.setText(R.string.smart_search_go);
        go.setOnClickListener(v -> search());
        addView(go, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Starts the web search for the typed query; false when the box is empty or nothing handles it. */
    boolean search() {
        String query = mQueryView.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH)
                .putExtra(SearchManager.QUERY, query)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Back first clears a typed query; true when it did. */
    public boolean onBackPress() {
        if (mQueryView.length() > 0) {
            mQueryView.setText(null);
            return true;
        }
        return false;
    }

    /** Shows the page for a position; a given query is put into the box. */
    public void onResume(String positionId, String query, boolean darkStyle, boolean fromKeyguard) {
        mPositionId = positionId == null ? "" : positionId;
        if (query != null) {
            mQueryView.setText(query);
            mQueryView.setSelection(query.length());
        }
    }

    public void onShow() {
        mQueryView.requestFocus();
    }

    public void onHide() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mQueryView.getWindowToken(), 0);
        }
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
