/*
 * Builds one app slot from the lwsv_app_checkbox_view layout: an icon, a checkbox and a download
 * tip image, with the icon sized to a fraction of the screen. Checkbox changes are forwarded to
 * the ViewSelectListener the container sets, and refreshByState decides which of checkbox and tip
 * is visible for each AppState. startCheckToDownloadAnimation plays a one-shot frame animation on
 * the checkbox background, then after the summed frame durations restores the normal background
 * and switches to the DOWNLOAD look.
 */
package com.pritevik.navi.keyguard.picturepage.app;

import com.pritevik.storylocker.data.DataCacheBase;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.navi.keyguard.picturepage.app.entity.AppDataCacheEntity;
import com.smart.system.keyguard.R;

import com.pritevik.navi.keyguard.picturepage.app.listener.ViewSelectListener;


/**
 * 主要完成App和复选框的布局
 */
public class AppViewLayout extends RelativeLayout {
    // App的图标
    private ImageView appIconView;
    // 壁纸App的勾选框
    private CheckBox appCheckBox;
    // 下载提示图标
    private ImageView downloadTipView;
    // App的点击事件
    private ViewSelectListener clickListener;

    // 获取屏幕宽度
    private final int screenWidth = DataCacheBase.getScreenWidth(mContext);
    // 获取屏幕高度
    private final int screenHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(mContext);

    public AppViewLayout(Context context) {
        this(context, null);
    }

    public AppViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with this view as root, so the children attach directly and findViewById finds
        // them.
        RelativeLayout appView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.lwsv_app_checkbox_view, this);
        appIconView = appView.findViewById(R.id.appIconView);
        appCheckBox = appView.findViewById(R.id.appCheckBox);
        downloadTipView = appView.findViewById(R.id.downloadTipView);
        downloadTipView.setEnabled(false);

        appCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is null until setOnAppViewClickListener runs; setChecked in
                // refreshByState also fires this callback when the checked state changes, so a
                // refresh can report a selection change to the container.
                if (clickListener != null) {
                    clickListener.onSelectionChanged(buttonView, isChecked);
                }
            }
        });

        LayoutParams lp = (LayoutParams) appIconView.getLayoutParams();
        // e.g. on 1080×2340 the icon is 155×189 px (0.144×1080=155.52, 0.081×2340=189.54,
        // truncated).
        lp.width = (int) (0.144f * screenWidth);
        lp.height = (int) (0.081f * screenHeight);
        appIconView.setLayoutParams(lp);
    }

    /**
     * 选中后，开始动画进行下载
     */
    public void startCheckToDownloadAnimation() {
        AnimationDrawable checkToDownloadAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.frame_check_to_download);
        checkToDownloadAnim.setOneShot(true);
        appCheckBox.setBackground(checkToDownloadAnim);
        checkToDownloadAnim.start();

        // The one-shot animation ends after the sum of its frame durations, e.g. ten 50 ms frames
        // give 500 ms, and the delayed restore is timed to that.
        int totalDuration = 0;
        int frames = checkToDownloadAnim.getNumberOfFrames();
        for (int i = 0; i < frames; i++) {
            totalDuration += checkToDownloadAnim.getDuration(i);
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // 刷新选框
                appCheckBox.setBackgroundResource(R.drawable.app_check_box_btn);
                // Hides the checkbox and shows the download tip once the animation is over.
                refreshByState(AppDataCacheEntity.AppState.DOWNLOAD);
            }
        }, totalDuration);
    }

    /**
     * 根据App的状态，刷新App的外观
     */
    public void refreshByState(AppDataCacheEntity.AppState appState) {
        DebugLogUtil.d("AppViewLayout", "refreshAppViewByState appState: " + appState);
        switch (appState) {
            case INVALID:
                // App无效
                appCheckBox.setVisibility(GONE);
                downloadTipView.setVisibility(GONE);
                break;
            case CHECKED:
                appCheckBox.setVisibility(VISIBLE);
                // 已选中
                appCheckBox.setChecked(true);
                downloadTipView.setVisibility(GONE);
                break;
            case UNCHECKED:
                // App有效，但是未选中
                appCheckBox.setVisibility(VISIBLE);
                appCheckBox.setChecked(false);
                downloadTipView.setVisibility(GONE);
                break;
            case DOWNLOAD:
                //　选中后，开始下载
                appCheckBox.setVisibility(GONE);
                downloadTipView.setVisibility(VISIBLE);
                break;
        }
    }

    public int getDownloadTipViewVisibility() {
        return downloadTipView.getVisibility();
    }

    public void setAppIconDrawble(Drawable drawable) {
        appIconView.setBackground(drawable);
    }

    public void setAppIconDrawble(int resId) {
        appIconView.setBackgroundResource(resId);
    }

    public void setOnAppViewClickListener(ViewSelectListener clickListener) {
        this.clickListener = clickListener;
    }
}
