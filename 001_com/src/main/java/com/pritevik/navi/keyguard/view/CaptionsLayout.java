/*
 * Shows the current lock-screen wallpaper's caption as a panel: a title, a "more details" link
 * with an icon and optional download progress, a summary and an operator view. The constructor
 * registers with the UIController singleton, whose events arrive through scrollListener.
 * Horizontal page offsets clip, shift and fade the drawing, and vertical scrolls move and fade the
 * panel until the scroll ends. A wallpaper change rebinds every child view and adds or removes the
 * download listener. Download events for the current wallpaper's app URL re-render the link text,
 * and any scroll event first ends the panel's running animations.
 */
package com.pritevik.navi.keyguard.view;

import com.pritevik.storylocker.data.DataCacheBase;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.storylocker.appdownload.SilentInstallCallback;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.zookingsoft.ZookingsoftLoadWrapper;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.labelrule.LabelUtils;
import com.pritevik.navi.keyguard.AmigoKeyguardPage;
import com.pritevik.navi.keyguard.details.assist.SourceLinkClickHelper;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.ui.FullscreenController;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.smart.system.keyguard.R;

import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;

import com.pritevik.navi.keyguard.appdownload.listener.DownloadStateListener;

import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;

import com.pritevik.storylocker.store.StoreManager;

import com.pritevik.navi.keyguard.view.util.ViewUtils2;

import com.pritevik.navi.keyguard.details.assist.WallpaperDetailLinkClickHelper;


import com.pritevik.navi.keyguard.settings2.OperatorConfig;

/**
 * Caption block on the lock screen (title, "more details" link, summary and operators view). It
 * follows the swipes reported by UIController, tracks download state for the current
 * wallpaper's app link, and draws itself shifted by the horizontal page offset.
 */
