/*
 * Binds one recommended book as a feed row: bold title, recommendation text, up to two category
 * labels and a rounded cover loaded with Glide. Tapping opens the book through RecommendManager
 * with the RECOMMEND source, and each time the row is attached an exposure event is logged under
 * the category the book was shown in.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendManager;
import com.smart.app.jijia.novel.recommend.ui.GlideRoundTransform;
import com.smart.system.advertisement.R;

public class FeedStreamViewHolder extends BaseViewHolder {
    private static final String TAG = "InfoStreamViewHolder";

    private TextView titleText;
    private TextView descText;
    private TextView category1Text;
    private TextView category2Text;
    private ImageView coverImage;

    public FeedStreamViewHolder(Context context, @NonNull View itemView, int type) {
        super(context, itemView);
        this.type = type;
        // The title id comes from the advertisement library's R class; the other views use the
        // app's R.
        titleText = itemView.findViewById(R.id.tv_title);
        TextPaint tp = titleText.getPaint();
        tp.setStyle(Paint.Style.FILL_AND_STROKE);//FILL_AND_STROKE 可以实现加粗效果
        tp.setStrokeWidth(0.7f);

        descText = itemView.findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.novel_desc);

        category1Text = itemView.findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.novel_category1);
        category2Text = itemView.findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.novel_category2);
        coverImage = itemView.findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.img_active);
    }


    @Override
    public void onViewAttached() {
        super.onViewAttached();

        if (data instanceof RecommendBookInfo) {
            DebugLogUtil.debug(TAG, "onViewDetachedFromWindow..." + ((RecommendBookInfo) data).getBookName());
            RecommendBookInfo book = (RecommendBookInfo) data;

            // Reports serviceCategory, which CategoryListViewHolder sets when it picks the book,
            // so a book never placed by a block reports whatever that field holds. Fires on every
            // attach, so scrolling back logs again.
            DataMap map = DataMap.create().putString("category", book.getServiceCategory());
            StatsAgent.onEvent(context, "novel_exposure", map);

        }
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        if (data instanceof RecommendBookInfo) {
            DebugLogUtil.debug(TAG, "onViewDetachedFromWindow..." + ((RecommendBookInfo) data).getBookName());

        }

    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Cleared because bind loads a cover only when a URL exists; a recycled row then shows no
        // cover for a URL-less book instead of the previous book's.
        coverImage.setImageBitmap(null);
    }

    @Override
    public void bind(Object data, int pos) {
        super.bind(data, pos);

        RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(context, 3));
        if (data instanceof RecommendBookInfo) {
            RecommendBookInfo book = (RecommendBookInfo) data;

            titleText.setText(book.getBookName());
            descText.setText(book.getRecommendTxt());

            // Each label hides when its text is empty, so a book with no sub-category shows a
            // single label.
            if (TextUtils.isEmpty(book.getCategoryName())) {
                category1Text.setVisibility(View.GONE);
            } else {
                category1Text.setVisibility(View.VISIBLE);
                category1Text.setText(book.getCategoryName());
            }

            if (TextUtils.isEmpty(book.getChildcategoryName())) {
                category2Text.setVisibility(View.GONE);
            } else {
                category2Text.setVisibility(View.VISIBLE);
                // The dot separator sits in the second label so it disappears together with the
                // sub-category.
                category2Text.setText(" • " + book.getChildcategoryName());
            }

            String imageUrl = book.getBookImgUrl();
            DebugLogUtil.debug(TAG, "imageUrl=" + imageUrl);
            DebugLogUtil.debug(TAG, "mContext=" + context);

            if (!TextUtils.isEmpty(imageUrl)) {
                // Loaded with the application context, so the request is tied to the application's
                // lifecycle rather than this holder's context.
                Glide.with(MyApplication.getInstance().getApplicationContext()).load(imageUrl)
                        .apply(options)
                        .into(coverImage);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current data at tap time rather than the book captured in
                    // this bind.
                    RecommendManager.getInstance()
                            .openNovel(context, (RecommendBookInfo) FeedStreamViewHolder.this.data, "RECOMMEND");

                }
            });

            // Runs on every bind, including a rebind of the same book after scrolling.
            RecommendManager.getInstance().addRecommendBook(context, book, "RECOMMEND");
        }
    }

}
