/*
 * Card view that shows one recommended book and reports it to RecommendManager. Every constructor
 * chains to the four-argument one, which inflates the card layout into this view, looks up its
 * child views and registers a click listener. Attaching to a window reports an exposure with
 * source RECOMMEND, and a click opens the book with the same source. Attach, detach and click all
 * read the bookInfo field, so it must be assigned before any of them happens.
 */
package com.smart.app.jijia.novel.gudie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendManager;

public class NovelRecommendBoard extends RelativeLayout {
    private ImageView coverImage;
    private TextView titleView;
    private TextView descView;
    private TextView category1View;
    private TextView category2View;
    private View selectedBg;

    /**
     * Package-visible so code in this package can assign it; it must be non-null before attach,
     * detach or click, because each calls getBookName on it.
     */
    RecommendBookInfo bookInfo;
    private int[] backgroundResIds = new int[]{
            R.drawable.day_select_bg,
            R.drawable.day_select_blue_dark_bg,
            R.drawable.day_select_grap_bg,
            R.drawable.day_select_green_bg,
            R.drawable.day_select_origreen_bg,
            R.drawable.day_select_yellow_bg
    };

    public NovelRecommendBoard(@NonNull Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLogUtil.debug("NovelRecommendBoard", "onAttachedToWindow" + bookInfo.getBookName());
        // Runs on every attach, so a card that is detached and attached again reports another
        // exposure.
        RecommendManager.getInstance().addRecommendBook(getContext(), bookInfo, "RECOMMEND");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLogUtil.debug("NovelRecommendBoard", "onDetachedFromWindow" + bookInfo.getBookName());
    }

    public NovelRecommendBoard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovelRecommendBoard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    public NovelRecommendBoard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // With attachToRoot set to true, the inflated children are added directly under this
        // RelativeLayout, so the findViewById calls below search this view's own subtree.
        LayoutInflater.from(context).inflate(R.layout.novel_recommendation_view_two, this, true);
        coverImage = findViewById(R.id.image);
        selectedBg = findViewById(R.id.selected_bg);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.novel_desc);
        category1View = findViewById(R.id.novel_category1);
        category2View = findViewById(R.id.novel_category2);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLogUtil.debug("NovelRecommendBoard", "onClick" + bookInfo.getBookName());
                // With source RECOMMEND, openNovel may show a splash activity first, depending on
                // a stored preference.
                RecommendManager.getInstance().openNovel(getContext(), bookInfo, "RECOMMEND");
            }
        });
    }
}
