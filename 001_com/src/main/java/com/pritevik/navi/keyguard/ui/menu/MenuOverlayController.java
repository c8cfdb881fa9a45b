/*
 * Shows and hides the keyguard menu as an overlay on the keyguard page, cross-fading it with the
 * page's captions and bottom area. addMenus builds a fresh container, attaches it, and makes this
 * controller UIController's wallpaper delegate; then it fades the captions and bottom area out
 * before the container's show animation. removeMenus does the reverse, either animated or at once.
 * The one menuAnimator field holds the running set, and each entry point cancels it first so
 * transitions do not overlap. Touch on all three views is off while a set runs and restored at its
 * end.
 */
package com.pritevik.navi.keyguard.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritevik.navi.keyguard.AmigoKeyguardPage;
import com.pritevik.navi.keyguard.ui.SafeModeManager;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.navi.keyguard.view.CaptionsLayout;
import com.pritevik.navi.keyguard.view.KeygaurdMenuContainer;
import com.pritevik.navi.keyguard.view.KeyguardBottomAreaView;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.smart.system.keyguard.R;

public class MenuOverlayController implements MenuController {
	private static final String TAG = "d";
	private Context context;
	private AmigoKeyguardPage keyguardPage;
	/**
	 * The running show or hide set, or null; kept so the next transition can cancel it.
	 */
	private AnimatorSet menuAnimator;
	/**
	 * Replaced on every addMenus and not cleared on removal, so updateWallpaper and handleBackKey
	 * can still reach a container that is no longer attached.
	 */
	private KeygaurdMenuContainer menuContainer;

	public MenuOverlayController(Context context, AmigoKeyguardPage keyguardPage) {
		this.context = context;
		this.keyguardPage = keyguardPage;
	}

	private void removeMenuContainer() {
		// Skips removal when the container is not a child, as on the first addMenus call when the
		// field is still null.
		if (keyguardPage.indexOfChild(menuContainer) != -1) {
			keyguardPage.removeView(menuContainer);
		}
		// Undoes the delegate registration made in addMenuContainer.
		UIController.getInstance().setWallpaperDelegate(null);
	}

