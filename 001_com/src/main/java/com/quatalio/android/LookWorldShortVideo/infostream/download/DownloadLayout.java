package com.quatalio.android.LookWorldShortVideo.infostream.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The download button of an app ad: a left part (download icon or a spinner) and its text.
 */
public class DownloadLayout extends LinearLayout {

    private final ImageView mIcon;
    private final ProgressBar mProgressBar;
    private final TextView mText;

    public DownloadLayout(Context context) {
        this(context, null);
    }

    public DownloadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (14 * context.getResources().getDisplayMetrics().density);
        mIcon = new ImageView(context);
        mIcon.setImageResource(android.R.drawable.stat_sys_download);
        addView(mIcon, new LayoutParams(size, size));
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(size, size));
        mText = new TextView(context);
        mText.setTextSize(12);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        mText.setText(text);
    }

    /**
     * withProgress false: the text only, the left part as it is.
     */
    public void setText(String text, boolean withProgress) {
        mText.setText(text);
        if (withProgress) {
            showProgressBar();
        }
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    public void showDownloadIcon() {
        mIcon.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
    }

    public void showProgressBar() {
        mIcon.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    public void hideDownloadLeftPart() {
        mIcon.setVisibility(GONE);
        mProgressBar.setVisibility(GONE);
    }
}
