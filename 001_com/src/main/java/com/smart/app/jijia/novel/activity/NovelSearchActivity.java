/*
 * Search screen with a single input field; its search action opens the intent built by
 * MainActivity.newSearchIntent with the trimmed query. It takes ad lifecycle forwarding and
 * status-bar handling from AbsSplashAdActivity and BaseActivity, but does not call tryShowSplashAd
 * itself.
 */
package com.smart.app.jijia.novel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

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
        // Top padding equal to the status bar height keeps content from sitting under the bar,
        // since BaseActivity's transparent status bar lets the layout extend beneath it.
        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

        // The search key hands the query to the novel SDK's search page; an empty query is ignored.
        final EditText input = findViewById(R.id.search_input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String query = input.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(query)) {
                    startActivity(MainActivity.newSearchIntent(NovelSearchActivity.this, query));
                }
                // Every search action is marked handled, even with an empty query; other actions
                // return false and get default handling.
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every queued callback and message on the main-thread handler so nothing runs
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