	private void runRemoveAnimation() {
		if (menuContainer == null) {
			return;
		}

		CaptionsLayout captionsLayout = keyguardPage.getCaptionsLayout();
		KeyguardBottomAreaView bottomArea = keyguardPage.getmBottomArea();

		// Cancelling a running show set runs its end reset, which sets these views to GONE, so the
		// cancel must come before the values set below.
		cancelAnimation();

		int animTranslationY = context.getResources().getDimensionPixelSize(R.dimen.fullscreen_praise_anim_ty);
		PropertyValuesHolder pvhB = PropertyValuesHolder.ofFloat("alpha", 0F, 1F);
		// With a single value, ObjectAnimator starts from each view's current translation, so
		// after the offset set below the views slide from animTranslationY up to 0 while fading
		// from 0 to 1.
		PropertyValuesHolder pvhTY = PropertyValuesHolder.ofFloat("translationY", 0F);

		Animator animaMenuOut = menuContainer.createHideAnimator();

		// 重置覆盖层的位置
		bottomArea.setAlpha(0F);
		bottomArea.setTranslationY(animTranslationY);
		bottomArea.setVisibility(View.VISIBLE);

		captionsLayout.setAlpha(0F);
		captionsLayout.setTranslationY(animTranslationY);
		captionsLayout.setVisibility(View.VISIBLE);

		Animator animaCapionsLayoutIn = ObjectAnimator
				.ofPropertyValuesHolder(captionsLayout, new PropertyValuesHolder[] { pvhB, pvhTY }).setDuration(120L);

		Animator animaBottomArea = ObjectAnimator
				.ofPropertyValuesHolder(bottomArea, new PropertyValuesHolder[] { pvhB, pvhTY }).setDuration(120L);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(animaMenuOut);

		// The menu hides first, then the captions and bottom area return together over 120 ms.
		animatorSet.play(animaCapionsLayoutIn).with(animaBottomArea).after(animaMenuOut);

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The container is detached only after the animation, and full alpha and zero
				// offset are restored even if the set was cancelled partway.
				removeMenuContainer();
				KeyguardBottomAreaView bottomArea = keyguardPage.getmBottomArea();
				bottomArea.setTranslationY(0F);
				bottomArea.setAlpha(1F);

				CaptionsLayout captionsLayout = keyguardPage.getCaptionsLayout();
				captionsLayout.setTranslationY(0F);
				captionsLayout.setAlpha(1F);

				menuContainer.setTouchable(true);
				captionsLayout.setTouchable(true);
				bottomArea.setTouchable(true);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				menuContainer.setTouchable(false);
				keyguardPage.getCaptionsLayout().setTouchable(false);
				keyguardPage.getmBottomArea().setTouchable(false);
			}

		});
		animatorSet.start();
		menuAnimator = animatorSet;
	}

	private void addMenuContainer() {
		// Drops any previous container so only one is attached to the page.
		removeMenuContainer();
		menuContainer = new KeygaurdMenuContainer(context);
		menuContainer.setBackgroundView(keyguardPage.getBackgroundView());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		keyguardPage.setmKeyguardMenuContainer(menuContainer);
		keyguardPage.addView(menuContainer, layoutParams);
		UIController.getInstance().setWallpaperDelegate(this);
	}

	private void resetViewState() {
		CaptionsLayout captionsLayout = keyguardPage.getCaptionsLayout();
		KeyguardBottomAreaView bottomArea = keyguardPage.getmBottomArea();

		// Runs when the show set ends: the captions and bottom area go GONE with neutral alpha and
		// offset, so the next reveal starts from known values.
		bottomArea.setVisibility(View.GONE);
		bottomArea.setAlpha(1F);
		bottomArea.setTranslationY(0F);

		captionsLayout.setVisibility(View.GONE);
		captionsLayout.setAlpha(1F);
		captionsLayout.setTranslationY(0F);
	}

	@Override
	public boolean handleBackKey(boolean animate) {
		if (this.menuContainer != null) {
			// Hides the container's contents and returns false whatever animate is, so the back
			// key is reported as not handled.
			this.menuContainer.setViewVisible(false);
		}
		return false;
	}

	@Override
	public void removeMenus(boolean withAnim) {
		DebugLogUtil.d(TAG, String.format("removeMenus(boolean withAnim:%s)", withAnim));
		// These keys must match the ones passed to addListener in the fast and safe mode items.
		SafeModeManager.getInstance().removeListener("MenuFastMode");
		SafeModeManager.getInstance().removeListener("MenuSafeMode");
		CaptionsLayout captionsLayout = keyguardPage.getCaptionsLayout();
		KeyguardBottomAreaView bottomArea = keyguardPage.getmBottomArea();

		bottomArea.setVisibility(View.VISIBLE);
		captionsLayout.setVisibility(View.VISIBLE);

		cancelAnimation();

		Guide.dismissMenuGuide();

		if (withAnim) {

			runRemoveAnimation();

		} else {
			// Repeated after cancelAnimation because cancelling a running show set runs
			// resetViewState, which sets both views to GONE again.
			bottomArea.setVisibility(View.VISIBLE);
			captionsLayout.setVisibility(View.VISIBLE);

			removeMenuContainer();
		}
		// Runs in both branches, so the background view returns to its height whether or not the
		// menu animates out.
		keyguardPage.getBackgroundView().animateToBackgroundHeight();
	}

	@Override
	public void updateWallpaper(Wallpaper wp) {
		if (this.menuContainer != null) {
			menuContainer.refreshWallpaper(wp);
		}
	}

	@Override
	public void addMenus() {
		DebugLogUtil.d(TAG, "add Menus");
		cancelAnimation();
		addMenuContainer();

		keyguardPage.getBackgroundView();
		menuContainer.setVisibility(View.VISIBLE);

		int animTranslationY = context.getResources().getDimensionPixelSize(R.dimen.fullscreen_praise_translationY);
		PropertyValuesHolder pvhB = PropertyValuesHolder.ofFloat("alpha", 0F, 1F);
		PropertyValuesHolder pvhTY = PropertyValuesHolder.ofFloat("translationY", animTranslationY, 0F);

		// Only these values reach the animators: the captions and bottom area fade from 1 to 0
		// while sliding from 0 down to the fullscreen_praise_anim_ty offset.
		animTranslationY = context.getResources().getDimensionPixelSize(R.dimen.fullscreen_praise_anim_ty);
		pvhB = PropertyValuesHolder.ofFloat("alpha", 1F, 0F);
		pvhTY = PropertyValuesHolder.ofFloat("translationY", 0F, animTranslationY);

		Animator animaCapionsLayoutOut = ObjectAnimator
				.ofPropertyValuesHolder(keyguardPage.getCaptionsLayout(), new PropertyValuesHolder[] { pvhB, pvhTY })
				.setDuration(120L);

		Animator animaBottomArea = ObjectAnimator
				.ofPropertyValuesHolder(keyguardPage.getmBottomArea(), new PropertyValuesHolder[] { pvhB, pvhTY })
				.setDuration(120L);

		Animator animatorsBox = menuContainer.createShowAnimator();

		AnimatorSet animatorSet = new AnimatorSet();

		animatorSet.play(animaCapionsLayoutOut).with(animaBottomArea);
		// The container's show animation starts once the captions and bottom area have faded, 120
		// ms in.
		animatorSet.play(animatorsBox).after(animaCapionsLayoutOut);

		animatorSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				resetViewState();
				menuContainer.setTouchable(true);
				keyguardPage.getCaptionsLayout().setTouchable(true);
				keyguardPage.getmBottomArea().setTouchable(true);
				Guide.guideClickMenuIfNeeded();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				menuContainer.setTouchable(false);
				keyguardPage.getCaptionsLayout().setTouchable(false);
				keyguardPage.getmBottomArea().setTouchable(false);
			}

		});
		animatorSet.start();
		menuAnimator = animatorSet;
	}

	public void cancelAnimation() {
		if (menuAnimator != null) {
			// Cancelling a running set makes Android call the listener's onAnimationEnd, so that
			// set's cleanup still runs; clearing the field stops the same set from being cancelled
			// again.
			menuAnimator.cancel();
			menuAnimator = null;
		}
	}
}
