package com.ximalaya.ting.android.miyataopensdk.framework.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the audio SDK's round image view: a plain image view (the corners stay square).
 */
public class RoundImageView extends ImageView {
    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
