/*
 * Adds, animates, toggles and removes guide overlays on a page container: a caption hint or
 * full-page highlight, a menu hint over an anchor view, a fullscreen guide view, a looping
 * wallpaper hint, a pair of slide images, a frame-animated scroll-up image and a count badge. Each
 * overlay lives in its own field, and most adding methods first call the matching remover.
 * Visibility setters then show or hide an overlay and start or stop its animation. A separate
 * animator scrolls a list back and forth and is replayed after delays on a main-thread handler,
 * sharing its play counter and restart runnable with the methods that pause, stop or drop it.
 */
package com.pritevik.navi.keyguard.ui.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.navi.keyguard.AmigoKeyguardPage;
import com.pritevik.navi.keyguard.picturepage.KeyguardListView;
import com.pritevik.navi.keyguard.ui.FullscreenController;
import com.pritevik.navi.keyguard.view.CaptionsLayout;
import com.pritevik.navi.keyguard.view.DetailGuideView;
import com.pritevik.navi.keyguard.view.FullscreenGuideView;
import com.pritevik.navi.keyguard.view.util.ViewUtils2;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.widget.HorizontalListView;
import com.smart.system.keyguard.R;

public class KeyguardGuideController implements GuideController {

    /**
     * Main-looper handler, so the delayed starts and replays of the scroll animator run on the UI
     * thread that owns the views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AmigoKeyguardPage page;
    private Context context;


    /**
     * Scroll-nudge animator; null means no such guide is active, and onPageScrolled builds one
     * only while this is null.
     */
    private GuideAnimator notExposureAnimator;
    /**
     * Breath and wave animators are built lazily for the view they are first given; cancelling one
     * also drops it, so the next hint gets a fresh animator bound to the new view.
     */
    private Animator breathAnimator;
    private Animator waveAnimator;
    private ImageView scrollUpView;
    private RelativeLayout slideAroundView;
    private ImageView newWallpaperView;

    private TextView clickMenuView;
    private View clickLinkView;
    private View clickMenuAnchor;
    private TextView unexposureCountView;
    private FullscreenGuideView fullscreenGuideView;
    /**
     * Last replay posted by the end listener; reset, startAnimation and hideGuide remove it from
     * the handler.
     */
    private Runnable restartRunnable;
    /**
     * Number of times the scroll animator has been started in the current run, compared against
     * the repeat limit and reset to zero when the run ends or the guide stops.
     */
    private int exposurePlayCount;
    public KeyguardGuideController(Context context, AmigoKeyguardPage page) {
        this.page = page;
        this.context = context;
    }

    private Context getContext() {
        return context;
    }

    /**
     * 添加轻量详情页
     */
    private View addSimpleDetailGuideView() {
        // Returns null when the caption body rect is empty, so callers must check. Otherwise the
        // text view is pinned to the page bottom with a bottom margin of page height minus caption
        // top: for a 1920 px page and a caption top of 1500, the margin is 420 px, putting the
        // hint's bottom edge on the caption's top edge.
        RectF bodyRectF = page.getCaptionsLayout().getCaptionsBodyRectF();
        if (bodyRectF.isEmpty()) {
            DebugLogUtil.d("Guide", "addSimpleDetailGuideView rectF isEmpty");
            return null;
        }

        TextView textView = new TextView(getContext());
        textView.setBackgroundResource(R.drawable.guide_text_frame);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.guide_click_link_text);
        textView.setTextColor(getContext().getResources().getColor(R.color.black));
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.guide_click_link_textsize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        int height = getContext().getResources().getDimensionPixelSize(R.dimen.guide_click_link_height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        lp.bottomMargin = (int) (getPageHeight() - bodyRectF.top);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        page.addView(textView, lp);
        // Width is measured before layout so the pivot can sit at bottom-center, letting the
        // scale-in grow from the edge that touches the caption.
        int width = ViewUtils2.measureWidth(textView);
        textView.setPivotX(width * 0.5f);
        textView.setPivotY(height);
        return textView;
    }


    /**
     * These read the last measured size, so they return zero before the page's first measure pass.
     */
    private float getPageHeight() {
        return page.getMeasuredHeight();
    }

    private float getPageWidth() {
        return page.getMeasuredWidth();
    }

    /**
     * end() rather than cancel(), so the end listener restores caption scale and view translation
     * while the animator is kept for reuse.
     */
    private void endBreathAnimator() {
        if (breathAnimator != null) {
            breathAnimator.end();
        }
    }

