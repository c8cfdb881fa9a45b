/*
 * Shows a banner for a recently read book that slides up from below once layout settles, then
 * tells a listener it is showing. show fills the title and capture-title text from a BookInfoBean,
 * stores the listener and makes the view visible. A layout-change listener pushes the view down by
 * at least its own height and schedules a 300 ms slide back to zero; when that slide ends, onShow
 * fires. The open button slides the view away and reports onOpen, while the close button only
 * reports onClose. hide runs the same downward slide as the open button and then sets the view
 * GONE.
 */
package com.smart.app.jijia.novel.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.reader.bean.BookInfoBean;
import com.smart.system.commonlib.ViewUtils;

public class RecentReadView extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView captureTitleView;
    private Button openButton;
    private ImageView closeButton;

    private BookInfoBean bookInfo;
    private OnRecentReadListener listener;

    public RecentReadView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RecentReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public RecentReadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, R.layout.recent_read_view, this);

        titleView = findViewById(R.id.recent_read_title);
        captureTitleView = findViewById(R.id.capture_title);
        closeButton = findViewById(R.id.btnClose);
        openButton = findViewById(R.id.btnOpen);

        // Both text paints switch to FILL_AND_STROKE with a 0.7 px stroke, which thickens the
        // glyphs of the title and the open button without a bold typeface.
        final TextPaint titlePaint = titleView.getPaint();
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        titlePaint.setStrokeWidth(0.7f);
        final TextPaint openButtonPaint = openButton.getPaint();
        openButtonPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        openButtonPaint.setStrokeWidth(0.7f);

        closeButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
    }

    public void show(BookInfoBean bookInfo, OnRecentReadListener listener) {
        DebugLogUtil.debugFormat("RecentReadView", "show height[%d]", getMeasuredHeight());

        // The listener passed here is kept for later button clicks as well as for the slide-up
        // callback, so a later show call replaces it.
        this.bookInfo = bookInfo;
        this.listener = listener;

        final String bookTitle = bookInfo.getName();
        titleView.setText(bookTitle);

        final String captureTitle = bookInfo.getCaptureTitle();
        captureTitleView.setText(captureTitle);
        showWithSlideUp(listener);
    }


    private void showWithSlideUp(OnRecentReadListener listener) {
        // One-element arrays let the lambdas below share a mutable start offset. They also let
        // slideUpEnd reach the layout listener so it can remove it. The offset starts at 80 dp
        // converted to pixels.
        final int[] fromTy = new int[]{ViewUtils.dp2px(getContext(), 80)};
        final OnLayoutChangeListener[] listeners = new OnLayoutChangeListener[1];
        final Runnable slideUpEnd = () -> slideUpEnd(fromTy, listeners, listener);
        listeners[0] = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onSlideUpLayoutChange(fromTy, slideUpEnd, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        addOnLayoutChangeListener(listeners[0]);

        // Making the view visible leads to a layout pass, and that pass is what starts
        // onSlideUpLayoutChange. Nothing moves until a pass reports a positive height.
        setVisibility(View.VISIBLE);
    }

    private void onSlideUpLayoutChange(int[] fromTy, Runnable slideUpEnd, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = bottom - top;
        int oldHeight = oldBottom - oldTop;

        DebugLogUtil.debug("RecentReadView", "slideUp onLayoutChange height:" + height + ", oldHeight:" + oldHeight + ", fromTy:" + fromTy[0]);
        // Zero-height passes are ignored, and the offset only grows. If 80 dp is 240 px and the
        // measured height is 300, fromTy becomes 300 and the view sits 300 px below its slot. Each
        // qualifying pass cancels and reposts slideUpEnd, so the animation starts 1.5 s after the
        // last layout change.
        if (height > 0) {
            fromTy[0] = Math.max(height, fromTy[0]);
            setTranslationY(fromTy[0]);
            removeCallbacks(slideUpEnd);
            postDelayed(slideUpEnd, 1500);
        }
    }

    private static void notifyShow(final OnRecentReadListener listener) {
        if (listener != null) {
            listener.onShow();
        }
    }

    private void slideUpEnd(int[] fromTy, OnLayoutChangeListener[] listeners, final OnRecentReadListener listener) {
        DebugLogUtil.debug("RecentReadView", "slideUp  执行动画 fromTy:" + fromTy[0] + ", curTy = " + getTranslationY());

        // The layout listener is detached first, so later layouts no longer reset translationY
        // during or after the animation.
        removeOnLayoutChangeListener(listeners[0]);
        animate().translationY(0)
                .setDuration(300)
                .withEndAction(() -> notifyShow(listener))
                .start();
    }

    public void hide() {
        slideDownAndHide();
    }

    private void slideDownAndHide() {
        // The animation targets the measured height, which moves the view down by exactly its own
        // size. The view is only set GONE once the 200 ms animation ends.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", getMeasuredHeight());
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View v) {
        if (v == openButton) {
            slideDownAndHide();
            if (listener != null) {
                listener.onOpen();
            }
        } else if (v == closeButton) {
            // Close does not hide the view itself; dismissing it is left to the listener, for
            // example by calling hide.
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    public interface OnRecentReadListener {
        void onShow();

        void onOpen();

        void onClose();
    }
}
