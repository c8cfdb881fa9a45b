/*
 * Inflates a four-button bar and turns taps on its search, ranking, history and setting views into
 * one numeric callback. The constructors chain down to the four-argument one. That constructor
 * inflates the layout into this LinearLayout, looks up the buttons and registers itself as their
 * click handler. The host supplies an OnActionItemClickListener through setOnClickItemListener.
 */
package com.smart.app.jijia.novel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.smart.app.jijia.QieziFreeNovel.R;

public class CustomActionBar extends LinearLayout implements View.OnClickListener {

    private View searchButton;
    private View rankingButton;
    private View historyButton;
    private View settingButton;

    private OnActionItemClickListener clickListener;

    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflation has to come before the findViewById calls below, because the buttons only
        // exist as children of this view once the layout is inflated into it.
        inflate(context, R.layout.custom_action_bar, this);

        searchButton = findViewById(R.id.recommend_search);
        rankingButton = findViewById(R.id.recommend_ranking);
        historyButton = findViewById(R.id.recommend_history);
        settingButton = findViewById(R.id.recommend_setting);

        searchButton.setOnClickListener(this);
        rankingButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before a listener is set are dropped. Each button maps to a fixed code:
        // search 1, ranking 2, history 3, setting 4. A tap on the history view therefore calls
        // onItemClick(3).
        if (clickListener != null) {
            if (v == searchButton) {
                clickListener.onItemClick(1);
            } else if (v == rankingButton) {
                clickListener.onItemClick(2);
            } else if (v == historyButton) {
                clickListener.onItemClick(3);
            } else if (v == settingButton) {
                clickListener.onItemClick(4);
            }
        }
    }

    public interface OnActionItemClickListener {
        /**
         * position receives the 1-to-4 code chosen in onClick, not an adapter index.
         */
        void onItemClick(int position);
    }

    /**
     * Replaces any earlier listener; passing null silences all four buttons.
     */
    public void setOnClickItemListener(OnActionItemClickListener listener) {
        this.clickListener = listener;
    }
}
