/*
 * Lays out keyguard menu items in a three-column grid, animates them in and out, and runs each
 * item's click action after a short press animation. The constructor builds the items from the
 * safe-mode settings and the current wallpaper, and keeps them in an insertion-ordered map that
 * measuring, layout, animation and click handling all iterate or look up. Items start fully
 * transparent: createShowAnimator fades in those with menu order 0, and createHideAnimator fades
 * all of them out. While attached, a registered listener fades the container with the bottom
 * area's position and shows or hides it in fullscreen mode, and refreshWallpaper re-evaluates icon
 * states on the main thread.
 */
package com.pritevik.navi.keyguard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevik.navi.keyguard.view.util.ViewUtils2;

import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.labelrule.LabelUtils;
import com.pritevik.navi.keyguard.AmigoKeyguardPage;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.ui.FullscreenController;
import com.pritevik.navi.keyguard.ui.SafeModeManager;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.smart.system.keyguard.R;

import java.util.LinkedHashMap;
import java.util.Map;

import com.pritevik.storylocker.debug.DebugLogUtil;

import com.pritevik.navi.keyguard.ui.menu.MenuItem2;
import com.pritevik.navi.keyguard.ui.menu.FastModeMenuItem;
import com.pritevik.navi.keyguard.ui.menu.SafeModeMenuItem;
import com.pritevik.navi.keyguard.ui.menu.SettingMenuItem;

public class KeygaurdMenuContainer extends ViewGroup {
    private static final String TAG = KeygaurdMenuContainer.class.getSimpleName();

    /**
     * Keyed by menu id and iterated in insertion order, so that order drives layout, animation and
     * icon refresh. A click looks an item up here by the clicked view's id.
     */
    private LinkedHashMap<Integer, MenuItemView> menuItems = new LinkedHashMap<>();
    private TextView moreView;
    private ImageView leftImageView;
    private ImageView rightImageView;
    private View guideView;

    private boolean hasMenuLoaded = false;
    /**
     * When false, dispatchTouchEvent swallows every event, so no menu item can be pressed.
     */
    private boolean touchable = true;
    private boolean hasPendingUpdate = false;

    private Wallpaper wallpaper;
    /**
     * Read only by isAnimating, which treats a null value as not running.
     */
    private Animator pendingAnimator;
    /**
     * Holds the most recent click animation, so isAnimating can block a second click while it
     * runs.
     */
    private Animator pressAnimator;
    /**
     * Optional; when set, createShowAnimator gives it the shrunk background height.
     */
    private BackgroundView backgroundListener;

    private int menuVerticalSpacing;
    private int moreTextMarginTop;
    private int menuItemHeight;
    private int firstShrinkTranslationY;
    private int otherShrinkTranslationY;