public class CaptionsLayout extends LinearLayout implements View.OnClickListener, SilentInstallCallback {
    /**
     * Receives caption clicks together with titleLayout and summaryView; all three route to
     * onClick.
     */
    protected View clickHolder;
    /**
     * Set only by bindWallpaper and null before the first bind, so the download checks and onClick
     * test it before use.
     */
    protected Wallpaper currentWallpaper;
    protected WallpaperDetailLinkClickHelper detailLinkClickHelper;
    protected DetailTextView linkView;
    /**
     * Every callback does the same thing: when the event's URL matches the current wallpaper's app
     * URL, it re-renders the link through setLinkText, which refreshes the link state first. The
     * listener is added only while hasDetailOpenApp holds, and it is removed on detach.
     */
    protected DownloadStateListener downloadListener = new DownloadStateListener() {
        @Override
        public void onDownloadCancel(DownloadInfoObject downloadInfoObject) {
            if (isCurrentAppDownload(downloadInfoObject)) {
                setLinkText(currentWallpaper.getCaption());
            }
        }

        @Override
        public void onDownloadFailed(DownloadInfoObject downloadInfoObject, int i) {
            if (isCurrentAppDownload(downloadInfoObject)) {
                setLinkText(currentWallpaper.getCaption());
            }
        }

        @Override
        public void onDownloadFinish(DownloadInfoObject downloadInfoObject) {
            if (isCurrentAppDownload(downloadInfoObject)) {
                setLinkText(currentWallpaper.getCaption());
            }
        }

        @Override
        public void onDownloadPause(DownloadInfoObject downloadInfoObject) {
            if (isCurrentAppDownload(downloadInfoObject)) {
                setLinkText(currentWallpaper.getCaption());
            }
        }

        @Override
        public void onDownloadPrepare(DownloadInfoObject downloadInfoObject) {
            if (isCurrentAppDownload(downloadInfoObject)) {
                setLinkText(currentWallpaper.getCaption());
            }
        }

        @Override
        public void onDownloadStart(DownloadInfoObject downloadInfoObject) {
            if (isCurrentAppDownload(downloadInfoObject)) {
                setLinkText(currentWallpaper.getCaption());
            }
        }

        @Override
        public void onDownloadWaiting(DownloadInfoObject downloadInfoObject) {
            if (isCurrentAppDownload(downloadInfoObject)) {
                setLinkText(currentWallpaper.getCaption());
            }
        }

        @Override
        public void onInstallFail(DownloadInfoObject downloadInfoObject) {
            if (isCurrentAppDownload(downloadInfoObject)) {
                setLinkText(currentWallpaper.getCaption());
            }
        }

        @Override
        public void onInstallFinish(DownloadInfoObject downloadInfoObject) {
            if (isCurrentAppDownload(downloadInfoObject)) {
                setLinkText(currentWallpaper.getCaption());
            }
        }

        @Override
        public void onInstalling(DownloadInfoObject downloadInfoObject) {
            if (isCurrentAppDownload(downloadInfoObject)) {
                setLinkText(currentWallpaper.getCaption());
            }
        }

        @Override
        public void onProgressChange(DownloadInfoObject downloadInfoObject, int i) {
            if (isCurrentAppDownload(downloadInfoObject)) {
                setLinkText(currentWallpaper.getCaption());
            }
        }

        @Override
        public void onWaitingWifi(DownloadInfoObject downloadInfoObject) {
            if (isCurrentAppDownload(downloadInfoObject)) {
                setLinkText(currentWallpaper.getCaption());
            }
        }
    };
    /**
     * Ended and cleared by endAnimations, so that a running animation does not overwrite the alpha
     * and translation that scroll handling sets.
     */
    protected Animator scrollEndAnimator;
    protected Animator screenOnAnimator;
    protected SourceLinkClickHelper sourceClickHelper;
    protected SummaryTextView summaryView;
    protected TextView titleView;
    protected LinearLayout titleLayout;
    private AmigoKeyguardPage.OnSizeChangedListener sizeChangedListener;
    private CustomOperatorsView operatorsView;
    private int paddingBottom;
    /**
     * These defaults are replaced in the constructor by dimension resources; the pair bounds the
     * title size in setTitleText.
     */
    private float minTextSize = 30.0F;
    private float maxTextSize = 38.0F;
    private boolean touchable = true;
    /**
     * Page offset in pixels. Zero means the page is centred, and both signs are handled by the
     * clip in dispatchDraw and the fade in applyHorizontalOffset.
     */
    protected int horizontalOffset = 0;
    /**
     * Blocks touches while an attached animation runs. When it ends, the guides are shown only if
     * the page sits at offset zero.
     */
    private Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        public void onAnimationEnd(Animator animator) {
            DebugLogUtil.d("CaptionsView", "AnimatorListener onAnimationEnd");
            if (CaptionsLayout.this.horizontalOffset == 0) {
                Guide.guideClickMenuIfNeeded();
                Guide.showClickLinkGuide(CaptionsLayout.this.getContext());
            }

            CaptionsLayout.this.setTouchable(true);
        }

