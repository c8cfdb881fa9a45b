/*
 * Sends the info_slowbtn_click analytics event with scene, status and cid through StatsAgent,
 * packing the three values with DataMap. The int overload first turns a detail-page start scene
 * code into a SlowBtnScene string, then calls the String overload.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.stats;

import androidx.annotation.Keep;
import androidx.annotation.StringDef;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SmartInfoStatsUtils {

    /**
     * Source retention only: lint checks that String arguments come from these four constants, and
     * nothing of the annotation exists at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({SlowBtnScene.listDetailPage, SlowBtnScene.favDetailPage, SlowBtnScene.hisDetailPage, SlowBtnScene.fullscreen})
    public @interface SlowBtnScene {
        String listDetailPage = "listDetailPage";
        String favDetailPage = "favDetailPage";
        String hisDetailPage = "hisDetailPage";
        String fullscreen = "fullscreen";
    }

    public static void slow_btn_click(@SlowBtnScene String scene, int status, String cid) {
        StatsAgent.onEvent(SmartInfoStream.getAppCtx(), "info_slowbtn_click",
                DataMap.get()
                        .append("scene", scene)
                        .append("status", status)
                        .append("cid", cid)

        );
    }

    /**
     * 传int型的 scene，自动转为String
     *
     * @param scene
     * @param status
     * @param cid
     */
    @Keep
    public static void slow_btn_click(int scene, int status, String cid) {
        String sceneString = detailPageStartSceneToSlowBtnScene(scene);
        slow_btn_click(sceneString, status, cid);
    }

    private static @SlowBtnScene
    String detailPageStartSceneToSlowBtnScene(int detailPageStartScene) {
        // Maps 1 to listDetailPage, 2 to favDetailPage and 3 to hisDetailPage. Any other code
        // falls through to null, and that null is then sent as the scene. fullscreen has no int
        // code here, so only the String overload can report it.
        switch (detailPageStartScene) {
            case 1:
                return SlowBtnScene.listDetailPage;
            case 2:
                return SlowBtnScene.favDetailPage;
            case 3:
                return SlowBtnScene.hisDetailPage;
        }
        return null;
    }


}