    public KeygaurdMenuContainer(Context context) {
        super(context);
        // Children are scaled and translated by the show, hide and press animations, so clipping
        // is turned off to keep them from being cut at the container's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        // Must be set before initMenuItems, because addMenuItem reads this field to decide whether
        // each item is enabled.
        wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        initMenuItems();

        setPadding(
                getContext().getResources().getDimensionPixelSize(R.dimen.menu_container_padding_left),
                getContext().getResources().getDimensionPixelSize(R.dimen.menu_container_padding_top),
                getContext().getResources().getDimensionPixelSize(R.dimen.menu_container_padding_right),
                getContext().getResources().getDimensionPixelSize(R.dimen.menu_container_padding_bottom)
        );

        menuVerticalSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.menu_vertical_spacing);
        moreTextMarginTop = getContext().getResources().getDimensionPixelSize(R.dimen.menu_more_text_margin_top);
        menuItemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.menu_item_view_height);
        firstShrinkTranslationY = getContext().getResources().getDimensionPixelSize(
                R.dimen.menu_first_shrink_translation_y);
        otherShrinkTranslationY = getContext().getResources().getDimensionPixelSize(
                R.dimen.menu_other_shrink_translation_y);
    }

    /**
     * Builds the hint bubble, which starts at alpha 0 and becomes visible only through
     * createShowAnimator.
     */
    private void addGuideView() {
        TextView view = new TextView(getContext());
        view.setBackgroundResource(R.drawable.guide_text_frame);
        view.setGravity(Gravity.CENTER);
        view.setText("可以开启安全模式");
        view.setTextColor(getContext().getResources().getColor(R.color.black));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.guide_click_link_textsize));
        int guideHeight = getContext().getResources().getDimensionPixelSize(R.dimen.guide_click_link_height);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, guideHeight);
        // onLayout positions the bubble itself from the last item's height, so this margin does
        // not affect where it is placed.
        params.bottomMargin = menuItemHeight;
        this.addView(view, params);
        // The pivot is the bottom centre, so any scaling of the bubble stays anchored at the edge
        // facing the menu row.
        view.setPivotX(ViewUtils2.measureWidth(view) * .5f);
        view.setPivotY(guideHeight);
        view.setAlpha(0);

        this.guideView = view;
    }

    /**
     * Records the row and order on the menu data and wraps it in a view; the view is not attached
     * here but later in initMenuItems. Putting a second menu with the same id replaces the earlier
     * view, which is then never added to the container.
     */
    private void addMenuItem(MenuItem2 menuData, int row, int order) {
        MenuItemView view = new MenuItemView(getContext());
        menuData.slot = row;
        menuData.sortIndex = order;
        view.setMenu(menuData);
        view.setEnabled(menuData.isAvailable(wallpaper));
        // The red dot is shown only when the menu has one and the keyguard page is already showing
        // menu red dots; with no page, isPageReady returns false.
        view.setRedotVisibility(menuData.hasRedDot() && isPageReady());
        menuItems.put(menuData.getMenuId(), view);
    }

    /**
     * With safe-mode parameters there are three items in rows 0, 1 and 2; otherwise only the
     * settings item, placed in row 1. Every item is given order 0.
     */
    private void initMenuItems() {
        Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        SafeModeManager manager = SafeModeManager.getInstance();

        if (manager.hasSafeModeParams()) {
            addMenuItem(new SafeModeMenuItem(wallpaper), 0, 0);
            addMenuItem(new FastModeMenuItem(wallpaper), 1, 0);
            addMenuItem(new SettingMenuItem(wallpaper), 2, 0);
        } else {
            addMenuItem(new SettingMenuItem(wallpaper), 1, 0);
        }

        // Each item is attached with alpha 0, so nothing shows until a show animator runs. Items
        // whose menu order is not 0 also stay invisible, because the show animator only animates
        // order-0 items.
        for (Map.Entry<Integer, MenuItemView> entry : menuItems.entrySet()) {
            MenuItemView itemView = entry.getValue();
            itemView.setOnClickListener(menuClickListener);
            itemView.setAlpha(0);
            addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (itemView.getMenuOrder() != 0) {
                itemView.setVisibility(View.INVISIBLE);
            }
        }

        // The bubble is added after the items, so it is drawn above them.
        if (SafeModeManager.getInstance().isBubbleEnabled()) {
            addGuideView();
        }
    }

    /**
     * Scales the icon up to 1.08 over 167 ms, then back to 1 over another 167 ms with
     * deceleration, for 334 ms in total. The menu's own click action runs only after both steps
     * finish.
     */
    private void playItemClickAnimation(final MenuItemView itemView) {
        // Captured before the click runs, because onClick may change the checked state; this
        // earlier value decides whether fullscreen is left afterwards.
        final boolean checked = itemView.isMenuChecked();

        final ImageView iconView = itemView.getIconView();
        AnimatorSet itemClickSet = new AnimatorSet();
        ObjectAnimator checkAnimator = ObjectAnimator
                .ofPropertyValuesHolder(iconView,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 1.08f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 1.08f))
                .setDuration(167);
        checkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The label switches at the peak of the scale-up, halfway through the press.
                itemView.refreshText();
            }
        });

        ObjectAnimator releaseAnimator = ObjectAnimator
                .ofPropertyValuesHolder(
                        iconView,
                        PropertyValuesHolder.ofFloat("scaleX", 1.08f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.08f, 1f))
                .setDuration(167);
        releaseAnimator.setInterpolator(new DecelerateInterpolator());

        itemClickSet.play(releaseAnimator).after(checkAnimator);
        itemClickSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                itemView.resetIconAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The menu action gets this container and the item view, so it can change them
                // directly.
                itemView.getMenu().onClick(getContext(), wallpaper, KeygaurdMenuContainer.this, itemView);
                if (checked) {
                    // A menu that was checked before the click leads to leaving fullscreen 600 ms
                    // after the animation ends.
                    postDelayed(fullscreenRunnable, 600);
                } else {
                    int id = itemView.getId();
                    if (id == 4 || id == 3) {
                        itemView.resetIconAnimation();
                    }
                }
            }
        });

        // Stored before start so isAnimating sees it as running for the whole 334 ms.
        pressAnimator = itemClickSet;
        itemClickSet.start();
    }

    /**
     * Called on detach to drop the icon of every item view; a null map is logged and skipped.
     */
    private void recycleItemBitmaps() {
        if (menuItems == null) {
            DebugLogUtil.d(TAG, "recycleMenuItemViewBitmap, mItemMap == null, return;");
            return;
        }

        for (Map.Entry<Integer, MenuItemView> entry : menuItems.entrySet()) {
            MenuItemView itemView = entry.getValue();
            itemView.clearIcon();
        }
    }

    /**
     * Stores the wallpaper first, so the isAvailable call inside the loop tests each menu against
     * the new wallpaper rather than the previous one.
     */
    private void refreshIconStates(final Wallpaper wallpaper) {
        this.wallpaper = wallpaper;
        // Whether the wallpaper carries the interstitial-ad label; each menu receives this when it
        // resolves its icon state.
        boolean enableClick = LabelUtils.isWallpaperInterstitialAD(wallpaper);
        for (Map.Entry<Integer, MenuItemView> entry : menuItems.entrySet()) {
            MenuItemView itemView = entry.getValue();
            MenuItemView.IconState iconState = itemView.getMenu().resolveIconState(wallpaper, enableClick);
            boolean isMenuEnabled = itemView.getMenu().isAvailable(this.wallpaper);
            Log.v(TAG, String.format("refreshIconState MenuId[%d], IconState[%s], clickable[%s]",
                    itemView.getMenu().getMenuId(), iconState, isMenuEnabled));
            itemView.setState(iconState);
            itemView.setEnabled(isMenuEnabled);
        }
    }

    /**
     * Takes effect on the next dispatched touch; a press animation that is already running is not
     * stopped.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        DebugLogUtil.d(TAG, String.format("setTouchable(%s)", touchable));
    }

    /**
     * Builds, but does not start, a set that brings in only the order-0 items. Each item grows
     * from 0.9 to 1 scale and fades in over 200 ms while rising by otherShrinkTranslationY down to
     * firstShrinkTranslationY. For example, with first 10 and other 30 it moves from 40 to 10.
     */
    public Animator createShowAnimator() {
        if (backgroundListener != null) {
            backgroundListener.setBackgroundHeight(getContext().getResources()
                    .getDimensionPixelSize(R.dimen.menu_background_shrink_height));
        }

        AnimatorSet showAnimator = new AnimatorSet();
        Interpolator interpolator = new DecelerateInterpolator();
        for (Map.Entry<Integer, MenuItemView> entry : menuItems.entrySet()) {
            MenuItemView itemView = entry.getValue();
            if (itemView.getMenuOrder() == 0) {
                TextView textView = itemView.getTextView();
                // The label is hidden up front and fades in 100 ms after the item starts, so it
                // appears while the item is still growing.
                textView.setAlpha(0f);
                ObjectAnimator itemAnimator = ObjectAnimator
                        .ofPropertyValuesHolder(itemView,
                                PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                                PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1f),
                                PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1f),
                                PropertyValuesHolder.ofFloat("translationY",
                                        otherShrinkTranslationY + firstShrinkTranslationY, firstShrinkTranslationY))
                        .setDuration(200);
                itemAnimator.setInterpolator(interpolator);
                ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f).setDuration(200);
                textAlphaAnimator.setStartDelay(100);
                // All item and label animators are played together; the set has no sequencing
                // between items.
                showAnimator.play(itemAnimator).with(textAlphaAnimator);
            }
        }
        if (guideView != null) {
            showAnimator.play(ObjectAnimator.ofFloat(guideView, "alpha", 0f, 1f).setDuration(200));
        }
        return showAnimator;
    }

    /**
     * Builds, but does not start, a set that fades every item out over 160 ms. Each item shrinks
     * to 0.85 and moves down by otherShrinkTranslationY from wherever it currently sits, so the
     * move also works after a show animator has left it offset.
     */
    public Animator createHideAnimator() {
        AnimatorSet hideAnimator = new AnimatorSet();
        for (Map.Entry<Integer, MenuItemView> entry : menuItems.entrySet()) {
            MenuItemView itemView = entry.getValue();
            hideAnimator.play(ObjectAnimator
                    .ofPropertyValuesHolder(itemView,
                            PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                            PropertyValuesHolder.ofFloat("translationY", itemView.getTranslationY(),
                                    itemView.getTranslationY() + otherShrinkTranslationY),
                            PropertyValuesHolder.ofFloat("scaleX", 1f, 0.85f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f, 0.85f))
                    .setDuration(160));
        }
        if (guideView != null) {
            // This animator gives only the end value, so the bubble fades from its current alpha.
            hideAnimator.play(ObjectAnimator.ofFloat(guideView, "alpha", 0f).setDuration(160));
        }

        return hideAnimator;
    }

    /**
     * Does nothing outside fullscreen mode. Showing makes the container visible before fading it
     * in over 300 ms; hiding fades it out and sets it to GONE only when the fade ends.
     */
    public void setViewVisible(boolean visible) {
        if (!FullscreenController.isFullscreen()) {
            return;
        }
        ViewPropertyAnimator animator = animate();
        // Cancelling any running fade matters because an end action does not run on a cancelled
        // animation, so an earlier hide cannot set GONE after a show has started.
        animator.cancel();

        if (visible) {
            this.setVisibility(View.VISIBLE);
            animator.alpha(1f).setDuration(300).start();
            Guide.guideClickMore();
        } else {
            animator.alpha(0f)
                    .setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    KeygaurdMenuContainer.this.setVisibility(View.GONE);
                }
            }).start();
            Guide.hideMoreGuide();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The short-circuit means super is not called while untouchable, so children never see the
        // event and it reports as not handled.
        return touchable && super.dispatchTouchEvent(ev);
    }

    /**
     * Used by the click listener to ignore clicks while a press animation, or the pending
     * animator, is still running.
     */
    public boolean isAnimating() {
        boolean animatorRunning = (pendingAnimator != null && pendingAnimator.isRunning())
                || (pressAnimator != null && pressAnimator.isRunning());
        if (animatorRunning) {
            DebugLogUtil.d(TAG, "animatorRunning");
        }
        return animatorRunning;
    }

    /**
     * Returns false when the controller has no keyguard page.
     */
    public boolean isPageReady() {
        AmigoKeyguardPage page = UIController.getInstance().getKeyguardPage();
        return page != null ? page.isMenuRedDotShown() : false;
    }

    /**
     * Each item's column is its menu id times the item width, and its row is its menu order times
     * the item height plus spacing. For example, with a width of 340, height 200 and spacing 20,
     * menu id 2 with order 1 sits at x = padding + 680 and y = padding + 220.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemOrder = 0, translationHeight = 0;
        int child_height = 0;
        for (Map.Entry<Integer, MenuItemView> entry : menuItems.entrySet()) {
            MenuItemView itemView = entry.getValue();

            int itemLeft = getPaddingStart() + itemView.getMenuId() * itemView.getMeasuredWidth();
            int itemTop = getPaddingTop() + itemView.getMenuOrder() * itemView.getMeasuredHeight();
            itemTop = itemTop + itemView.getMenuOrder() * menuVerticalSpacing;
            itemView.layout(itemLeft, itemTop, itemLeft + itemView.getMeasuredWidth(),
                    itemTop + itemView.getMeasuredHeight());
            itemOrder = Math.max(itemView.getMenuOrder(), itemOrder);
            // Holds the height of the last item in iteration order; the guide bubble is placed
            // from it.
            child_height = itemView.getMeasuredHeight();
        }
        translationHeight = child_height;

        if (null != leftImageView) {
            // The side images are placed from their margins alone, relative to the container's
            // top-left, ignoring padding.
            MarginLayoutParams layoutParams = (MarginLayoutParams) leftImageView.getLayoutParams();
            int childLeft = layoutParams.leftMargin;
            int childTop = layoutParams.topMargin;
            int childRight = childLeft + leftImageView.getMeasuredWidth();
            int childBottom = layoutParams.topMargin + leftImageView.getMeasuredHeight();
            leftImageView.layout(childLeft, childTop, childRight, childBottom);
        }

        if (null != rightImageView) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) rightImageView.getLayoutParams();
            int childLeft = layoutParams.leftMargin;
            int childTop = layoutParams.topMargin;
            int childRight = childLeft + rightImageView.getMeasuredWidth();
            int childBottom = layoutParams.topMargin + rightImageView.getMeasuredHeight();
            rightImageView.layout(childLeft, childTop, childRight, childBottom);
        }

        if (guideView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) guideView.getLayoutParams();
            int width = guideView.getMeasuredWidth();
            int height = guideView.getMeasuredHeight();
            // The bubble is centred horizontally and its bottom sits one item height above the
            // bottom padding. For example, with a container 600 tall, padding 40, an item 200 tall
            // and a bubble 80 tall, its top is 600 − 40 − 200 − 80 = 280.
            int left = (getMeasuredWidth() - width) / 2;
            int top = getMeasuredHeight() - getPaddingBottom() - translationHeight - height;
            guideView.layout(left, top, left + width, top + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec as is, whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int itemOrder, height;

        // Items share the available width in three columns
        int itemWidth = (width - getPaddingStart() - getPaddingEnd()) / 3;
        // Items may use up to the full height the parent offers; their own content decides the
        // actual height.
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);

        for (Map.Entry<Integer, MenuItemView> entry : menuItems.entrySet()) {
            MenuItemView view = entry.getValue();
            // Each item is forced to exactly one column width. For example, 1080 minus 30 of
            // padding on each side gives 1020 / 3 = 340.
            view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
        }
        itemOrder = 0;
        height = 0;
        for (Map.Entry<Integer, MenuItemView> entry : menuItems.entrySet()) {
            MenuItemView view = entry.getValue();
            itemOrder = Math.max(view.getMenuOrder(), itemOrder);
            // Recomputed on every pass from the largest order so far and the current item's
            // height. The last item in iteration order therefore decides the result, for example
            // max order 0 with a height of 200 gives 200.
            height = (itemOrder + 1) * view.getMeasuredHeight() + itemOrder * menuVerticalSpacing;
        }
        // Reserves room below the item rows for the more-text gap and one extra item height, which
        // onLayout fills with the guide bubble.
        setMeasuredDimension(width, getPaddingTop() + height + moreTextMarginTop + getPaddingBottom() + menuItemHeight);
        if (leftImageView != null) {
            MarginLayoutParams params = (MarginLayoutParams) leftImageView.getLayoutParams();
            // The side images and the bubble are measured after the container's own size is set,
            // and each is capped by its layout params.
            leftImageView.measure(
                    MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.AT_MOST));
        }

        if (rightImageView != null) {
            MarginLayoutParams params = (MarginLayoutParams) rightImageView.getLayoutParams();
            rightImageView.measure(
                    MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.AT_MOST));
        }

        if (guideView != null) {
            MarginLayoutParams params = (MarginLayoutParams) guideView.getLayoutParams();
            guideView.measure(
                    MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered under TAG, so detaching removes exactly this listener.
        UIController.getInstance().registerViewListener(TAG, stateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UIController.getInstance().unregisterViewListener(TAG);
        // Icons are cleared only after the listener is removed, so no further state callbacks
        // reach this view.
        recycleItemBitmaps();
    }

    public void setBackgroundView(BackgroundView listener) {
        backgroundListener = listener;
    }

    /**
     * Runs the refresh immediately on the main thread; from any other thread it is posted to this
     * view's message queue, which runs on the UI thread.
     */
    public void refreshWallpaper(final Wallpaper wallpaper) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshIconStates(wallpaper);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshIconStates(wallpaper);
                }
            });
        }
    }

    /**
     * Returns the more-text view field as stored; nothing in this class assigns it.
     */
    public TextView getmMoreView() {
        return moreView;
    }

    /**
     * Ignores clicks while an animation runs, so two press animations never overlap. An id with no
     * entry in the map is logged and ignored.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isAnimating()) {
                return;
            }

            MenuItemView itemView = menuItems.get(v.getId());
            if (itemView != null) {
                DebugLogUtil.d(TAG, String.format("Click menu item : %d", v.getId()));

                playItemClickAnimation(itemView);
            } else {
                DebugLogUtil.e(TAG, "itemView null");
            }
        }
    };

    /**
     * When a hide ends, every item whose menu order is not 0 is made invisible again, matching the
     * state left by initMenuItems.
     */
    private Animator.AnimatorListener hideItemsListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            for (Map.Entry<Integer, MenuItemView> entry : menuItems.entrySet()) {
                MenuItemView itemView = entry.getValue();
                if (itemView.getMenuOrder() != 0) {
                    itemView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private Runnable fullscreenRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted from the click animation's end, 600 ms after a menu that was checked before
            // the click.
            FullscreenController.exitFullscreenMode(true);
        }
    };

    /**
     * Ties the container to the bottom area: its alpha follows the area's vertical position
     * through a fade factor.
     */
    private BottomAreaListener stateListener = new BottomAreaListener() {
        @Override
        public void onPositionChanged(int currPosY) {
            Context context = getContext();
            float scale = ViewUtils2.calcFadeFactor(context, currPosY);
            setAlpha(scale);
        }

        @Override
        public void onScaleChanged(float currScale, float recommendScale) {
            // A current scale of 0 shows the menu. Otherwise a recommended scale of 0 hides it.
            // Both calls do nothing outside fullscreen mode.
            if (currScale == 0) {
                setViewVisible(true);
            } else if (recommendScale == 0) {
                setViewVisible(false);
            }
        }
    };
}
