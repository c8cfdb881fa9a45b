/*
 * A card for one recommended book that registers its book with RecommendManager under "RECOMMEND"
 * every time it is attached to a window. setRecommendBookInfo supplies the book and must be called
 * before the view is attached, because both attach and detach read the book's name.
 */
package com.smart.app.jijia.novel.recommend.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendManager;

public class RecommendItemView extends CardView {
    private RecommendBookInfo bookInfo;

    public RecommendItemView(@NonNull Context context) {
        super(context);
    }

    public RecommendItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLogUtil.debug("RecommendItemView", "onAttachedToWindow.." + bookInfo.getBookName());

        // Runs on each attach, so a card that is detached and attached again registers its book
        // again.
        RecommendManager.getInstance().addRecommendBook(getContext(), bookInfo, "RECOMMEND");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLogUtil.debug("RecommendItemView", "onDetachedFromWindow.." + bookInfo.getBookName());

    }

    public void setRecommendBookInfo(RecommendBookInfo bookInfo) {
        // Only stores the reference. Nothing is redrawn, and the book is first read at the next
        // attach.
        this.bookInfo = bookInfo;

    }
}
