/*
 * Footer row for the list adapter: a centered horizontal row, at least the bottom loading height
 * tall, holding a progress bar and a message. It switches between a spinning loading state and a
 * finished message supplied by the caller.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;

public class LoadMoreView extends LinearLayout implements BaseMultiItemAdapter.FooterUIHandler {
    public ProgressBar progressBar;
    public TextView tvMsg;

    public LoadMoreView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.smart_info_bottom_loading_height));
        inflate(context, R.layout.smart_info_rv_item_load_more, this);
        progressBar = findViewById(R.id.progressBar);
        tvMsg = findViewById(R.id.tvMsg);
    }

    @Override
    public void loadingMoreEnd(String message) {
        // Hides the spinner and shows the caller's text; HotWordsCardView passes its finished
        // message here.
        progressBar.setVisibility(GONE);
        tvMsg.setText(message);
    }

    @Override
    public void loadingMoreStart() {
        // Shows the spinner again after loadingMoreEnd hid it, so the footer can go through
        // repeated start and end calls.
        progressBar.setVisibility(VISIBLE);
        tvMsg.setText("努力加载中...");
    }
}
