/*
 * Shows a section title row with a fixed view type and a slightly bolded title. bind, recycling
 * and the attach and detach hooks only forward to BaseViewHolder, and add debug logs when the
 * bound data is a ReaderDisplayConfig. Nothing in this class sets the title text.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.entity.ReaderDisplayConfig;

public class TitleViewHolder extends BaseViewHolder {
    private TextView titleView;


    public TitleViewHolder(Context context, @NonNull View itemView) {
        super(context, itemView);
        titleView = itemView.findViewById(R.id.commen_title);
        TextPaint textPaint = titleView.getPaint();
        // FILL_AND_STROKE at 0.7 px thickens the glyphs so the title looks bold.
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(0.7f);
        // The view type is fixed here, while the other holders receive theirs as a constructor
        // argument.
        type = 7;
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        if (data instanceof ReaderDisplayConfig) {
            DebugLogUtil.debug("AdViewHolder", "onViewAttachedToWindow..." + ((ReaderDisplayConfig) data).getBackgroundPath());
        }
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        if (data instanceof ReaderDisplayConfig) {
            DebugLogUtil.debug("AdViewHolder", "onViewDetachedFromWindow..." + ((ReaderDisplayConfig) data).getBackgroundPath());
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();

    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
    }


}
