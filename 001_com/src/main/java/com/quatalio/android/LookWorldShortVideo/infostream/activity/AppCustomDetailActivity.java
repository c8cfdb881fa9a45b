/*
 * Detail-page activity that places content handed to addCustomContentView into a FrameLayout from
 * its own layout, with a back button that closes the page. setContentView() inflates that layout
 * and looks up the container, so it must have run before any content is added, or mContentView is
 * still null.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.SwipeBackLayout;

/*
自定义资讯详情页
 */
public class AppCustomDetailActivity extends CustomDetailActivity {

    private FrameLayout mContentView;


    @Override
    protected void addCustomContentView(View contentView) {
        // Index 0 makes the new view the first child of the FrameLayout, so it is drawn beneath
        // any children already there.
        mContentView.addView(contentView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.smart_info_activity_custom_detail);
        SwipeBackLayout swipeBackLayout = findViewById(R.id.swipeBackLayout);
        // Swipe-back is turned off only on API 26 (Android 8.0); every other version keeps the
        // layout's swipe setting.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            swipeBackLayout.setSwipeEnable(false);
        }
        mContentView = findViewById(R.id.contentView);
        findViewById(R.id.btnBack).setOnClickListener(this);
    }
}
