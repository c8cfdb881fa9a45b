/*
 * Binds one recommended book to a row, showing its title and rounded cover and opening the novel
 * on click. Each bind also registers the book with RecommendManager under "RECOMMEND". Each attach
 * to the window sends a novel_exposure event tagged with the book's service category, and books in
 * the "精品小说" category count only when an unlock was recorded today. Recycling clears the cover so
 * a reused row does not show the old picture.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendManager;
import com.smart.app.jijia.novel.recommend.ui.GlideRoundTransform;
import com.smart.system.advertisement.R;

public class PointRecomendViewHolder extends BaseViewHolder {
    private TextView titleView;

    private ImageView coverImage;

    public PointRecomendViewHolder(Context context, @NonNull View itemView, int type) {
        super(context, itemView);
        this.type = type;
        titleView = itemView.findViewById(R.id.tv_title);
        TextPaint textPaint = titleView.getPaint();
        // FILL_AND_STROKE with a 0.7 px stroke thickens the glyphs, which gives a bolder title
        // without a bold typeface.
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(0.7f);
        coverImage = itemView.findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.img_active);

    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        if (data instanceof RecommendBookInfo) {
            DebugLogUtil.debug("PointRecomendViewHolder", "onViewDetachedFromWindow..." + ((RecommendBookInfo) data).getBookName());
            RecommendBookInfo bookInfo = (RecommendBookInfo) data;
            DataMap dataMap = DataMap.create().putString("category", bookInfo.getServiceCategory());
            if (bookInfo.getServiceCategory().equals("精品小说")) {
                //只统计当日解锁的精品小说
                long readTime = PreferenceUtil.getLong("last_unlock_novel", 0L);
                if (DateUtils.isToday(readTime)) {
                    StatsAgent.onEvent(context, "novel_exposure", dataMap);
                }
            } else {
                StatsAgent.onEvent(context, "novel_exposure", dataMap);
            }
        }
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        DebugLogUtil.debug("PointRecomendViewHolder", "onViewRecycled");
        // Without this, a row rebound to a book with an empty URL would keep the previous cover,
        // because bind then starts no load.
        coverImage.setImageBitmap(null);
    }

    @Override
    public void bind(Object item, int position) {
        super.bind(item, position);
        // GlideRoundTransform converts 3 dp to pixels and uses that as the corner radius.
        RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(context, 3));

        DebugLogUtil.debug("PointRecomendViewHolder", "setBean=" + item);
        if (item instanceof RecommendBookInfo) {
            RecommendBookInfo book = (RecommendBookInfo) item;

            titleView.setText(book.getBookName());
            String imageUrl = book.getBookImgUrl();
            DebugLogUtil.debug("PointRecomendViewHolder", "news.getBookName()=" + book.getBookName());
            DebugLogUtil.debug("PointRecomendViewHolder", "imageUrl=" + imageUrl);
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(context).load(imageUrl).apply(options).into(coverImage);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecommendBookInfo bookInfo = (RecommendBookInfo) data;
                    // data is read when the click happens, so the book opened is the one bound to
                    // the holder at that moment.
                    RecommendManager.getInstance().openNovel(context, (RecommendBookInfo) data, "RECOMMEND");
                }
            });

            RecommendBookInfo bookInfo = (RecommendBookInfo) data;
            // Called on every bind, so a row rebound to the same book as it scrolls registers that
            // book again.
            RecommendManager.getInstance().addRecommendBook(context, book, "RECOMMEND");
        }
    }
}