    private void endWaveAnimator() {
    	if (waveAnimator != null) {
    		waveAnimator.end();
    	}
    }

    /**
     * Calls Guide.hideMoreGuide two seconds after start; the one-second ticks do nothing. Each
     * call makes a new timer that is not kept, so it cannot be cancelled here.
     */
    private void startAutoDismissTimer() {
        CountDownTimer timer = new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Guide.hideMoreGuide();
            }
        };
        timer.start();
    }

    /**
     * Cancelling also fires the end listener, which restores scale and translation. Clearing the
     * field makes updateBreathAnimation build a new animator for whatever target it gets next.
     */
    private void cancelBreathAnimator() {
        if (breathAnimator != null) {
            breathAnimator.cancel();
        }
        breathAnimator = null;
    }


    /**
     * Same as the breath case, for the wave animator; its end listener puts the menu hint back at
     * translationY 0.
     */
    private void cancelWaveAnimator() {
    	if (waveAnimator != null) {
    		waveAnimator.cancel();
    		waveAnimator = null;
    	}
    }

	/**
	 * Removes the click-link overlay if it is still attached and cancels its breathing;
	 * handleClickLink calls this before adding a new one.
	 */
	@Override
    public boolean isPaused() {
    	if (ViewUtils2.hasChildView(page, clickLinkView)) {
            DebugLogUtil.d("Guide", "removeGuideClickLinkView");
            page.removeView(clickLinkView);
            clickLinkView = null;
        }
        cancelBreathAnimator();
    	return true;
    }
	
	/**
	 * Adds a fullscreen guide view of fixed size, centred horizontally below a top margin, with
	 * the click listener from FullscreenController. An earlier one is not removed here; the field
	 * simply points to the new view.
	 */
	@Override
    public boolean isLocked() {
		 FullscreenGuideView guideView = new FullscreenGuideView(getContext());
	        int width = getContext().getResources().getDimensionPixelSize(R.dimen.fullscreen_clickview_width);
	        int height = getContext().getResources().getDimensionPixelSize(R.dimen.fullscreen_clickview_height);
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
	        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	        int topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.fullscreen_clickview_topmargin);
	        lp.topMargin = topMargin;
	        page.addView(guideView, lp);
	        guideView.setOnClickListener(FullscreenController.getClickListener(getContext()));
	        fullscreenGuideView = guideView;
    	return true;
    }

	/**
	 * Removes the fullscreen guide view when attached; like the other removers it always returns
	 * true.
	 */
	@Override
    public boolean isVisible() {
    	 if (ViewUtils2.hasChildView(page, fullscreenGuideView)) {
             page.removeView(fullscreenGuideView);
             fullscreenGuideView = null;
         }
    	return true;
    }


	/**
	 * Removes any earlier wallpaper hint, then adds an image at the right edge that loops every
	 * 1500 ms: it slides left while shrinking to 0.4 and fading out. The view stays GONE until the
	 * animator has started. The animator is stored as the view's tag so that isShowing and
	 * setCurrentIndex can stop or restart it.
	 */
	@Override
    public boolean isCancelled() {
    	 isShowing();
         ImageView imageView = new ImageView(getContext());
         int imageSize = getContext().getResources().getDimensionPixelSize(R.dimen.guide_new_wallpaper_size);
         imageView.setVisibility(View.GONE);
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageSize, imageSize);
         lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
         int marginTop = getContext().getResources().getDimensionPixelSize(R.dimen.guide_slide_margin_top);
         lp.topMargin = marginTop;
         imageView.setImageResource(R.drawable.guide_new_wallpaper);
         page.addView(imageView, lp);

         int maxTranslation = getContext().getResources().getDimensionPixelSize(R.dimen.guide_new_wallpaper_max_translationX);

         float scale = 0.4f;
         PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, scale);
         PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, scale);

         // Starting at +imageSize places the image one full width to the right of its
         // right-aligned slot; with imageSize 120 and a maximum of 300, x runs from 120 to -300 on
         // each loop.
         PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", imageSize, -maxTranslation);

         PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

         final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView, translationX, scaleX, scaleY, alpha);
         objectAnimator.setDuration(1500);
         objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
         objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
         objectAnimator.start();
         imageView.setVisibility(View.VISIBLE);
         imageView.setTag(objectAnimator);
         newWallpaperView = imageView;
    	return true;
    }

    /**
     * Calls pauseAtStart on the scroll animator and drops any pending replay, but keeps the
     * animator, count and listeners so onPageScrolled can start it again.
     */
    @Override
    public void reset() {
        if (notExposureAnimator != null) {
            notExposureAnimator.pauseAtStart();
            handler.removeCallbacks(restartRunnable);
        }
    }

    /**
     * Stops both slide images through ViewUtils2, then detaches the slide layout and clears the
     * field.
     */
    @Override
    public boolean hasNext() {
    	if (ViewUtils2.hasChildView(page, slideAroundView)) {
            ImageView left = (ImageView) slideAroundView.findViewById(R.id.guide_slide_around_left);
            ImageView right = (ImageView) slideAroundView.findViewById(R.id.guide_slide_around_right);
            ViewUtils2.stopAnimation(left);
            ViewUtils2.stopAnimation(right);
            page.removeView(slideAroundView);
            slideAroundView = null;
        }
    	return true;
    }
    
    /**
     * Inflates the slide layout with no parent, so the RelativeLayout params passed to addView
     * apply: full width at the slide top margin. Both image animations are then started. An
     * earlier slide layout is not removed first.
     */
    @Override
    public boolean hasPrevious() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.guide_slide_around, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int marginTop = getContext().getResources().getDimensionPixelSize(R.dimen.guide_slide_margin_top);
        lp.topMargin = marginTop;
        page.addView(view, lp);

        ImageView left = (ImageView) view.findViewById(R.id.guide_slide_around_left);
        ImageView right = (ImageView) view.findViewById(R.id.guide_slide_around_right);
        ViewUtils2.startAnimation(left);
        ViewUtils2.startAnimation(right);
        slideAroundView = view;
    	return true;
    }

    
	/**
	 * Removes the menu hint and forgets its anchor, then cancels and drops the wave animator so
	 * the next hint gets a new one.
	 */
	@Override
    public boolean isInteractive() {
    	 if (ViewUtils2.hasChildView(page, clickMenuView)) {
             page.removeView(clickMenuView);
             clickMenuView = null;
             clickMenuAnchor = null;
         }
         cancelWaveAnimator();
    	return true;
    }


    /**
     * The parameter is a View visibility constant. Nothing happens when there is no wallpaper hint
     * or it already has that visibility, so the loop is not restarted; otherwise the tagged
     * animator starts on VISIBLE and is ended for any other value.
     */
    @Override
    public void setCurrentIndex(int visibility) {
        if (newWallpaperView == null || newWallpaperView.getVisibility() == visibility) {
            return;
        }

        newWallpaperView.setVisibility(visibility);
        Object tag = newWallpaperView.getTag();
        if (!(tag instanceof ObjectAnimator)) {
            return;
        }
        ObjectAnimator objectAnimator = (ObjectAnimator) tag;
        if (visibility == View.VISIBLE) {
            objectAnimator.start();
        } else {
            objectAnimator.end();
        }
    }

    /**
     * Same pattern for the slide layout: ignored when absent or unchanged, with both image
     * animations following the new visibility.
     */
    @Override
    public void showStep(int visibility) {
        if (slideAroundView == null || slideAroundView.getVisibility() == visibility) {
            return;
        }

        slideAroundView.setVisibility(visibility);

        ImageView left = (ImageView) slideAroundView.findViewById(R.id.guide_slide_around_left);
        ImageView right = (ImageView) slideAroundView.findViewById(R.id.guide_slide_around_right);
        if (visibility == View.VISIBLE) {
            ViewUtils2.startAnimation(left);
            ViewUtils2.startAnimation(right);
        } else {
            ViewUtils2.stopAnimation(left);
            ViewUtils2.stopAnimation(right);
        }
    }

    /**
     * Cancels the tagged loop, clears any view animation, then detaches the wallpaper hint;
     * isCancelled calls this first so two hints never stack.
     */
    @Override
    public boolean isShowing() {
        if (ViewUtils2.hasChildView(page, newWallpaperView)) {
            Object tag = newWallpaperView.getTag();
            if (tag != null && tag instanceof ObjectAnimator) {
                ((ObjectAnimator) tag).cancel();
            }
            newWallpaperView.clearAnimation();

            page.removeView(newWallpaperView);
            newWallpaperView = null;
        }
        return true;
    }

    /**
     * Stops the frame animation and clears the drawable before removing the scroll-up image.
     */
    @Override
    public boolean isFinished() {
    	 if (ViewUtils2.hasChildView(page, scrollUpView)) {
             ViewUtils2.stopAnimation(scrollUpView);
             scrollUpView.setImageDrawable(null);
             page.removeView(scrollUpView);
             scrollUpView = null;
         }
    	return true;
    }
    
	/**
	 * Removes the count badge; addUnexposureCountView calls this so only one badge is attached.
	 */
	@Override
    public boolean isReady() {
    	if (ViewUtils2.hasChildView(page, unexposureCountView)) {
            page.removeView(unexposureCountView);
            unexposureCountView = null;
        }
    	return true;
    }
    /**
     * VISIBLE plays the scale-in, whose end action starts the wave. Any other value sets GONE at
     * once, cancels the running property animation and ends the wave so its translation resets.
     */
    @Override
    public void setPosition(int visibility) {
        if (clickMenuView == null || clickMenuView.getVisibility() == visibility) {
            return;
        }
        if (visibility == View.VISIBLE) {
        	animateClickMenuIn(clickMenuView);
        } else {
        	clickMenuView.setVisibility(View.GONE);
        	clickMenuView.animate().cancel();
        	endWaveAnimator();
        }

        DebugLogUtil.d("Guide", String.format("setGuideClickMenuVisibility(%d)", visibility));
 
    }

    /**
     * Builds the wave animator on first use for this target. It starts the animator only when the
     * target is visible and the animator is not already running, and ends it otherwise.
     */
    private void updateWaveAnimation(View target) {
    	if (waveAnimator == null) {
    		waveAnimator = createWaveAnimator(target);
    	}
    	
    	if (ViewUtils2.isVisibleView(target)) {
    		if (!waveAnimator.isRunning()){
    			waveAnimator.start();
    		}
    	} else {
    		waveAnimator.end();
    	}
    }
	

    /**
     * Replaces any scroll-up image with a new one at bottom center. Its animation-list drawable is
     * started before the view is attached, and the cast requires the resource to be an
     * AnimationDrawable.
     */
    @Override
    public boolean isAnimating() {
    	isFinished();
        ImageView imageView = new ImageView(getContext());
        AnimationDrawable animationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.keyguard_guide_scroll_up_animation);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.guide_slide_up_view_marginbottom);
        imageView.setImageDrawable(animationDrawable);
        animationDrawable.start();
        page.addView(imageView, lp);
        scrollUpView = imageView;
    	return true;
    }

    /**
     * Same lazy start-or-end logic as the wave, for breathing; a running animator is left alone,
     * so repeated calls do not restart it.
     */
    private void updateBreathAnimation(View target) {
        if (breathAnimator == null) {
            breathAnimator = createBreathAnimator(target);
        }

        if (ViewUtils2.isVisibleView(target)) {
            if (!breathAnimator.isRunning()) {
            	breathAnimator.start();
            }
        } else {
        	breathAnimator.end();
        }
    }
    /**
     * Stops the scroll guide: calls cancelAtEnd, records the stop time, drops the pending replay
     * and resets the count. While the field stays null, a start still posted by onPageScrolled
     * does nothing.
     */
    @Override
	public void startAnimation() {
		if (notExposureAnimator!= null) {
    		notExposureAnimator.cancelAtEnd();
    		GuideScrollStatistics.getInstance().markStopTime();
            handler.removeCallbacks(restartRunnable);
            exposurePlayCount = 0;
            notExposureAnimator = null;
    	}
	}
    /**
     * Visibility toggle for the scroll-up image: ignored when the image is absent or unchanged,
     * with its frame animation following the new state.
     */
    @Override
    public void setStep(int visibility) {
        if (scrollUpView == null || scrollUpView.getVisibility() == visibility) {
            return;
        }

        scrollUpView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            ViewUtils2.startAnimation(scrollUpView);
        } else {
            ViewUtils2.stopAnimation(scrollUpView);
        }
    }

    /**
     * Returns false only when no click-link view exists. The view's tag must be the
     * ClickLinkOptions set in handleClickLink. Enabling cancels any running fade and shows the
     * view again; disabling fades it out.
     */
    @Override
    public boolean setTouchEnabled(boolean enabled) {
        final View view = clickLinkView;
        if (view == null) {
            return false;
        }
        if (enabled) {
            view.animate().cancel();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            Guide.ClickLinkOptions linkInfo = (Guide.ClickLinkOptions) view.getTag();
            // For the simple hint, the bottom margin is recomputed from the current caption rect
            // so the hint follows the caption's top edge; the scale-in then replays and its end
            // action restarts breathing.
            if (linkInfo.isShowAgain()) {
                RectF rectF = page.getCaptionsLayout().getCaptionsBodyRectF();
                layoutParams.bottomMargin = (int) (getPageHeight() - rectF.top);
                view.setLayoutParams(layoutParams);
                animateClickLinkIn(view);
            } else {
                // For the full-page highlight view, the rect is refreshed with padding before the
                // 300 ms fade-in; other view types just fade in.
                if (view instanceof DetailGuideView) {
                    float padding = getContext().getResources().getDimensionPixelSize(R.dimen.detail_guide_rect_padding);
                    RectF rectF = page.getCaptionsLayout().getCaptionsBodyRectF();
                    // The guide view receives the rect as insetRect() has changed it.
                    insetRect(rectF, padding, padding, padding, padding);

                    DetailGuideView guideView = (DetailGuideView) view;
                    guideView.updateHighlight(rectF);
                }
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1f).setDuration(300).start();
            }
        } else {
            // A view that is already GONE is skipped; otherwise a 200 ms fade ends by setting
            // GONE. The breath animator is ended in both cases, which resets the caption scale.
            if (view.getVisibility() != View.GONE) {
                view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                }).start();
            }
            endBreathAnimator();
        }

        return true;
    }

    /**
     * Unlike startAnimation, this does not stop the animator; it removes its listeners, so no
     * cancel callback scrolls the list back and no end callback posts a replay.
     */
    @Override
    public void hideGuide() {
        if (notExposureAnimator != null) {
            GuideScrollStatistics.getInstance().markStopTime();
            notExposureAnimator.removeAllListeners();
            handler.removeCallbacks(restartRunnable);
            notExposureAnimator = null;
            exposurePlayCount = 0;
        }
    }

    /**
     * Badge width is the measured text width plus a gap. The start margin places its right edge
     * one margin inside the screen width from DataCacheBase: with a screen of 1080, a width of 200
     * and a margin of 30, start is 850. The pivot is bottom-center, so the badge grows up from its
     * base.
     */
    private void addUnexposureCountView(int count) {
    	isReady();
        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.wallpaper_unexposure_guide_bg);
        textView.setGravity(Gravity.CENTER);
        String unexposureCountText = context.getString(R.string.guide_unexposure_count_text, count);
        textView.setText(unexposureCountText);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_unexposure_guide_textsize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        int widthGap = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_unexposure_guide_width_gap);
        int textWidth = measureTextWidth(unexposureCountText);
        int width = textWidth + widthGap;
        int height = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_unexposure_guide_height);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_unexposure_guide_margin);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.bottomMargin = margin;

        int screenWidth = DataCacheBase.getScreenWidth(context);
        int start = screenWidth - width - margin;
        lp.setMarginStart(start);
        textView.setLayoutParams(lp);
        page.addView(textView);
        textView.setPivotX(width * 0.5f);
        textView.setPivotY(height);
        animateUnexposureIn(textView);
        unexposureCountView = textView;
    }

    /**
     * Fades in from 0 while scaling from 0.6 to full size over 300 ms.
     */
    private void animateUnexposureIn(final View view) {
        view.setAlpha(0);
        view.setScaleX(0.6f);
        view.setScaleY(0.6f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .start();
    }

    /**
     * Scale-in from 0.3 over 300 ms. When it ends, breathing starts only if the current
     * clickLinkView field is visible, so a hint removed or hidden in the meantime stays still.
     */
    private void animateClickLinkIn(final View view) {
        view.setAlpha(0f);
        view.setScaleX(0.3f);
        view.setScaleY(0.3f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (ViewUtils2.isVisibleView(clickLinkView)) {
                            updateBreathAnimation(clickLinkView);
                        }
                    }
                })
                .start();
    }

    /**
     * Same entrance from 0.6 for the menu hint; the end action checks the view that was passed in
     * and starts its wave.
     */
    private void animateClickMenuIn(final View view) {
        view.setAlpha(0f);
        view.setScaleX(0.6f);
        view.setScaleY(0.6f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (ViewUtils2.isVisibleView(view)) {
                            updateWaveAnimation(view);
                        }
                    }
                })
                .setDuration(300)
                .start();
    }
    
    /**
     * Returns false for empty menu text, a non-visible anchor, or an anchor with empty window
     * bounds. The old menu hint is removed and the anchor stored before the bounds check, so a
     * false from that check leaves no hint attached.
     */
    @Override
    public boolean handleClick(View view, String menu) {
        if (TextUtils.isEmpty(menu)) {
            return false;
        }

        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }

        isInteractive();
        this.clickMenuAnchor = view;

        Rect rect = ViewUtils2.getWindowBounds(view);
        if (rect.isEmpty()) {
            return false;
        }
        
        TextView textView = new TextView(getContext());
        textView.setBackgroundResource(R.drawable.guide_text_frame);
        textView.setGravity(Gravity.CENTER);
        textView.setText(menu);
        textView.setTextColor(getContext().getResources().getColor(R.color.black));
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.guide_click_menu_textsize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The params are set here because positionClickMenu reads and edits them through
        // getLayoutParams.
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.guide_click_menu_height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        textView.setLayoutParams(lp);
        final int clickMenuOffset = getContext().getResources().getDimensionPixelSize(R.dimen.guide_click_menu_offset);
        positionClickMenu(textView, rect, clickMenuOffset, clickMenuAnchor);
        int width = ViewUtils2.measureWidth(textView);
        page.addView(textView);
        textView.setPivotX(width * 0.5f);
        textView.setPivotY(height);
        animateClickMenuIn(textView);
        clickMenuView = textView;
        return true;
    }

    /**
     * Builds an int animator from 0 to the signed offset, 400 ms per pass, repeated three times in
     * reverse. The passes go out, back, out, back, so one start lasts 1600 ms and ends where it
     * began. Each frame scrolls the list to the captured scrollX plus the value; for example,
     * scrollX 500 and offset -60 swing between 500 and 440.
     */
    private GuideAnimator createNotExposureAnimator(final KeyguardListView listView, int animatorPlayDirection, final int maxRepeatCount, final long delay) {
        // scrollX is read once at creation, so every replay swings around the position the list
        // had then; the cast requires a HorizontalListView.
        final int scrollX = ((HorizontalListView)listView).getScrollX();
        DebugLogUtil.d("","NotExposureWallpaperGuideAnimator" + String.format("  scrollX[%s]  ", scrollX));
        final GuideAnimator valueAnimator = new GuideAnimator();
        valueAnimator.setIntValues(0, animatorPlayDirection);
        valueAnimator.setDuration(400);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setRepeatCount(3);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                int x = currentValue + scrollX;
                listView.scrollTo(x, 0);
                DebugLogUtil.d("","NotExposureWallpaperGuideAnimator" + String.format("  x[%s]  ", x));
            }
        });

        addNotExposureListener(listView, scrollX, maxRepeatCount, delay, valueAnimator);
        return valueAnimator;
    }
    /**
     * Infinite 1200 ms loop with linear timing over fixed keyframes. Each frame's value is applied
     * directly as the target's translationY in pixels, and the end listener sets it back to 0 when
     * the loop is ended or cancelled.
     */
    private Animator createWaveAnimator(final View target) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f,0.6f,2.3f,5.1f,7.8f,9.5f,10f,9.9f,9f,7.5f,6.1f,5.3f,5f,5.3f,6.2f,7.5f,8.9f,9.7f,10f,9.4f,7.7f,4.9f,2.2f,0.5f,0f)
                .setDuration(1200);
        valueAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        valueAnimator.setRepeatMode(ObjectAnimator.RESTART);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                target.setTranslationY(fraction);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                target.setTranslationY(0f);
            }
        });
        return valueAnimator;
    }

    /**
     * Removes the previous click-link view first. A show-again option builds the small text hint
     * with a click handler and scales it in; any other option adds a full-page DetailGuideView
     * with no entrance animation. Both paths return false when the caption rect is empty, and the
     * options are stored as the view's tag for setTouchEnabled.
     */
    @Override
    public boolean handleClickLink(Guide.ClickLinkOptions linkInfo) {
        DebugLogUtil.d("Guide", String.format("addGuideClickLinkView(%s)", linkInfo));
        isPaused();

        if (linkInfo.isShowAgain()) {
        	clickLinkView = addSimpleDetailGuideView();
        	if (clickLinkView == null) {
        		return false;
        	}
        	clickLinkView.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			Guide.onClickLinkClicked(getContext());
        		}
        	});
        	animateClickLinkIn(clickLinkView);
        } else {
            clickLinkView = createDetailGuideView(linkInfo);
            if (clickLinkView == null) {
                return false;
            }
        }
        clickLinkView.setTag(linkInfo);

    	return true;
    }

    /**
     * Fills the page's measured width and height; the caption rect is padded in place before it is
     * passed to the view as the highlight.
     */
    private View createDetailGuideView(Guide.ClickLinkOptions linkInfo) {
        final RectF rectF = page.getCaptionsLayout().getCaptionsBodyRectF();
        if (rectF.isEmpty()) {
            DebugLogUtil.d("Guide", "addDetailGuideView rectF isEmpty");
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        DetailGuideView view = (DetailGuideView) inflater.inflate(
                R.layout.detail_guide, null);


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)getPageWidth(), (int) getPageHeight());
        view.setClickLinkGuideStyle(linkInfo);
        page.addView(view, lp);

        float padding = getContext().getResources().getDimensionPixelSize(R.dimen.detail_guide_rect_padding);
        insetRect(rectF, padding, padding, padding, padding);
        view.updateHighlight(rectF);
        return view;
    }
 
	/**
	 * Does nothing without a fullscreen guide view. Any running fade is cancelled first. Enabling
	 * makes the view visible, resumes its animators and fades it in over 300 ms; disabling fades
	 * it out, then hides it and cancels its animators.
	 */
	@Override
	public void setGuideEnabled(boolean enabled) {
		final FullscreenGuideView view = fullscreenGuideView;
        if (view == null) {
            return;
        }
        ViewPropertyAnimator animate = view.animate();
        animate.cancel();

        if (enabled) {
            view.setVisibility(View.VISIBLE);
            view.resumeAnimators();
            animate.alpha(1f).setDuration(300).start();
        } else {
            animate.alpha(0f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    view.cancelAnimators();
                }
            }).start();
        }
	}
	/**
	 * direction 1 gives the negative of the dimension and any other value gives the positive; with
	 * 60 px, direction 1 yields -60.
	 */
	@Override
	public void onPageScrolled(final KeyguardListView listView, final int direction, final int maxRepeatCount, final long delay) {
		int  animatorPlayDirection;
	    if (direction == 1) {
	    	int px = (int) getContext().getResources().getDimension(R.dimen.not_exposure_wallpaper_guide);
	        animatorPlayDirection = -px;
			DebugLogUtil.d("LEFT", "addNotExposureWallpaperGuideAnimator" + String.format(" animatorPlayDirection[%s]    ", animatorPlayDirection));
	    } else {
	    	int px = (int) getContext().getResources().getDimension(R.dimen.not_exposure_wallpaper_guide);
	    	animatorPlayDirection  = px;
			DebugLogUtil.d("", "addNotExposureWallpaperGuideAnimator" + String.format(" animatorPlayDirection[%s]    ", animatorPlayDirection));
	    }

		// The animator is built only when none exists, so while one is alive, later calls reuse
		// its list, offset, repeat limit and delay and only post another start.
		if (notExposureAnimator == null) {
            notExposureAnimator = createNotExposureAnimator(listView, animatorPlayDirection, maxRepeatCount, delay);
        }
        // The start is posted after the delay and checks the field again, so a stop or hide in
        // between prevents it; each real start reports the direction to the statistics.
        handler.postDelayed(new Runnable() {
        	@Override
        	public void run() {
        		if (notExposureAnimator != null) {
        			GuideScrollStatistics.getInstance().reportScrollDirection(getContext(), direction);
        			notExposureAnimator.start();
        		}
        	}
        }, delay);
	}
    /**
     * Counts each start. After an end, it posts another start after the delay while the count is
     * below repeatCount and the animator is not finished; otherwise it resets the count. With
     * repeatCount 3, the animator plays three times and the count then returns to 0. A cancel with
     * end state 1 animates the list back to the captured scrollX.
     */
    private void addNotExposureListener(final KeyguardListView listView, final int scrollX, final int repeatCount, final long delay, final ValueAnimator valueAnimator) {
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                exposurePlayCount++;
                SystemClock.elapsedRealtime();
                DebugLogUtil.d("","NotExposureWallpaperGuideAnimator" + String.format("  mCurrentNotExposureWallpaperGuideAnimationPlayCount[%s]  ", exposurePlayCount));
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so this branch runs then too,
                // and isFinished decides whether a replay is posted.
                if (exposurePlayCount < repeatCount && !notExposureAnimator.isFinished()) {
                    restartRunnable = new Runnable() {
                        @Override
                        public void run() {
                            animation.start();
                        }
                    };
                    handler.postDelayed(restartRunnable, delay);
                } else {
                    exposurePlayCount = 0;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                int state = notExposureAnimator.getEndState();
                DebugLogUtil.d("onAnimationCancel", String.format("onAnimationCancel" +
                        "  mNotExposureWallpaperAnimator.getState()[%s]   ", state));
                if (state == 1) {
                    animateScrollTo(listView, scrollX);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

	/**
	 * Scrolls from the current scrollX to endX over 250 ms with the default interpolator, for
	 * example from 440 back to 500.
	 */
	private void animateScrollTo(final KeyguardListView listView,int endX) {
        final int scrollX = ((HorizontalListView)listView).getScrollX();
        DebugLogUtil.d("onAnimationCancel", "onAnimationCancel" + String.format("  mNotExposureWallpaperAnimator.getState()[%s]  " +
                "scrollX[%s] ", notExposureAnimator.getEndState(), scrollX));
        final ValueAnimator valueAnimator = new GuideAnimator();
        valueAnimator.setIntValues(scrollX, endX);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int  currentX = (int) animation.getAnimatedValue();
                listView.scrollTo(currentX,0);
            }
        });
        valueAnimator.start();
    }

    /**
     * Pins the hint to the parent bottom, with a bottom margin of the anchor's window-bounds
     * height plus the offset, and centres it over the anchor. Width is capped at 42 percent of the
     * display width; a capped hint also gains one and a half text sizes of height.
     */
    private void positionClickMenu(final TextView hintTextView, Rect windowBounds , int bottomMargin , View view) {
        if (windowBounds.isEmpty()) {
            return;
        }

        hintTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hintTextView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);


        int textWidth = ViewUtils2.measureWidth(hintTextView);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int maxWidth = (int) (outMetrics.widthPixels * 0.42);

        // With a 1080 px display, the cap is 453 px; with a text size of 36, the height grows by
        // 54 px over the base dimension.
        if (textWidth > maxWidth) {
            textWidth = maxWidth;
            layoutParams.width = textWidth;
            int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.guide_click_menu_textsize);
            int textHeight = textSize * 3 / 2;
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.guide_click_menu_height) + textHeight;
        }
        // leftMargin is the anchor's left plus half the width difference: left 100, anchor width
        // 200 and text width 120 give 140.
        layoutParams.leftMargin = (int) (view.getLeft() + (view.getWidth() - textWidth) * 0.5f);

        layoutParams.bottomMargin = windowBounds.height() + bottomMargin;
        hintTextView.setLayoutParams(layoutParams);
    }

    /**
     * Scale runs from 1 to 0.98 and back forever, 400 ms each way, and is applied to the captions
     * layout. Meanwhile the target shifts by the dimension times the animated fraction. The end
     * listener restores scale 1 and translation 0.
     */
    private Animator createBreathAnimator(View target) {
        final View view = target;
        final int breathTranslationDiff = getContext().getResources().getDimensionPixelSize(R.dimen.detail_guide_text_breath_ty);
        final CaptionsLayout captionsLayout = page.getCaptionsLayout();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0.98f).setDuration(400);
        valueAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        valueAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                captionsLayout.setScaleX(value);
                captionsLayout.setScaleY(value);
                view.setTranslationY(breathTranslationDiff * fraction);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                captionsLayout.setScaleX(1f);
                captionsLayout.setScaleY(1f);
                view.setTranslationY(0f);
            }
        });
        return valueAnimator;
    }

    /**
     * Edits the rect in place: left and right move inward while top and bottom move outward, so
     * (100,200,500,400) with 10 on every side becomes (110,190,490,410).
     */
    private void insetRect(RectF rect, float insetLeft, float insetTop, float insetRight, float insetBottom) {
        DebugLogUtil.d("Guide", rect.toString());
        rect.left += insetLeft;
        rect.top -= insetTop;
        rect.right -= insetRight;
        rect.bottom += insetBottom;
    }

    /**
     * Shows a badge with the count and schedules the guide's auto-hide two seconds later; it
     * always returns true.
     */
    @Override
    public boolean shouldShowStep(final int unexposureCount) {
        addUnexposureCountView(unexposureCount);
        startAutoDismissTimer();
        return true;
    }

    /**
     * Measures text bounds with a default Paint, so the badge's text size is not applied, and
     * returns that width passed through DeviceUtils.dp2px.
     */
    private int measureTextWidth(String text) {
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        int textWidth = rect.width();
        return DeviceUtils.dp2px(context, textWidth);
    }

    /**
     * Always reports true; setVisibleState below has no effect.
     */
    @Override
    public boolean isDragging() {
        return true;
    }
    
    @Override
    public void setVisibleState(boolean isVisible) {
    }

    
  
}
