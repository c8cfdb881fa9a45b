/*
 * Inflates topbanner_item_view into itself and stands for one RecommendBookInfo in a top banner.
 * Each time the view is attached to a window, it passes the book to
 * RecommendManager.addRecommendBook with the source tag "RECOMMEND". A click opens the same book
 * through RecommendManager.openNovel with the same tag. The attach, detach and click paths all
 * dereference bookInfo, so that package-visible field has to be assigned before the view is
 * attached or clicked.
 */
package com.smart.app.jijia.novel.topbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendManager;

public class TopBannerItemView extends RelativeLayout {

    private ImageView image;
    private View selectedBg;
    private TextView title;
    private TextView desc;
    private TextView category1;
    private TextView category2;
    /**
     * Set from outside the class, since no shown constructor assigns it; every lifecycle and click
     * path in this class reads it.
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

    public TopBannerItemView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLogUtil.debug("TopBannerItemView", "onAttachedToWindow" + bookInfo.getBookName());
        // This runs on every attach, not only the first, so a view that is detached and attached
        // again calls addRecommendBook again for the same book.
        RecommendManager.getInstance().addRecommendBook(getContext(), bookInfo, "RECOMMEND");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLogUtil.debug("TopBannerItemView", "onDetachedFromWindow" + bookInfo.getBookName());
    }

    public TopBannerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TopBannerItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflating with attachToRoot true makes the layout's children direct children of this
        // RelativeLayout, which is why the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.topbanner_item_view, this, true);

        image = findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.image);
        selectedBg = findViewById(R.id.selected_bg);
        title = findViewById(com.smart.system.advertisement.R.id.tv_title);
        desc = findViewById(R.id.novel_desc);
        category1 = findViewById(R.id.novel_category1);
        category2 = findViewById(R.id.novel_category2);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLogUtil.debug("TopBannerItemView", "onClick" + bookInfo.getBookName());
                RecommendManager.getInstance().openNovel(getContext(), bookInfo, "RECOMMEND");
            }
        });
    }
}
