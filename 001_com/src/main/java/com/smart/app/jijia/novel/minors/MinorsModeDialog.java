/*
 * Shows a bottom panel over the activity's content view that offers minors mode, and reports the
 * user's choice as a numeric action code. show inflates the layout, styles the buttons and adds
 * the overlay to android.R.id.content. Each control removes the overlay and calls
 * DialogActionListener.onAction with its code. The not-prompt button is visible only when
 * appendNotPrompt is true. With delayShow the overlay is attached at once, but the panel is made
 * visible and animated only after 3000 ms.
 */
package com.smart.app.jijia.novel.minors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.ui.ThrottledClickListener;
import com.smart.app.jijia.novel.widget.DialogRelativeLayout;
import com.smart.system.commonlib.ViewUtils;

public class MinorsModeDialog {

    public  interface  DialogActionListener {
        /**
         * 弹窗操作回调
         * 1 tvStartMinorsMode, 2 btnGet, 3 btnNotPrompt, 4 点击空白处, 5 关闭
         */
        void  onAction(int op);
    }
    /**
     * Detaches the overlay from the content view; every dismissal path in show goes through here.
     */
    public static void removeView(ViewGroup parent, ViewGroup child) {
        parent.removeView(child);
    }
    /**
     * The activity must already have its content view. The listener may be null, and then only a
     * touch on the overlay dismisses it, because the button handlers remove the overlay only when
     * a listener exists.
     */
    public static void show(@NonNull Activity activity, boolean appendNotPrompt, @Nullable final DialogActionListener listener, boolean delayShow) {
        final FrameLayout contentLayout = activity.findViewById(android.R.id.content);
        @SuppressLint("InflateParams") final ViewGroup rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_minors_mode_set, null);
        // The view with id rootView, found inside the inflated tree, is the one attached to the
        // content view and later removed.
        final DialogRelativeLayout relativeLayout = rootView.findViewById(R.id.rootView);

        View startMinorsModeView =  rootView.findViewById(R.id.tvStartMinorsMode);
        TextView gotItButton = rootView.findViewById(R.id.btnGet);
        ViewUtils.setGradientDrawable(gotItButton,
                25, Color.WHITE,
                1, Color.BLACK);
        TextView notPromptButton = rootView.findViewById(R.id.btnNotPrompt);
        ImageView imageClose = rootView.findViewById(R.id.imageClose);

        final LinearLayout linearLayout = rootView.findViewById(R.id.panel);

        if (appendNotPrompt) {
            ViewUtils.setGradientDrawable(notPromptButton,
                    25, Color.WHITE,
                    1, Color.BLACK);
            notPromptButton.setVisibility(View.VISIBLE);
        } else {
            notPromptButton.setVisibility(View.GONE);
        }

        // Replaces the panel's layout params so that it sits at the bottom of the relative layout
        // at wrap-content size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearLayout.setLayoutParams(layoutParams);

        if (delayShow) {
            // Posted on the content view, so the runnable runs on the UI thread after 3000 ms even
            // if the overlay was dismissed in the meantime.
            contentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    linearLayout.setVisibility(View.VISIBLE);
                    Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.view_anim);
                    linearLayout.setAnimation(myAnim);
                }
            },3000);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.view_anim);
            linearLayout.setAnimation(myAnim);
        }


        contentLayout.addView(relativeLayout);

        // Any touch that reaches the overlay itself dismisses it with code 4; returning false
        // leaves the event unconsumed.
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                removeView(contentLayout, relativeLayout);
                if (listener != null) {
                    listener.onAction(4);
                }
                return false;
            }
        });

        // The empty click listener makes the panel clickable, so taps inside it are consumed there
        // and do not reach the overlay's dismiss-on-touch handler.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不做处理
            }
        });

        // Each button below removes the overlay before calling onAction, so the listener runs with
        // the dialog already gone.
        gotItButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (listener != null) {
                    removeView(contentLayout, relativeLayout);
                    listener.onAction(2);
                }
            }
        });

        startMinorsModeView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (listener != null) {
                    removeView(contentLayout, relativeLayout);
                    listener.onAction(1);
                }
            }
        });

        notPromptButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (listener != null) {
                    removeView(contentLayout, relativeLayout);
                    listener.onAction(3);
                }
            }
        });

        imageClose.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (listener != null) {
                    removeView(contentLayout, relativeLayout);
                    listener.onAction(5);
                }
            }
        });

    }

}
