package com.pritevik.navi.keyguard.dialog.guide;

import android.content.Context;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.ui.LockedGuideUtil;

/** Shows the guide that tells how to unlock a locked wallpaper. */
public class GuideDialogManager {
    private static final GuideDialogManager INSTANCE = new GuideDialogManager();

    public static GuideDialogManager getInstance() {
        return INSTANCE;
    }

    /** sourceType 1: shown at screen-on, 2: shown when a scroll ends. */
    public void showGuide(int sourceType) {
        KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
        if (manager == null) {
            return;
        }
        Context context = manager.getSystemUIContxt();
        String[] texts = LockedGuideUtil.getGuideTexts(context);
        KeyguardToast.show(context, texts[0] + "\n" + texts[1]);
    }
}
