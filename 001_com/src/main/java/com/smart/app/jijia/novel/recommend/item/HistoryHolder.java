/*
 * Binds one reading-history entry: bold title, the chapter last read, the formatted last-read time
 * and a rounded cover. Tapping reopens the book through RecommendManager, and each attach logs an
 * exposure event; both use the source tag HISTORY_R plus NavConfig.sourceSuffix.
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
import com.smart.app.jijia.novel.NavConfig;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendManager;
import com.smart.app.jijia.novel.utils.DateFormats;
import com.smart.app.jijia.novel.recommend.ui.GlideRoundTransform;
import com.smart.system.advertisement.R;

public class HistoryHolder extends BaseViewHolder {
    private static final String TAG = "HistoryHolder";

    private TextView titleText;
    private TextView chapterText;
    private TextView timeText;
    private ImageView coverImage;

    public HistoryHolder(Context context, @NonNull View itemView, int type) {
        super(context, itemView);
        this.type = type;
        // The title id comes from the advertisement library's R; chapter, time and cover ids come
        // from the app's R.
        titleText = itemView.findViewById(R.id.tv_title);
        TextPaint tp = titleText.getPaint();
        tp.setStyle(Paint.Style.FILL_AND_STROKE);//FILL_AND_STROKE 可以实现加粗效果
        tp.setStrokeWidth(0.7f);

        chapterText = itemView.findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.novel_chapter);
        timeText = itemView.findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.novel_time);

        coverImage = itemView.findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.img_active);

    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();

        if (data instanceof RecommendBookInfo) {
            DebugLogUtil.debug(TAG, "onViewDetachedFromWindow..." + ((RecommendBookInfo) data).getBookName());
            RecommendBookInfo book = (RecommendBookInfo) data;
            // Unlike the feed row, the category is the fixed history tag, not the book's own
            // category; it is logged on every attach.
            DataMap map = DataMap.create().putString("category", "HISTORY_R" + NavConfig.sourceSuffix);
            StatsAgent.onEvent(context, "novel_exposure", map);


        }
    }


    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Blanks the cover so the reused row shows nothing until bind's Glide request completes.
        coverImage.setImageBitmap(null);
    }

    @Override
    public void bind(Object data, int pos) {
        super.bind(data, pos);


        DebugLogUtil.debug(TAG, "qwertyuiop");
        RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(context, 1));
        if (data instanceof RecommendBookInfo) {
            RecommendBookInfo book = (RecommendBookInfo) data;
            DebugLogUtil.debug(TAG, "   news:   " + book);
            titleText.setText(book.getBookName());
            // Text is joined straight from the book, so a null chapter name shows as the word null
            // after the prefix.
            chapterText.setText("阅读到：" + book.getCurrentChapterName());
            timeText.setText("上次阅读时间：" + DateFormats.formatTime(book.getLastReadTime()));
            // A cover is always requested: the book's image with the default cover as error
            // fallback, or the default cover directly when there is no URL.
            if (!TextUtils.isEmpty(book.getBookImgUrl())) {
                Glide.with(MyApplication.getInstance().getApplicationContext()).load(book.getBookImgUrl())
                        .error(com.smart.app.jijia.QieziFreeNovel.R.drawable.img_fengmian).apply(options).into(coverImage);
            } else {
                Glide.with(MyApplication.getInstance().getApplicationContext()).load(com.smart.app.jijia.QieziFreeNovel.R.drawable.img_fengmian)
                        .apply(options).into(coverImage);
            }

            // The listener is replaced on every bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLogUtil.debug(TAG, "   news:  onClick ");
                    // The source tag matches the exposure event, and the book is read from the
                    // holder at tap time.
                    RecommendManager.getInstance()
                            .openNovel(context, (RecommendBookInfo) HistoryHolder.this.data, "HISTORY_R" + NavConfig.sourceSuffix);
                }
            });
        }
    }


}
