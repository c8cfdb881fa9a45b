/*
 * Fragment that shows one image page with a save button on top. onCreateView inflates the layout,
 * binds the image page, loads pendingUrl, and sets up insets and a white system bar colour. Taps
 * on the page are passed on to the image-tap callback. showImage works only after onCreateView,
 * because the image page is looked up there.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;
import com.smart.system.widget.SmartButton;

public class DetailImgClickedFragment extends DetailFragment {
    private static final String TAG = "DetailImgClickedFragment";
    private FrameLayout rootView;
    private SmartButton saveButton;
    private DetailImagePage imagePage;
    private String pendingUrl;
    private ImageTapCallback clickCallback;

    /**
     * Bridges the page's tap callback to this fragment's own, so a host sees image taps through
     * setImageTapCallback.
     */
    private void bindImagePage(FrameLayout rootView) {
        imagePage = (DetailImagePage) rootView.findViewById(R.id.detail_image_page);
        imagePage.setDetailImagePageCallback(
                new DetailImagePage.PageTapCallback() {
                    @Override
                    public void onPageTapped() {
                        if (clickCallback != null) {
                            clickCallback.onImageTapped();
                        }
                    }
                }
        );
    }

    /**
     * imagePage is set only in onCreateView, so this must not be called before the view exists.
     */
    public void showImage(String url) {
        imagePage.loadImage(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLogUtil.d(TAG, "onCreateView");
        // Inflated with no parent; the host attaches the returned view.
        rootView = (FrameLayout) inflater.inflate(R.layout.lwsv_detail_img_clicked_view, null);
        saveButton = (SmartButton) rootView.findViewById(R.id.detail_img_save_btn);
        // Save clicks go to this fragment's onClick.
        saveButton.setOnClickListener(this);
        bindImagePage(rootView);
        // The url is passed through as is; loadImage ignores null, so nothing loads until a url is
        // set.
        showImage(pendingUrl);

        setupInsetsListener(rootView);
        setSystemBarColors(Color.parseColor("#ffffff"), 0);

        return rootView;
    }

    /**
     * Clears the image page's children when the fragment is destroyed; the null check covers a
     * fragment whose view was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imagePage != null) {
            imagePage.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

    }

    public void setImageTapCallback(ImageTapCallback callback) {
        clickCallback = callback;
    }

    public interface ImageTapCallback {
        void onImageTapped();
    }

}
