/*
 * Fragment that shows one detail image with a save button, built on DetailFragment. newInstance
 * stores the image index and start bounds on the instance. onCreateView inflates the layout, binds
 * DetailImagePage and loads the stored URL. The page's callbacks enable the save button only while
 * an image is shown, record the loaded URL and forward dismiss taps to OnImageActionListener.
 */
package com.pritevik.navi.keyguard.details;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;
import com.smart.system.widget.SmartButton;

public class DetailImgClickedFragment extends DetailFragment implements
        View.OnClickListener {

    private SmartButton saveButton;
    private FrameLayout rootView;
    private String imageUrl;
    private OnImageActionListener actionListener;
    private DetailImagePage imagePage;
    private String currentUrl;

    private int imageIndex;
    private Rect startBounds;

    /**
     * The fragment for the index-th image of the detail page, opened from the given on-screen
     * bounds.
     */
    public static DetailImgClickedFragment newInstance(int index, Rect startBounds) {
        DetailImgClickedFragment fragment = new DetailImgClickedFragment();
        fragment.imageIndex = index;
        fragment.startBounds = startBounds;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.d("DetailImgClickedFragment", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLogUtil.d("DetailImgClickedFragment", "onCreateView");
        // Inflated without a parent, so the root's XML layout params are not applied to any
        // container. The cast requires the layout's root to be a FrameLayout.
        rootView = (FrameLayout) inflater.inflate(
                R.layout.detail_img_clicked_view, null);
        saveButton = rootView.findViewById(R.id.detail_img_save_btn);
        saveButton.setOnClickListener(this);
        bindImagePage(rootView);
        // Reloads the URL stored so far; loadImage ignores a null value. setImageUrl dereferences
        // imagePage, so it can only run once this method has bound the page.
        setImageUrl(imageUrl);
        setupInsetsListener(rootView);
        int color = Color.parseColor("#ffffff");
        // Passes white and 0 to setSystemBarColors from DetailFragment, whose handling of these
        // values is not shown.
        setSystemBarColors(color, 0);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imagePage != null) {
            // Clears the image page's inflated children when the fragment is destroyed.
            imagePage.removeAllViews();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindImagePage(FrameLayout rootView) {
        imagePage = rootView.findViewById(R.id.detail_image_page);
        imagePage
                .setDetailImagePageCallback(new DetailImagePage.DetailImagePageCallback() {
                    @Override
                    public void onUrlChanged(String url) {
                        currentUrl = url;
                    }

                    @Override
                    public void onSaveEnabledChanged(boolean isEnabled) {
                        // The save button follows the image state: enabled only after
                        // onImageShown, disabled on failure or while loading.
                        saveButton.setEnabled(isEnabled);
                    }

                    @Override
                    public void onPageDismissed() {
                        // A tap on the image is forwarded to the owner, which decides how to close
                        // the detail view; without a listener the tap does nothing.
                        if (actionListener != null) {
                            actionListener.onImageAction();
                        }
                    }
                });
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        imagePage.loadImage(imageUrl);
    }

    public void setOnImageActionListener(OnImageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnImageActionListener {
        void onImageAction();
    }

    @Override
    public void onClick(View v) {
    }
}
