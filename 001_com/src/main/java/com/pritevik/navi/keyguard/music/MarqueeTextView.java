/*
 * A TextView that draws its text itself as a marquee scrolling from right to left. The text starts
 * at the right edge and moves left by scrollSpeed pixels on each draw. Every onDraw ends by asking
 * for another draw, so it keeps animating while the view is drawn.
 */
package com.pritevik.navi.keyguard.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class MarqueeTextView extends TextView {
    private String text;
    private Paint paint;
    private Rect textBounds = new Rect();
    private float offset = 0;
    private float scrollSpeed = 1;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
        paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        text = getText().toString();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();

        // x starts at the right edge and moves left as offset grows.
        float x = getMeasuredWidth() - offset;
        float y = getMeasuredHeight() - fmi.descent;
        canvas.drawText(text, x, y, paint);

        offset += scrollSpeed;
        // The text wraps once it has fully left the view, for example at offset 420 when the width
        // is 300 and the text is 120 px wide.
        if (offset >= getMeasuredWidth() + textBounds.width()) {
            offset = 0;
        }
        invalidate();
    }
}
