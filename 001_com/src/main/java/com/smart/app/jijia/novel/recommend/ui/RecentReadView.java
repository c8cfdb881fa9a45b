/*
 * A bottom bar that offers to resume the last-read book. updateBook fills in the title and chapter
 * and logs history_show. After 3.5 s it slides the bar up into view. Five seconds after that slide
 * ends, the bar slides down and is set GONE. The delete icon starts the same slide-down early, and
 * the read button opens the book stored by updateBook.
 */
package com.smart.app.jijia.novel.recommend.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendManager;

public class RecentReadView extends RelativeLayout {
    private static final String TAG = RecentReadView.class.getSimpleName();
    private TextView titleView;
    private TextView chapterView;
    private Button readButton;
    private ImageView deleteView;
    /**
     * The book opened by the read button. Only updateBook sets it, so it is null until updateBook
     * is first called.
     */
    private RecommendBookInfo recentBook;

    public RecentReadView(Context context) {
        this(context, null);
    }

    public RecentReadView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RecentReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public RecentReadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // With attachToRoot set to true, the layout's children are added straight into this view,
        // which is why the findViewById calls below work on this.
        LayoutInflater.from(context).inflate(R.layout.recent_read_view, this, true);

        titleView = findViewById(R.id.recent_read_title);
        chapterView = findViewById(R.id.capture_title);
        readButton = findViewById(R.id.read_button);
        deleteView = findViewById(R.id.delete_view);
        // The title and button text are thickened with a 0.7 px FILL_AND_STROKE to look bold.
        TextPaint textPaint = titleView.getPaint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(0.7f);


        TextPaint readButtonPaint = readButton.getPaint();
        readButtonPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        readButtonPaint.setStrokeWidth(0.7f);

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing by hand runs the same slide-down as the timer does.
                slideDown(RecentReadView.this);

            }
        });

        readButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                RecommendManager.getInstance().openNovel(getContext(), recentBook, "HISTORY");
                StatsAgent.onEvent(getContext(), "click_history_read");

            }
        });

    }

    public void slideDown(View view) {
        DebugLogUtil.debug(TAG, "slideDown.." + getTranslationY() + "Height" + getHeight());
        // Moves the bar down by one full height from its current offset, taking it below its
        // resting place. For example, with height 120 and translationY 0 it animates from 0 to 120
        // over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(),
                getTranslationY() + getHeight());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once off screen, the bar is removed from layout so it takes no space.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
        // Logged on each call, whether the delete icon or the timer started the slide.
        StatsAgent.onEvent(getContext(), "close_history");

    }


    public void slideUp(View view) {
        DebugLogUtil.debug(TAG, "slideUp.." + getTranslationY() + "Height" + getHeight());
        // Jumps to one height below its resting place first, then animates back up by the same
        // height. For example, with height 120 it sets 120 and then animates from 120 to 0.
        setTranslationY(getHeight());
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(),
                getTranslationY() - getHeight());
        animator.setDuration(200);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The 5 s timer starts only after the slide-up ends, so the bar stays fully shown
                // for that long before sliding down.
                setVisibility(View.VISIBLE);
                // A main-looper handler runs slideDown on the UI thread, which starting an
                // animator and changing visibility require.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideDown(RecentReadView.this);
                    }
                }, 5000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    public void updateBook(RecommendBookInfo recommendBookInfo) {
        recentBook = recommendBookInfo;
        titleView.setText(recommendBookInfo.getBookName());
        DebugLogUtil.debug(TAG, "updateRecentReadView..recommendBookInfo.getCurrentChapterName()");
        chapterView.setText(recommendBookInfo.getCurrentChapterName());

        // Logged as soon as the book is set, before the bar slides in.
        StatsAgent.onEvent(getContext(), "history_show");
        Handler handler_this_page = new Handler(Looper.getMainLooper());
        // slideUp reads getHeight, which is 0 until the view has been laid out; with height 0 the
        // slide moves nothing.
        handler_this_page.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideUp(RecentReadView.this);
            }
        }, 3500);

    }

}
