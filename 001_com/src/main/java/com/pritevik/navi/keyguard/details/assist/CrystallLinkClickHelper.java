package com.pritevik.navi.keyguard.details.assist;

import android.content.Context;

import com.pritevik.storylocker.analysis.UmParams;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.entity.Wallpaper;
import com.umeng.collection.UmengManager;

/** Opens the link of the crystal ball that a wallpaper shows at the upper right of the lock screen. */
public class CrystallLinkClickHelper extends BaseCrystalBallLinkClickHelper {

    public CrystallLinkClickHelper(Context context) {
        super(context);
    }

    /**
     * The ball opens with the publish that binds it to the wallpaper it stands on; should the
     * wallpaper hold another ball by now, with a record of the shown ball alone.
     */
    public void handleClick(Context context, CrystalBall crystalBall, Wallpaper wallpaper) {
        CrystalBallPublish publish = wallpaper.getCrystalBallHolder().getCurrentCrystalBallPublish();
        if (publish == null || publish.getmCrystalBall() == null
                || publish.getmCrystalBall().getId() != crystalBall.getId()) {
            publish = new CrystalBallPublish();
            publish.setmCrystalBall(crystalBall);
        }
        prepareLinkClick(publish, false);
    }

    /** Counts the click of the ball on this wallpaper, and whether safe mode opened it. */
    public void reportClick(Wallpaper wallpaper, boolean safeMode) {
        UmengManager.onEvent(mContext, "crystal_ball_click", new UmParams()
                .append("imgId", wallpaper.getImgId()).append("safeMode", String.valueOf(safeMode)).build());
    }
}
