/*
 * A horizontal row for one hot-topic entry. It is built with 8 dp side padding and 10 dp vertical
 * padding, and it inflates its children from a layout. Those children are exposed as public final
 * fields for callers to fill.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.smart.system.commonlib.ViewUtils;
import com.smart.system.videoplayer.widget.RoundImageView;

public class TopicHotView extends LinearLayout {
    public final TextView tvTitle;
    public final ImageView tvLabel;
    public final TextView tvScore;
    public final ImageView tvRank;
    public final RoundImageView ivThumb;

    public TopicHotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int paddingH = ViewUtils.dp2px(context, 8);
        int paddingV = ViewUtils.dp2px(context, 10);
        setPadding(paddingH, paddingV, paddingH, paddingV);

        // Inflating with this as the root attaches the children directly to the row; it must run
        // before the findViewById lookups.
        LinearLayout.inflate(context, R.layout.smart_info_topic_hot_view, this);

        // The fields are final, so every lookup must happen here; an id missing from the layout
        // leaves its field null.
        tvTitle = findViewById(R.id.tvTitle);
        tvLabel = findViewById(R.id.tvLabel);
        tvScore = findViewById(R.id.tvScore);
        tvRank = findViewById(R.id.tvRank);
        ivThumb = findViewById(R.id.ivThumb);
    }
}
