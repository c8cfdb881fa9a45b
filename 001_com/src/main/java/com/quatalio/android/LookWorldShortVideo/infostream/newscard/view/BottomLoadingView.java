/*
 * Footer view for bottom loading that switches among three child views: a loading block with a
 * progress bar, a no-network text and a failure text. The children are found in onFinishInflate,
 * so the view must be inflated from a layout holding these ids before updateState or setDarkMode
 * is called, since both use those fields. onFinishInflate also tints the progress bar and gives
 * all three texts the same font asset. setDarkMode recolors the three texts through
 * DarkModeHelper.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.FontCacheUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.DarkModeHelper;

public class BottomLoadingView extends FrameLayout {
    private final Context mContext;
    private View mBottomLoadingView;
    private TextView mBottomLoadingTextView;
    private ProgressBar mBottomLoadingProgressBar;
    private TextView mBottomLoadingNoNet;
    private TextView mBottomLoadingFail;

    public BottomLoadingView(Context context) {
        this(context, null);
    }

    public BottomLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //init
        mBottomLoadingView = findViewById(R.id.bottom_loading_view);
        mBottomLoadingTextView = (TextView) findViewById(R.id.loading_text_view);
        mBottomLoadingProgressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        mBottomLoadingNoNet = (TextView) findViewById(R.id.bottom_loading_no_net);
        mBottomLoadingFail = (TextView) findViewById(R.id.bottom_loading_failed);

        //color
        mBottomLoadingProgressBar.setIndeterminateTintList(getResources().getColorStateList(R.color.smart_info_progress_bar_color));

        //font
        FontCacheUtil.setTextAppearance(mBottomLoadingTextView, "fonts/Roboto-Light.ttf", getContext());
        FontCacheUtil.setTextAppearance(mBottomLoadingNoNet, "fonts/Roboto-Light.ttf", getContext());
        FontCacheUtil.setTextAppearance(mBottomLoadingFail, "fonts/Roboto-Light.ttf", getContext());
    }

    /**
     * Only the three texts change color; the progress bar keeps the tint set in onFinishInflate.
     */
    public void setDarkMode(boolean isDarkMode) {
        DarkModeHelper.setLoadingTextColor(getContext(), mBottomLoadingTextView, isDarkMode);
        DarkModeHelper.setLoadingTextColor(getContext(), mBottomLoadingNoNet, isDarkMode);
        DarkModeHelper.setLoadingTextColor(getContext(), mBottomLoadingFail, isDarkMode);
    }

    public void updateState(int state) {
        // Each known state shows at most one of the three views and hides the rest: -1 hides all,
        // 0 shows the loading block, 1 the no-network text and 2 the failure text. Any other value
        // has no case and leaves visibility as it was.
        switch (state) {
            case -1:
                mBottomLoadingNoNet.setVisibility(GONE);
                mBottomLoadingView.setVisibility(GONE);
                mBottomLoadingFail.setVisibility(GONE);
                break;
            case 0:
                mBottomLoadingNoNet.setVisibility(GONE);
                mBottomLoadingView.setVisibility(VISIBLE);
                mBottomLoadingFail.setVisibility(GONE);
                break;
            case 1:
                mBottomLoadingNoNet.setVisibility(VISIBLE);
                mBottomLoadingView.setVisibility(GONE);
                mBottomLoadingFail.setVisibility(GONE);
                break;
            case 2:
                mBottomLoadingNoNet.setVisibility(GONE);
                mBottomLoadingView.setVisibility(GONE);
                mBottomLoadingFail.setVisibility(VISIBLE);
                break;
        }
    }
}
