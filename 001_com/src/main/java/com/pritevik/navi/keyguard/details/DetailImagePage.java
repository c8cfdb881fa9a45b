/*
 * Shows one image URL full size, with a loading bar and a tap-to-retry failure view inflated into
 * itself. loadImage hands the URL to BitmapDisplayManager, which draws into
 * DetailClickedImageView. The image view's callbacks drive showState and report to the owner
 * whether saving is allowed. They also report the URL that actually loaded. Tapping the image asks
 * the owner to dismiss the page, and tapping the failure view reloads the last requested URL.
 */
package com.pritevik.navi.keyguard.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pritevik.navi.keyguard.details.view.DetailClickedImageView;
import com.pritevik.navi.keyguard.view.util.AvoidFastClickListener;
import com.pritevik.storylocker.listimageloader.BitmapDisplayManager;
import com.smart.system.keyguard.R;
import com.smart.system.widget.SmartProgressBar;

public class DetailImagePage extends FrameLayout {
    private DetailImagePageCallback callback;

    private BitmapDisplayManager bitmapDisplayManager;
    private String currentUrl;

    private SmartProgressBar loadingBar;
    private RelativeLayout failedView;
    private DetailClickedImageView clickedImageView;

    /**
     * Tapping the shown image asks the owner to close the page; nothing happens if no callback has
     * been set.
     */
    private View.OnClickListener imageClickListener = new AvoidFastClickListener(
            500L) {
        @Override
        public void onFastClick(View v) {
            if (callback != null) {
                callback.onPageDismissed();
            }
        }
    };

    /**
     * currentUrl is null until loadImage has received a non-null URL, so a retry tap before any
     * load does nothing.
     */
    private View.OnClickListener retryClickListener = new AvoidFastClickListener(
            500L) {
        @Override
        public void onFastClick(View v) {
            if (currentUrl != null) {
                loadImage(currentUrl);
            }
        }
    };

    public DetailImagePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The views are inflated before the image manager is created. Both steps finish in the
        // constructor, so loadImage is usable as soon as the page exists.
        initViews();
        initImageManager();
    }

    public void setDetailImagePageCallback(DetailImagePageCallback callback) {
        this.callback = callback;
    }

    private void initViews() {
        // Passing this as the root attaches the inflated layout's views directly into this
        // FrameLayout; mContext is the View's own context.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.detail_image_page_layout,
                this);

        failedView = rootView.findViewById(R.id.detail_image_page_failed_view);
        clickedImageView = rootView.findViewById(R.id.detail_clicked_image_view);
        loadingBar = rootView.findViewById(R.id.detail_img_loading_progressbar);

        failedView.setOnClickListener(retryClickListener);

        clickedImageView.setOnClickListener(imageClickListener);

        // Maps image events to states: shown gives state 1 with saving enabled; failed gives -1
        // and default gives 0, both with saving disabled. The loaded URL is passed on separately.
        clickedImageView.setDetailClickedImgViewCallback(new DetailClickedImageView.DetailImageCallback() {
            @Override
            public void onImageShown() {
                showState(1);
                if (callback != null) {
                    callback.onSaveEnabledChanged(true);
                }
            }

            @Override
            public void onImageFailed() {
                showState(-1);
                if (callback != null) {
                    callback.onSaveEnabledChanged(false);
                }
            }

            @Override
            public void onImageDefault() {
                showState(0);
                if (callback != null) {
                    callback.onSaveEnabledChanged(false);
                }
            }

            @Override
            public void onImageLoaded(String imageUrl) {
                if (callback != null) {
                    callback.onUrlChanged(imageUrl);
                }
            }
        });
    }

    /**
     * 调整显示view状态
     *
     * @param state -1：提示加载失败，点击重新下载
     *              0：已在加载中，需要显示加载流程图
     *              1：加载完成
     */
    public void showState(int state) {
        switch (state) {
            case -1:
                clickedImageView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
                break;
            case 0:
                loadingBar.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
                // INVISIBLE keeps the image view's space in the layout while loading, whereas the
                // failed state removes it with GONE.
                clickedImageView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                failedView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                clickedImageView.setVisibility(View.VISIBLE);
                break;
            // Any other value leaves all three views as they were.
            default:
                break;
        }
    }

    public void loadImage(String url) {
        // A null URL is ignored and the previous currentUrl stays, so retry still targets the last
        // real request.
        if (url != null) {
            currentUrl = url;
            bitmapDisplayManager.displayBitmap(clickedImageView, url, true);
        }
    }

    private void initImageManager() {
        if (bitmapDisplayManager == null) {
            bitmapDisplayManager = new BitmapDisplayManager(mContext);
        }
    }

    public interface DetailImagePageCallback {
        void onUrlChanged(String url);

        void onSaveEnabledChanged(boolean isEnabled);

        void onPageDismissed();
    }
}
