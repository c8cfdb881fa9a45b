/*
 * A banner item that shows one full-width image and sends a "click_recommend_focus_image" stats
 * event, carrying the item's type, when it is tapped. Every constructor chains to the
 * four-argument one, which builds the view tree and sets the click handler. The handler reads
 * imageData at click time, so a tap with no data records nothing.
 */
package com.smart.app.jijia.novel.topbanner;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.entity.FocusImageData;
import com.smart.app.jijia.novel.utils.AppInfo2;

public class FocusBannerItemView extends RelativeLayout {
    private ImageView imageView;
    private FocusImageData imageData;

    public FocusBannerItemView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public FocusBannerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusBannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FocusBannerItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The image is built with the same attrs and style as the container, so XML attributes
        // given to the item are applied to the image as well.
        imageView = new ImageView(context, attrs, defStyleAttr, defStyleRes);
        // Only the height is converted from dp, giving 125dp, while the 20 bottom margin on the
        // next line is raw pixels and does not scale with screen density.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, AppInfo2.dp2px(getContext(), 125));
        params.bottomMargin = 20;
        addView(imageView, params);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (imageData != null) {
                    if (imageData.getT() == 1) {
                    } else if (imageData.getT() == 2) {
                        if (imageData.getP() != null) {
                            String bookId = imageData.getP().getId();
                            if (!TextUtils.isEmpty(bookId)) {

                            }
                        }

                    }
                    // The event is sent after the type checks, so it is recorded for every type,
                    // including types other than 1 and 2.
                    DataMap data = DataMap.create().putInt("type", imageData.getT());
                    StatsAgent.onEvent(getContext(), "click_recommend_focus_image", data);
                }

            }
        });
    }
}
