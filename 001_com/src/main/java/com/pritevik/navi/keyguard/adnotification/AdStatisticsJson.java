/*
 * Builds the small JSON record sent with ad statistics events.
 */
package com.pritevik.navi.keyguard.adnotification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告统计用到的json
 * 
 */
public class AdStatisticsJson {

    /**
     * Version is always 0; a JSONException is only printed, so a partly filled object can be
     * returned.
     */
    public static JSONObject buildAdStatisticsJson(AdNotificationEntry bean, int event, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ni", bean.getNoticeId());
            jsonObject.put("nui", bean.getNoticeUseId());
            jsonObject.put("e", event);
            jsonObject.put("v", 0);
            jsonObject.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
