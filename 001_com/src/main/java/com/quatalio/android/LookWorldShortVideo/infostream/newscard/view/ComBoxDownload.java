/*
 * Compound view for a download row that inflates its own layout and exposes the app name text, the
 * download button text and the logo image. Every constructor chains to the four-argument one,
 * which inflates the layout into this view and looks up the three children once, so the getters
 * return the same views for the view's whole lifetime.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;

public class ComBoxDownload extends RelativeLayout {

    private final TextView mTvAppName;
    private final TextView mBtnDownload;
    private final ImageView mIvAdLogo;

    public ComBoxDownload(Context context) {
        this(context, null);
    }

    @NonNull
    public TextView getTvAppName() {
        return mTvAppName;
    }

    @NonNull
    public TextView getBtnDownload() {
        return mBtnDownload;
    }

    @NonNull
    public ImageView getIvAdLogo() {
        return mIvAdLogo;
    }

    public ComBoxDownload(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComBoxDownload(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ComBoxDownload(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.smart_info_cpu_item_download, this);
        // The lookups come after inflate has attached the layout to this view; the fields are
        // final, so they are assigned only here.
        mBtnDownload = (TextView) findViewById(R.id.download);
        mTvAppName = (TextView) findViewById(R.id.app_name);
        mIvAdLogo = (ImageView) findViewById(R.id.ad_logo);
    }
}
