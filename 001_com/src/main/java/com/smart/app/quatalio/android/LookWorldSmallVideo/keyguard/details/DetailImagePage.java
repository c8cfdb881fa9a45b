/*
 * Shows one image loaded from a url, with a failure view and a loading bar from an inflated
 * layout. loadImage remembers the url and hands it to a bitmap manager for display. Taps on the
 * image are forwarded to the page-tap callback, and taps on the failure view reload the last url;
 * both go through ClickDebounceListener with 500.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pritevik.storylocker.listimageloader.BitmapDisplayManager;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view.DetailClickedImageView;
import com.smart.system.keyguard.R;
import com.smart.system.widget.SmartProgressBar;

import listener.ClickDebounceListener;

public class DetailImagePage extends FrameLayout {

    private RelativeLayout failedView;
    private DetailClickedImageView imageView;
    private SmartProgressBar loadingBar;

    private BitmapDisplayManager bitmapManager;
    /**
     * Last url given to loadImage; the retry listener reloads it and does nothing while it is
     * still null.
     */
    private String imageUrl;

    /**
     * Forwards image taps only while a page-tap callback is set.
     */
    private OnClickListener imageClickListener = new ClickDebounceListener(500) {
        @Override
        public void onDebouncedClick(View view) {
            if (pageCallback != null) {
                pageCallback.onPageTapped();
            }
        }
    };

    private OnClickListener retryClickListener = new ClickDebounceListener(500) {
        @Override
        public void onDebouncedClick(View view) {
            if (imageUrl != null) {
                loadImage(imageUrl);
            }
        }
    };


    /**
     * Views are inflated before the bitmap manager is created; loadImage needs both.
     */
    public DetailImagePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initBitmapManager();
    }

    /**
     * The null check keeps a single bitmap manager per page.
     */
    private void initBitmapManager() {
        if (bitmapManager == null) {
            bitmapManager = new BitmapDisplayManager(mContext);
        }
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated with this page as parent, so the layout's views become its children.
        View pageView = layoutInflater.inflate(R.layout.lwsv_detail_image_page_layout, this);
        failedView = (RelativeLayout) pageView.findViewById(R.id.detail_image_page_failed_view);
        imageView = (DetailClickedImageView) pageView.findViewById(R.id.detail_clicked_image_view);
        loadingBar = (SmartProgressBar) pageView.findViewById(R.id.detail_img_loading_progressbar);
        failedView.setOnClickListener(retryClickListener);
        imageView.setOnClickListener(imageClickListener);
        imageView.setDetailClickedImgViewCallback(new DetailClickedImageView.DetailClickedImgViewCallback() {
        });
    }


    /**
     * A null url is ignored and leaves the previous url for retries.
     */
    public void loadImage(String url) {
        if (url != null) {
            this.imageUrl = url;
            bitmapManager.displayBitmap(imageView, url, true);
        }
    }

    public void setDetailImagePageCallback(PageTapCallback callback) {
        pageCallback = callback;
    }

    public interface PageTapCallback {
        void onPageTapped();
    }

    private PageTapCallback pageCallback;
}
