package com.smart.app.jijia.novel.bookshelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendManager;
import com.smart.app.jijia.novel.recommend.item.BaseViewHolder;
import com.smart.app.jijia.novel.recommend.ui.GlideRoundTransform;

/**
 * A book on the bookshelf: cover and name; a tap opens the book.
 */
public class BookShelfViewHolder extends BaseViewHolder {
    private final TextView titleView;
    private final ImageView coverImage;

    public BookShelfViewHolder(Context context, @NonNull View itemView) {
        super(context, itemView);
        this.type = 9;
        titleView = itemView.findViewById(R.id.tv_title);
        coverImage = itemView.findViewById(R.id.img_active);
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        coverImage.setImageBitmap(null);
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        if (data instanceof RecommendBookInfo) {
            RecommendBookInfo book = (RecommendBookInfo) data;
            titleView.setText(book.getBookName());
            if (!TextUtils.isEmpty(book.getBookImgUrl())) {
                Glide.with(context).load(book.getBookImgUrl())
                        .apply(new RequestOptions().transform(new GlideRoundTransform(context, 3))).into(coverImage);
            }
            itemView.setOnClickListener(v -> RecommendManager.getInstance().openNovel(context, book, "SHELF"));
        }
    }
}
