package com.pritevik.navi.keyguard.appdownload.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.system.keyguard.R;

/**
 * 外部下载布局,显示一个图标
 */
public class DownloadLayout extends FrameLayout {

    private ImageView iconView;
    private FrameLayout iconLayout;
    private ProgressBar progressBar;
    private DownloadButton downloadButton;

    /**
     * Every constructor leads to the four-argument one, which builds the content.
     */
    public DownloadLayout(@NonNull Context context) {
        this(context, null);
    }

    public DownloadLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DownloadLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflated with no parent, so the root's layout_* attributes are dropped; the params below
        // set its size and vertical centring instead.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.lwsv_download_button_layout, null);
        iconLayout = linearLayout.findViewById(R.id.download_icon_layout);
        iconView = linearLayout.findViewById(R.id.download_icon_iv);
        progressBar = linearLayout.findViewById(R.id.app_progress_bar);
        // The setters below dereference downloadButton, so the layout must contain this id.
        downloadButton = linearLayout.findViewById(R.id.download_button);


        LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(linearLayout, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Text set through this layout always uses the fade animation.
     */
    public void setText(int stringId) {
        downloadButton.setTextById(stringId, true);
    }

    public void setText(String stringId) {
        downloadButton.setTextAnimated(stringId, true);
    }

    public void setTextColor(int color) {
        downloadButton.setTextColor(color);
    }

    public void setTextSize(float textSize) {
        downloadButton.setTextSize(textSize);
    }
}