        public void onAnimationStart(Animator animator) {
            CaptionsLayout.this.setTouchable(false);
        }
    };
    /**
     * Bridges UIController events to this view; UIController holds it under this class's simple
     * name.
     */
    private BottomAreaListener scrollListener = new BottomAreaListener() {
        public void onHorizontalOffset(int offset) {
            // Offsets are ignored in fullscreen, so the captions keep their last offset.
            if (!FullscreenController.isFullscreen()) {
                CaptionsLayout.this.applyHorizontalOffset(offset);
            }
        }

        public void onScroll(float distance, float velocity) {
            CaptionsLayout.this.applyScrollFade(distance);
        }

        public void onScrollEnd(float distance, float velocity) {
            // Distance and velocity are truncated to int here.
            CaptionsLayout.this.resetScrollState((int) distance, (int) velocity);
        }

        public void onWallpaperChanged(Wallpaper wallpaper) {
            CaptionsLayout.this.bindWallpaper(wallpaper);
        }

        // An update only ends running animations; the contents are rebound only by
        // onWallpaperChanged.
        public void onWallpaperUpdated(Wallpaper wallpaper, boolean first, boolean second) {
            CaptionsLayout.this.endAnimations();
        }
    };
    /**
     * A field initializer runs after the superclass constructor, so resources are available here.
     * This is the content shift in pixels when the offset equals a full screen width.
     */
    private float maxScrollShift = (float) this.getResources().getDimensionPixelSize(R.dimen.listview_max_shift_when_scroll);

    public CaptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.minTextSize = (float) context.getResources().getDimensionPixelSize(R.dimen.captions_title_min_textsize);
        this.maxTextSize = (float) context.getResources().getDimensionPixelSize(R.dimen.captions_title_max_textsize);
        this.paddingBottom = this.getPaddingBottom();
        // UIController gets a reference to this view and starts forwarding page and wallpaper
        // events to scrollListener.
        UIController.getInstance().setCaptionsLayout(this);
        UIController.getInstance().registerViewListener(CaptionsLayout.class.getSimpleName(), this.scrollListener);
        // This view also serves as the SilentInstallCallback for ad clicks.
        ZookingsoftLoadWrapper.getInstance(context).setADClickListener(this);
    }

    // Fades out linearly over the first 15% of the screen height.
    private float calculateMoveAlpha(int distance) {
        // For example, with a screen height of 2000 the range is 300: distance 150 gives 0.5, 300
        // gives 0, and anything beyond stays 0.
        float fadeRange = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(this.getContext()) * 0.15F;
        float moved = (float) distance;
        float alpha = 0.0F;
        if (moved <= fadeRange) {
            alpha = 1.0F - moved / fadeRange;
        }

        return alpha;
    }

    /**
     * For example, with width 1080, maxScrollShift 100 and offset 540, the result is 0.5 × 100 =
     * 50. The cast truncates toward zero, so small offsets give 0.
     */
    private int scaleOffset(int offset) {
        return (int) ((float) offset / (float) DataCacheBase.getScreenWidth(this.getContext()) * this.maxScrollShift);
    }

    /**
     * Runs on each bind, so the listener follows whichever wallpaper is current and is dropped as
     * soon as the caption has no app download.
     */
    private void updateDownloadRegistration() {
        if (this.hasDetailOpenApp()) {
            DebugLogUtil.d("CaptionsView", "handleDownloadRegister registerDownloadListener ");
            DownloadPresenter.getInstance(this.mContext).addListener(this.downloadListener);
        } else {
            DebugLogUtil.d("CaptionsView", "handleDownloadRegister unregisterDownloadListener ");
            DownloadPresenter.getInstance(this.mContext).removeListener(this.downloadListener);
        }

    }

    private void updateOperatorsVisibility(Wallpaper wallpaper) {
        // Unless this operator flag is set, the view keeps whatever visibility it was inflated
        // with.
        if (!OperatorConfig.isCmccOperator) {
            return;
        }

        // Image types 2 and 6 and interstitial ad wallpapers hide the operator view; every other
        // wallpaper shows it.
        if (wallpaper.getImageType() != 2 && wallpaper.getImageType() != 6 && !LabelUtils.isWallpaperInterstitialAD(wallpaper)) {
            this.operatorsView.setVisibility(View.VISIBLE);
        } else {
            this.operatorsView.setVisibility(View.GONE);
        }
    }

    /**
     * With an empty name, the generic "more" string is shown with no progress. When the link is
     * downloading and the fraction is zero or more, a progress bar is shown; a negative fraction
     * falls through to plain text.
     */
    private void refreshLinkText(Caption caption) {
        String linkText = caption.getMoreDetailsName();
        DebugLogUtil.d("CaptionsView", "refreshLinkText...text=" + linkText + "...state=" + caption.getLinkState());
        if (TextUtils.isEmpty(linkText)) {
            this.linkView.setDetailText(R.string.more);
            return;
        }

        if (caption.getLinkState() == Caption.LinkState.DOWNLOADING) {
            float progress = AppRecommendHelper.getDownloadFraction(getContext(), caption);
            if (progress >= 0.0F) {
                this.linkView.showProgress(linkText, progress);
                return;
            }
        }

        this.linkView.setDetailText(linkText);
    }

    /**
     * True only when the caption carries app-open info and its URL type is 2. The caption is read
     * without a null check.
     */
    private boolean hasDetailOpenApp() {
        if (this.currentWallpaper == null) {
            return false;
        } else {
            Caption caption = this.currentWallpaper.getCaption();
            DetailOpenApp detailAppOpen = caption.getmDetailAppOpen();
            boolean downloadFlag = caption.getUrlType() == 2;
            return detailAppOpen != null && downloadFlag;
        }
    }

    /**
     * Any alpha other than exactly 1 is scaled by 0.7, e.g. 0.5 becomes 0.35. Since
     * calculateMoveAlpha returns 1 only at distance 0, any nonzero end distance leaves the panel
     * dimmed.
     */
    private void setVerticalMoveAlpha(float alpha) {
        if (alpha != 1.0F) {
            alpha *= 0.7F;
        }

        this.setAlpha(alpha);
    }

    /**
     * Called before any offset, fade or wallpaper update takes effect, so no animation keeps
     * writing to alpha afterwards.
     */
    protected void endAnimations() {
        this.endScreenOnAnimation();
        this.endScrollEndAnimation();
    }

    protected void endScreenOnAnimation() {
        if (this.screenOnAnimator != null) {
            DebugLogUtil.d("CaptionsView", "endScreenOnAnimate");
            // Animator.end() jumps the property to its final value and fires end listeners before
            // the reference is dropped.
            this.screenOnAnimator.end();
            this.screenOnAnimator = null;
        }

    }

    protected void endScrollEndAnimation() {
        if (this.scrollEndAnimator != null) {
            DebugLogUtil.d("CaptionsView", "endScrollEndAnimate");
            this.scrollEndAnimator.end();
            this.scrollEndAnimator = null;
        }

    }

    /**
     * These must be found before setClickListeners runs, because it dereferences titleLayout,
     * summaryView and clickHolder.
     */
    protected void findViews() {
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.summaryView = (SummaryTextView) this.findViewById(R.id.summary);
        this.titleLayout = (LinearLayout) this.findViewById(R.id.title_layout);
        this.linkView = (DetailTextView) this.findViewById(R.id.link_layout);
        this.operatorsView = (CustomOperatorsView) this.findViewById(R.id.custom_operators_view);
        this.clickHolder = this.findViewById(R.id.layout_click_holder);
    }

    // Clips to the horizontally shifted area and moves the content by a scaled offset.
    protected void dispatchDraw(Canvas canvas) {
        // The save/restore pair keeps the clip and the translation from affecting anything drawn
        // after the children.
        canvas.save();
        // A positive offset hides the left strip up to the offset, and a negative one hides the
        // right strip. For example, width 1080 and offset -200 leave 0..880 visible.
        canvas.clipRect(Math.max(0, this.horizontalOffset), 0, Math.min(canvas.getWidth(), canvas.getWidth() + this.horizontalOffset), canvas.getHeight());
        canvas.translate((float) this.scaleOffset(this.horizontalOffset), 0.0F);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // While untouchable, neither the children nor this view see the event, and returning false
        // lets the gesture go elsewhere.
        return this.touchable && super.dispatchTouchEvent(event);
    }

    /**
     * The range is the screen height divided by 7 and truncated. With height 2100 the range is
     * 300, and distance 150 moves the panel up 150 with alpha 0.5. Past the range, alpha drops to
     * 0 and the last translation stays.
     */
    protected void applyScrollFade(float distance) {
        this.endAnimations();
        float fadeRange = (float) ((int) ((float) DataCacheBase.getScreenHeightContainsVirtualKeyHeight(this.getContext()) / 7.0F));
        if (distance <= fadeRange) {
            this.setTranslationY(-distance);
            this.summaryView.setGradientValue(1.0F);
            this.setAlpha(1.0F - distance / fadeRange);
        } else {
            this.setAlpha(0.0F);
        }

    }

    protected ObjectAnimator getCaptionBodyAlphaAnim() {
        // Only the interpolator is set here; the duration and the start are left to the caller.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", new float[]{0.0F, 1.0F});
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    public RectF getCaptionsBodyRectF() {
        RectF bodyRect = new RectF();
        // The result stays an empty rect unless both the link view and this panel are visible.
        if (ViewUtils2.isVisibleView(this.linkView) && ViewUtils2.isVisibleView(this)) {
            Rect rect = new Rect();
            ViewUtils2.fillWindowBounds(this, rect);
            bodyRect.set(rect);
            // Subtracting translationY reports the panel's untranslated position. For example, a
            // panel moved up 150 by applyScrollFade has its rect shifted down 150.
            bodyRect.top -= this.getTranslationY();
            bodyRect.bottom -= this.getTranslationY();
        }

        return bodyRect;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLogUtil.d("CaptionsView", "onDetachedFromWindow");
        // Removes the listener so the presenter no longer calls into a detached view.
        DownloadPresenter.getInstance(this.mContext).removeListener(this.downloadListener);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Listeners can be attached only after the child views have been found, so this order is
        // required.
        this.findViews();
        this.setClickListeners();
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (this.sizeChangedListener != null) {
            this.sizeChangedListener.onSizeChanged(width, height, oldWidth, oldHeight);
        }

    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN makes this view receive the rest of the gesture even when
        // super did not handle it.
        boolean handled = super.onTouchEvent(event);
        // Claiming the down event keeps the rest of the gesture coming to this view even when no
        // child handles it.
        return event.getAction() == MotionEvent.ACTION_DOWN ? true : handled;
    }

    /** The caption's title, summary and link area all choose the caption's link. */
    public void onClick(View view) {
        // Without a wallpaper, a caption or a helper, the click is silently ignored.
        if (this.currentWallpaper != null && this.currentWallpaper.getCaption() != null && this.detailLinkClickHelper != null) {
            this.detailLinkClickHelper.onClick(this.currentWallpaper, this.currentWallpaper.getCaption().getLinkState(), true, false);
        }
    }

    /**
     * Called when a vertical scroll ends. It drops the translation and fades to calculateMoveAlpha
     * of the final distance, dimmed further by setVerticalMoveAlpha.
     */
    protected void resetScrollState(int distance, int velocity) {
        this.endAnimations();
        this.setTranslationY(0.0F);
        this.summaryView.setGradientValue(1.0F);
        this.setVerticalMoveAlpha(this.calculateMoveAlpha(distance));
    }

    protected void setClickListeners() {
        this.titleLayout.setOnClickListener(this);
        this.summaryView.setOnClickListener(this);
        this.clickHolder.setOnClickListener(this);
    }

    protected void bindWallpaper(Wallpaper wallpaper) {
        // The helper's pending URL is cleared only when the image id changes; rebinding the same
        // id keeps it.
        if (this.currentWallpaper != null && wallpaper != null && this.detailLinkClickHelper != null && this.currentWallpaper.getImgId() != wallpaper.getImgId()) {
            this.detailLinkClickHelper.clearPendingUrl();
        }

        this.currentWallpaper = wallpaper;
        this.showWallpaperCaption(wallpaper);
        // Must follow the assignment above, because hasDetailOpenApp reads currentWallpaper.
        this.updateDownloadRegistration();
    }

    protected void applyHorizontalOffset(int offset) {
        // Repeated reports of the same offset are ignored, so they do not end animations
        // needlessly.
        if (this.horizontalOffset != offset) {
            this.endAnimations();
            this.horizontalOffset = offset;
            // The fade reaches 0 at half a screen width. With width 1080, an offset of ±270 gives
            // 1 - 270/540 = 0.5, and 540 gives 0.
            float alpha = 1.0F - Math.abs((float) offset / ((float) DataCacheBase.getScreenWidth(this.getContext()) * 0.5F));
            this.setAlpha(alpha);
            this.invalidate();
            // The link view gets the same alpha on its own, on top of the panel's alpha.
            this.linkView.setAlpha(alpha);
        }

    }

    /**
     * Applies the maximum size first. If the title, the link text, the link margin and the title
     * padding fit within the screen width minus the layout padding, the title is set at that size;
     * otherwise it is fitted between the maximum and minimum sizes. For example, with 1000 px
     * free, a 200 px link and a 20 px margin, a 700 px title fits, while an 850 px title is fitted
     * into 780 px.
     */
    protected void setTitleText(String title, String linkText) {
        int screenWidth = DataCacheBase.getScreenWidth(this.getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.maxTextSize);
        float titleWidth = ViewUtils2.measureTextWidth(this.titleView, title);
        float linkTextWidth = this.linkView.measureTextWidth(linkText);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.linkView.getLayoutParams();
        float linkLeftMarginWidth = params.leftMargin;
        float viewPaddingWidth = titleView.getPaddingLeft() + titleView.getPaddingRight();
        float expectedWidth = titleWidth + linkTextWidth + linkLeftMarginWidth + viewPaddingWidth;
        if (screenWidth - titleLayout.getPaddingLeft() - titleLayout.getPaddingRight() >= expectedWidth) {
            titleView.setText(title);
        } else {
            float maxTextWidth = screenWidth - titleLayout.getPaddingLeft() - titleLayout.getPaddingRight() - linkTextWidth - linkLeftMarginWidth;
            ViewUtils2.fitTextSize(this.titleView, title, maxTextWidth, this.maxTextSize, this.minTextSize);
        }
    }

    protected void showWallpaperCaption(Wallpaper wallpaper) {
        // The panel is made visible on every bind, before its children are filled.
        this.setVisibility(View.VISIBLE);
        this.refreshNormalCaption(wallpaper);
        this.updateOperatorsVisibility(wallpaper);
    }

    /**
     * Matches by URL string equality. A null download info, a null URL or a caption without app
     * info gives false.
     */
    protected boolean isCurrentAppDownload(DownloadInfoObject downloadInfo) {
        if (this.currentWallpaper == null) {
            DebugLogUtil.d("CaptionsView", "currentWallpaper is null ");
            return false;
        } else {
            DetailOpenApp detailAppOpen = this.currentWallpaper.getCaption().getmDetailAppOpen();
            if (detailAppOpen != null && downloadInfo != null && downloadInfo.getUrl() != null) {
                return downloadInfo.getUrl().equals(detailAppOpen.getUrl());
            } else {
                DebugLogUtil.d("CaptionsView", "appinfo is null");
                return false;
            }
        }
    }

    protected void refreshNormalCaption(Wallpaper wallpaper) {
        // Both are shown on each bind; the title text view and the summary then decide their own
        // visibility below.
        this.clickHolder.setVisibility(View.VISIBLE);
        this.titleLayout.setVisibility(View.VISIBLE);
        Caption caption = wallpaper.getCaption();
        if (!TextUtils.isEmpty(caption.getTitle())) {
            this.setTitleText(caption.getTitle(), caption.getMoreDetailsName());
            this.titleView.setVisibility(View.VISIBLE);
        } else {
            this.titleView.setVisibility(View.GONE);
        }

        // The link area is set before the check below, which reads the link view's visibility.
        this.setMoreDetailsArea(caption);
        if (!TextUtils.isEmpty(caption.getContent()) || !TextUtils.isEmpty(caption.getImgSource())) {
            this.summaryView.bindCaption(wallpaper, this.sourceClickHelper, this.detailLinkClickHelper);
            this.summaryView.setVisibility(View.VISIBLE);
        } else {
            this.summaryView.setVisibility(View.GONE);
        }

        DebugLogUtil.d("CaptionsView", "refreshNormalCaption -> mTextViewTitle.visible:" + this.titleView.getVisibility() + " mLinkView:" + this.linkView.getVisibility());
        // When neither the title nor the link shows, a summary that starts with the company text
        // is hidden as well.
        if (this.titleView.getVisibility() == View.GONE && this.linkView.getVisibility() == View.GONE) {
            String summaryText = this.summaryView.getText().toString().trim();
            if (summaryText.startsWith(this.summaryView.getCompany().trim())) {
                this.summaryView.setVisibility(View.GONE);
            }

            DebugLogUtil.d("CaptionsView", "tempText.trim:\"" + summaryText + "\"");
            DebugLogUtil.d("CaptionsView", "mSummaryViewStartsWithCompany? " + summaryText.startsWith(this.summaryView.getCompany().trim()));
        }

        DebugLogUtil.d("CaptionsView", "refreshNormalCaption -> mSummaryView:" + this.summaryView.getText());
    }

    public void setDetailLinkClickHelper(WallpaperDetailLinkClickHelper helper) {
        this.detailLinkClickHelper = helper;
    }

    protected void setLinkBackground(int color) {
        this.linkView.setBackgroundColor(color);
    }

    protected void setLinkIcon(final String iconUrl) {
        // An empty URL sets the default icon at once. Otherwise a new thread fetches the bitmap
        // and posts it back to the UI thread, falling back to the default icon when the fetch
        // returns null.
        if (TextUtils.isEmpty(iconUrl)) {
            this.linkView.setImageResource(R.drawable.more_details_icon_default);
        } else {
            (new Thread() {
                public void run() {
                    final Bitmap detailIcon = StoreManager.getDownloadAppIcon(iconUrl);
                    CaptionsLayout.this.post(new Runnable() {
                        public void run() {
                            if (detailIcon != null) {
                                CaptionsLayout.this.linkView.setImageBitmap(detailIcon);
                            } else {
                                CaptionsLayout.this.linkView.setImageResource(R.drawable.more_details_icon_default);
                            }

                        }
                    });
                }
            }).start();
        }

    }

    protected void setLinkText(Caption caption) {
        // The link state of currentWallpaper is refreshed before the caption is rendered. On bind,
        // this is the same caption, because bindWallpaper assigns currentWallpaper first.
        AppRecommendHelper.refreshLinkStateIfNeed(this.currentWallpaper, this.getContext());
        this.refreshLinkText(caption);
    }

    protected void setLinkVisible(boolean visible) {
        this.linkView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMoreDetailsArea(Caption caption) {
        // A NONE state hides the whole link view and skips the background, text and icon updates.
        boolean hasLink = caption.getLinkState() != Caption.LinkState.NONE;
        if (hasLink) {
            this.setLinkVisible(true);
            this.setLinkBackground(caption.getDetailColorNew());
            this.setLinkText(caption);
            this.setLinkIcon(caption.getMoreDetailsIconUrl());
        } else {
            this.setLinkVisible(false);
        }

    }

    public void setOnSizeChangedListener(AmigoKeyguardPage.OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    public void setSourceClickHelper(SourceLinkClickHelper helper) {
        this.sourceClickHelper = helper;
    }

    /**
     * Set false and true by animatorListener, and read by dispatchTouchEvent to gate all touches.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        DebugLogUtil.d("CaptionsView", String.format("setTouchable(%s)", touchable));
    }
}
