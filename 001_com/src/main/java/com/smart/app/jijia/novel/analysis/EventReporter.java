/*
 * Builds attribute maps for specific statistics events and sends each one through StatsAgent under
 * a fixed event id, using the application instance as context.
 */
package com.smart.app.jijia.novel.analysis;

import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.utils.AppConfig;

public class EventReporter {
    /**
     * Sends the threshold and the delay as detailCount and detailTime, together with the app
     * channel.
     */
    public static void reportActiveCondition(int activeThreshold, int activeDelayMs) {
        StatsAgent.onEvent(MyApplication.getInstance(),
                "meet_custom_active_cond",
                DataMap.create()
                        .putInt("detailCount", activeThreshold)
                        .putInt("detailTime", activeDelayMs)
                        .putString("appChannel", MyApplication.getChannel()));
    }

    public static void reportMinorsModeClick(String btnClick) {
        StatsAgent.onEvent(MyApplication.getInstance(), "minors_mode_btn_click",
                DataMap.create().putString("btnClick", btnClick));
    }

    /**
     * Maps result 1 to to_set, 2 to I_got and 3 to not_prompt. Null or any other value leaves
     * btnClick null, which putString records as "null". Alive days above 30 collapse to "30+", so
     * 45 reports "30+" while 30 reports "30".
     */
    public static void reportMinorsModeDialog(String scene, Integer result) {
        int aliveDays = AppConfig.getAliveDays();
        String btnClick = null;
        if (result != null) {
            if (result == 2) {
                btnClick = "I_got";
            } else if (result == 1) {
                btnClick = "to_set";
            } else if (result == 3) {
                btnClick = "not_prompt";
            }
        }

        StatsAgent.onEvent(MyApplication.getInstance(), "minors_mode_dialog",
                DataMap.create()
                        .putString("scene", scene)
                        .putString("btnClick", btnClick)
                        .putString("aliveDays", (aliveDays > 30) ? "30+" : String.valueOf(aliveDays)));
    }

    public static void reportMinorsModeToggle(String action) {
        StatsAgent.onEvent(MyApplication.getInstance(), "minors_mode_toggle",
                DataMap.create().putString("action", action));
    }
}
