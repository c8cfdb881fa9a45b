/*
 * A relative layout used as a card background that sets its own click listener at construction.
 * Each click paints it with the card item background color while mIsFirstDown is true.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;

public class CardsItemBackgroudLayout extends RelativeLayout {
    private boolean mIsFirstDown = true;
    public CardsItemBackgroudLayout(Context context) {
        // Delegates to the two-argument constructor so that init runs on both paths.
        this(context, null);
    }

    public CardsItemBackgroudLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsFirstDown) {
                    setBackgroundColor(getResources().getColor(R.color.smart_info_card_item_background_color));
                }
            }
        });
    }

}
