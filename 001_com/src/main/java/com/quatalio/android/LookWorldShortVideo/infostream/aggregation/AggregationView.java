/*
 * Card with a yellow, 4dp-rounded background that shows one aggregation item's long title. The
 * layout is inflated into the card itself, and the close icon is exposed so the owner can attach
 * its own click handling.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.aggregation;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.smart.system.commonlib.ViewUtils;

public class AggregationView extends CardView {

    private final TextView mTvTitle;
    private final ImageView mIvClose;

    public AggregationView(@NonNull Context context) {
        super(context);
        setCardBackgroundColor(0xFFFFD86E);
        setRadius(ViewUtils.dp2px(context, 4));

        // Inflating with this card as the root attaches the layout, which is why findViewById
        // finds the title and close views right afterwards.
        FrameLayout.inflate(context, R.layout.smart_info_aggregation, this);
        mTvTitle = findViewById(R.id.tvTitle);
        mIvClose = findViewById(R.id.ivClose);
    }

    /**
     * 填充视图
     *
     * @param data
     */
    public void fillView(BdAggregation data) {
        mTvTitle.setText(data.getLongTitle());
    }

    public View getBtnClose() {
        return mIvClose;
    }
}
