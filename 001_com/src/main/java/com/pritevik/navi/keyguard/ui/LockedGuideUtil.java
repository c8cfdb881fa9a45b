/*
 * Schedules and cancels an unlock guide that appears when the keyguard's current wallpaper is
 * locked at screen-on, or after a scroll from a locked wallpaper to an unlocked one. State is
 * static: two need flags, a guiding flag, the guide text, and a main-looper handler with three
 * message codes. The guideIfNeeded methods ask LockerWallpaperManager on a worker thread whether a
 * guide is due, then post a delayed show message carrying today's recommendation from
 * GeneralDBManager. When that message runs, handleGuide shows the dialog only if the host view is
 * at home, the list is still and the screen is on, and posts a hide five seconds later that ends
 * in resetGuide. Scroll start, screen off and outside touches cancel pending or active guides, and
 * getGuideTexts supplies the dialog's two strings.
 */
package com.pritevik.navi.keyguard.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.carousel.LockerWallpaperManager;
import com.pritevik.navi.keyguard.dialog.guide.GuideDialogManager;
import com.pritevik.storylocker.db.storylocker.GeneralDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.DateUtils;
import com.smart.system.keyguard.R;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class LockedGuideUtil {

    /**
     * A screen-on guide that was wanted but not yet shown is moved to the scroll-end path, so
     * guideIfNeededWhenScrollEnd re-posts it once scrolling stops.
     */
    public static void onScrollBegin() {
        DebugLogUtil.d("LockedUtil", String.format("ScrollBegin  sNeedGuideWhenScreenOn[%s], sGuiding[%s]", needGuideWhenScreenOn, guiding));
        removeGuideMessage(MSG_GUIDE_WHEN_SCROLL_END);
        removeGuideMessage(MSG_GUIDE_WHEN_SCREEN_ON);
        if (needGuideWhenScreenOn && !guiding) {
            setNeedGuideWhenScrollEnd(true);
        }
    }

    /**
     * Drops every pending message; if a guide is on screen, an immediate hide is posted so
     * resetGuide still runs on the main thread.
     */
    public static void cancelGuideIfNeeded() {
        DebugLogUtil.d("LockedUtil", String.format("cancelGuideIfNeeded Guiding[%s]", guiding));
        removeGuideMessage(MSG_GUIDE_WHEN_SCREEN_ON);
        removeGuideMessage(MSG_GUIDE_WHEN_SCROLL_END);
        removeGuideMessage(MSG_HIDE_GUIDE_DELAYED);
        if (guiding) {
            handler.sendEmptyMessage(MSG_HIDE_GUIDE_DELAYED);
        }
    }

    public static void cancelOnTouchOutside() {
        KeyguardViewHostManager keyguardViewHostManager = KeyguardViewHostManager.getInstance();
        boolean atHomePostion = keyguardViewHostManager.isAmigoHostYAtHomePostion();
        boolean notMoveListView = keyguardViewHostManager.isNotMoveListView();
        if (atHomePostion && notMoveListView && guiding) {
            handler.sendEmptyMessage(MSG_HIDE_GUIDE_DELAYED);
            DebugLogUtil.d("LockedUtil", "cancelOnTouchOutside");
        }
    }

    /**
     * Unlike cancelGuideIfNeeded, this leaves a visible guide and its hide timer in place.
     */
    public static void cancelPendingGuides() {
        removeGuideMessage(MSG_GUIDE_WHEN_SCROLL_END);
        removeGuideMessage(MSG_GUIDE_WHEN_SCREEN_ON);
    }

    /**
     * The need flags are cleared only while a guide is showing; otherwise a set need flag survives
     * until the next screen-on, which then takes the re-post branch of guideIfNeededWhenScreenOn.
     */
    public static void onScreenTurnedOff() {
        DebugLogUtil.d("LockedUtil", String.format("LockedUtil ScreenTurnedOff Guiding[%s]", guiding));
        removeGuideMessage(MSG_GUIDE_WHEN_SCREEN_ON);
        removeGuideMessage(MSG_GUIDE_WHEN_SCROLL_END);
        removeGuideMessage(MSG_HIDE_GUIDE_DELAYED);
        if (guiding) {
            setNeedGuideWhenScrollEnd(false);
            setNeedGuideWhenScreenOn(false);
            setGuiding(false);
        }
    }

    /**
     * With no pending need, a guide is considered only for a locked-to-unlocked move that canGuide
     * allows; with a need already set (for example by onScrollBegin), an empty message is posted
     * after 800 ms, its null obj making getGuideTexts use the fallback texts.
     */
    public static void guideIfNeededWhenScrollEnd(final Context context, final Wallpaper oldWallpaper, final Wallpaper newWallpaper) {
        DebugLogUtil.d("LockedUtil", String.format("guideIfNeededWhenScrollEnd NeedGuideWhenScrollEnd[%s], Guiding[%s]", needGuideWhenScrollEnd, guiding));
        removeGuideMessage(MSG_GUIDE_WHEN_SCREEN_ON);
        removeGuideMessage(MSG_GUIDE_WHEN_SCROLL_END);
        if (!needGuideWhenScrollEnd) {
            if (isWallpaperLocked(oldWallpaper) && !isWallpaperLocked(newWallpaper) && canGuide()) {
                ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
                    @Override
                    protected void runTask() {
                        // The rule check and the database read run on the worker pool; the message
                        // still goes to the main-looper handler, so handleGuide runs on the UI
                        // thread.
                        setNeedGuideWhenScrollEnd(LockerWallpaperManager.getInstance().shouldShowUnlockGuide(context, LockerWallpaperManager.Rule_Type.Rule_On_Slide));
                        if (needGuideWhenScrollEnd && !guiding) {
                            // The handler casts obj to String and stores it as guideText for
                            // getGuideTexts.
                            sendGuideMessageDelayed(MSG_GUIDE_WHEN_SCROLL_END, GeneralDBManager.getInstance(context).queryRecommendByDate(DateUtils.currentSimpleDate()), SCROLL_END_WAIT_TIME);
                        }
                    }
                });
            }
        } else {
            if (!guiding) {
                handler.sendEmptyMessageDelayed(MSG_GUIDE_WHEN_SCROLL_END, SCROLL_END_WAIT_TIME);
            }
        }
    }

    /**
     * Same shape as the scroll-end path, but it needs only the current wallpaper to be locked,
     * uses Rule_On_Show and waits 2000 ms.
     */
    public static void guideIfNeededWhenScreenOn(final Context context, Wallpaper currentWallpaper) {
        DebugLogUtil.d("LockedUtil", String.format("guideIfNeededWhenScreenOn NeedGuideWhenScreenOn[%s], Guiding[%s]", LockedGuideUtil.needGuideWhenScreenOn, LockedGuideUtil.guiding));
        removeGuideMessage(MSG_GUIDE_WHEN_SCREEN_ON);
        removeGuideMessage(MSG_GUIDE_WHEN_SCROLL_END);
        if (!LockedGuideUtil.needGuideWhenScreenOn) {
            if (isWallpaperLocked(currentWallpaper) && canGuide()) {
                ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
                    @Override
                    protected void runTask() {
                        LockedGuideUtil.setNeedGuideWhenScreenOn(LockerWallpaperManager.getInstance().shouldShowUnlockGuide(context, LockerWallpaperManager.Rule_Type.Rule_On_Show));
                        if (LockedGuideUtil.needGuideWhenScreenOn && !guiding) {
                            sendGuideMessageDelayed(MSG_GUIDE_WHEN_SCREEN_ON, GeneralDBManager.getInstance(context).queryRecommendByDate(DateUtils.currentSimpleDate()), SCREEN_ON_WAIT_TIME);
                        }
                    }
                });
            }
        } else {
            if (!guiding) {
                handler.sendEmptyMessageDelayed(MSG_GUIDE_WHEN_SCREEN_ON, SCREEN_ON_WAIT_TIME);
            }
        }
    }

    /**
     * sourceType is the message code (1 for screen-on, 2 for scroll-end) passed through to
     * showGuide; if a condition fails, guiding stays false and the need flags keep their values.
     */
    private static void handleGuide(String textJson, int sourceType) {
        KeyguardViewHostManager keyguardViewHostManager = KeyguardViewHostManager.getInstance();
        boolean atHomePostion = keyguardViewHostManager.isAmigoHostYAtHomePostion();
        boolean notMoveListView = keyguardViewHostManager.isNotMoveListView();
        boolean screenOn = keyguardViewHostManager.isScreenOn();
        if (atHomePostion && notMoveListView && screenOn) {
            DebugLogUtil.d("LockedUtil", "handleGuide...");
            guideText = textJson;
            setGuiding(true);
            GuideDialogManager.getInstance().showGuide(sourceType);
            handler.sendEmptyMessageDelayed(MSG_HIDE_GUIDE_DELAYED, GUIDE_UNLOCKING_TIME);
        } else {
            DebugLogUtil.d("LockedUtil", String.format("handleGuide AtHomePostion[%s], isNotMoveListView[%s], isScreenOn[%s] & do nothing", atHomePostion, notMoveListView, screenOn));
        }
    }

    private static boolean canGuide() {
        // With no condition installed, guiding is always allowed.
        if (guideCondition == null || guideCondition.isConditionMet()) {
            return true;
        }

        return false;
    }

    private static boolean isWallpaperLocked(Wallpaper wallpaper) {
        return (wallpaper != null ? wallpaper.isLocked() : false);
    }

    private static void sendGuideMessageDelayed(int what, Object obj, long wallpaperShowWaitTime) {
        Message message = handler.obtainMessage(what);
        message.obj = obj;
        handler.sendMessageDelayed(message, wallpaperShowWaitTime);
    }

    /**
     * Checking hasMessages first keeps the debug log to actual removals.
     */
    private static void removeGuideMessage(int what) {
        if (handler != null && handler.hasMessages(what)) {
            DebugLogUtil.d("LockedUtil", String.format("removeMessages  what[%d]", what));
            handler.removeMessages(what);
        }
    }

    public static void setNeedGuideWhenScreenOn(boolean needGuide) {
        DebugLogUtil.d("LockedUtil", String.format("setNeedGuideWhenScreenOn(%s)", needGuide));
        needGuideWhenScreenOn = needGuide;
    }

    public static void setNeedGuideWhenScrollEnd(boolean needGuide) {
        DebugLogUtil.d("LockedUtil", String.format("setNeedGuideWhenScrollEnd(%s)", needGuide));
        needGuideWhenScrollEnd = needGuide;
    }

    public static boolean isGuiding() {
        return guiding;
    }

    public static void setGuiding(boolean guiding) {
        DebugLogUtil.d("LockedUtil", String.format("setGuiding[%s]", guiding));
        LockedGuideUtil.guiding = guiding;
    }

    public static boolean isGuideEnabled() {
        return guideEnabled;
    }

    /**
     * Removing every message and callback also drops any queued show, and clearing both need flags
     * makes the next trigger query the rules again; guideText is left as is.
     */
    private static void resetGuide() {
        new Runnable() {
            @Override
            public void run() {
                setGuiding(false);
            }
        }.run();
        handler.removeCallbacksAndMessages(null);
        setNeedGuideWhenScreenOn(false);
        setNeedGuideWhenScrollEnd(false);
    }

    /**
     * Reads the first two entries of guideText as a JSON array; a parse failure, null text or an
     * empty entry falls back to a random resource entry split on '|', so an entry "A|B" yields
     * {"A","B"}.
     */
    public static String[] getGuideTexts(Context context) {
        String[] text = new String[2];
        if (!TextUtils.isEmpty(guideText)) {
            JSONArray array = null;
            try {
                array = new JSONArray(guideText);
                text[0] = array.getString(0);
                text[1] = array.getString(1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(text[0]) || TextUtils.isEmpty(text[1])) {
            String[] fallbackTexts = context.getResources().getStringArray(R.array.cancel_locked_text_array);
            Random random = new Random();
            int pos = random.nextInt(fallbackTexts.length);
            String entry = fallbackTexts[pos];
            text = entry.split("\\|");
        }
        DebugLogUtil.d("LockedUtil", String.format("%s|%s", text[0], text[1]));
        return text;
    }

    /**
     * Optional gate checked by canGuide before a rule query is started.
     */
    private static abstract class GuideTask implements Runnable {
        public abstract boolean isConditionMet();
    }

    /**
     * True from handleGuide showing the dialog until resetGuide or onScreenTurnedOff clears it;
     * every show path checks it so a second guide is not queued while one is visible.
     */
    private static boolean guiding = false;
    private static String guideText;
    /**
     * Delays: 2000 ms after screen-on, 800 ms after scroll end, and the guide stays for 5000 ms.
     */
    private static final int MSG_GUIDE_WHEN_SCREEN_ON = 1;
    private static final long SCREEN_ON_WAIT_TIME = 2000L;
    private static final long SCROLL_END_WAIT_TIME = 800L;
    private static final int MSG_GUIDE_WHEN_SCROLL_END = 2;
    private static final int MSG_HIDE_GUIDE_DELAYED = 0;
    private static final long GUIDE_UNLOCKING_TIME = 5000;
    /**
     * Set from the worker-thread rule checks; when already true, the guideIfNeeded methods skip
     * the rule query and re-post directly.
     */
    private static boolean needGuideWhenScreenOn = false;
    private static boolean needGuideWhenScrollEnd = false;
    private static GuideTask guideCondition;
    private static boolean guideEnabled = true;
    /**
     * Bound to the main looper, so show and hide handling run on the UI thread even when posted
     * from worker threads.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_GUIDE_DELAYED:
                    DebugLogUtil.d("LockedUtil", "handleMessage : " + MSG_HIDE_GUIDE_DELAYED);
                    resetGuide();

                    break;
                case MSG_GUIDE_WHEN_SCREEN_ON:
                    DebugLogUtil.d("LockedUtil", "handleMessage : " + MSG_GUIDE_WHEN_SCREEN_ON);
                    handleGuide((String) msg.obj, MSG_GUIDE_WHEN_SCREEN_ON);
                    break;
                case MSG_GUIDE_WHEN_SCROLL_END:
                    DebugLogUtil.d("LockedUtil", "handleMessage : " + MSG_GUIDE_WHEN_SCROLL_END);
                    handleGuide((String) msg.obj, MSG_GUIDE_WHEN_SCROLL_END);
                    break;
            }
        }

    };
}
