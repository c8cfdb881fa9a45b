/*
 * Tracks whether the keyguard is in a fullscreen "praise" state and flips that state when the user
 * clicks the wallpaper. A click arrives through FullscreenClickListener, which passes only when
 * clicks are enabled, the host is at its home position and the crystal ball is ready, and the
 * wallpaper's image type is not 2, 3, 5 or 6. It then either opens an interstitial link or toggles
 * the state. Each change is pushed to UIController.notifyWallpaperSwitched, and the
 * FullscreenCallback set through setCallback is told to cancel or which animated state to use. All
 * state is static and shared; with no callback set, those notifications are skipped.
 */
package com.pritevik.navi.keyguard.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.labelrule.LabelUtils;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.ui.guide.Guide;

import com.pritevik.navi.keyguard.details.assist.KeyguardDetailLinkClickHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.navi.keyguard.statistics.youju.YouJuUtils;

public class FullscreenController {

    /**
     * 显示全屏后点赞状态
     */
    private static boolean fullscreenPraise = false;
    /**
     * Created lazily by getClickListener and then reused, so the context from the first call is
     * the one every later click uses.
     */
    private static FullscreenClickListener clickListener;
    private static FullscreenCallback callback;
    /**
     * Checked first in onItemClick; while false, every click is ignored.
     */
    private static boolean clickEnabled = true;

    public static void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    private static void notifyCallbackCancel(){
        if(callback != null){
            callback.onCancel();
        }
    }

    public static void exitFullscreen(){
        exitFullscreenMode(false);
    }

    /**
     * When not fullscreen, this only cancels a running animation, and only if the callback is a
     * FullscreenAnimator. When fullscreen, the state is cleared only if a current wallpaper
     * exists, so with a null wallpaper it stays true. The animated state is set before the switch
     * is announced so the callback knows whether the switch animates.
     */
    public static void exitFullscreenMode(boolean animated) {
        if (!fullscreenPraise) {
            DebugLogUtil.d("Fullscreen", "cancelEnterOrExitAnimator");
            if(callback instanceof FullscreenAnimator){
                ((FullscreenAnimator) callback).cancel();
            }
        } else {
            Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
            if(wallpaper != null){
                fullscreenPraise = false;
                setAnimatedState(animated);
                UIController.getInstance().notifyWallpaperSwitched(wallpaper, false, animated);
            }
        }
    }

    /**
     * Later calls ignore their context argument and return the first listener.
     */
    public static FullscreenClickListener getClickListener(Context context) {
        if(clickListener == null){
            clickListener = new FullscreenClickListener(context);
        }
        return clickListener;
    }

    public static class FullscreenClickListener implements android.widget.AdapterView.OnItemClickListener, View.OnClickListener {
        private Context context;
        public FullscreenClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Forwards with a null parent and zero position and id, which onItemClick never reads,
            // so view clicks and item clicks behave the same.
            onItemClick(null, v, 0, 0);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (clickEnabled && KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion() && KeyguardViewHostManager.getInstance().isCrystalBallReady()) {
                Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
                //部分壁纸类型不允许全屏
                if (wallpaper != null
                        && wallpaper.getImageType() != 2
                        && wallpaper.getImageType() != 6
                        && wallpaper.getImageType() != 3
                        && wallpaper.getImageType() != 5){
                    DebugLogUtil.d("Fullscreen", String.format("fullscreen click FullscreenPraise[%s]", fullscreenPraise));
                    Guide.dismissFullScreenGuide(context);
                    // Face recognition is interrupted before the click is acted on, in both
                    // branches.
                    KeyguardViewHostManager.getInstance().interruptFaceRecog();
                    if(LabelUtils.isWallpaperInterstitialAD(wallpaper)){
                        //插屏壁纸
                        KeyguardDetailLinkClickHelper.getInstance(context).openLink(wallpaper, false);
                    } else {
                        toggleFullscreenPraise(wallpaper);
                    }
                    // The notification is hidden whether a link was opened or the state was
                    // toggled.
                    KeyguardViewHostManager.getInstance().hideKeyguardNotification();
                }
            }
        }

    }

    /**
     * Flips the flag and then announces the new state with animation on. Example: from false, the
     * flag becomes true, the event is logged, the callback is cancelled, and
     * notifyWallpaperSwitched(wallpaper, true, true) is called. From true, the flag becomes false
     * and the animated state is set to true before notifyWallpaperSwitched(wallpaper, false,
     * true).
     */
    private static void toggleFullscreenPraise(Wallpaper wallpaper) {
        if (fullscreenPraise) {
            fullscreenPraise = false;
            setAnimatedState(true);
        } else {
            fullscreenPraise = true;
            YouJuUtils.onYouJuEvent("SCR_CLICK_MENU");
            notifyCallbackCancel();
        }
        UIController.getInstance().notifyWallpaperSwitched(wallpaper, fullscreenPraise, true);
    }

    public static boolean isFullscreen() {
        return fullscreenPraise;
    }

    /**
     * 设置过度动画状态
     * @param animated
     */
    private static void setAnimatedState(boolean animated){
        if(callback != null){
            callback.onAnimatedState(animated);
        }
    }

    public static void setCallback(FullscreenCallback callback) {
        FullscreenController.callback = callback;
    }

}
