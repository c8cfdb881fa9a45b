/*
 * Fills the ad macros in a URL from a MacroReplaceBean, fetches that URL with a GET, and parses
 * the JSON reply into an InfoStreamMacroBean, falling back to an empty bean so callers always get
 * a non-null result.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.macroreplace;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.request.RequestApi;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamMacroBean;

public class GDTMacroReplaceHelper {
    private static final String TAG = "GDTMacroReplaceHelper";

    /**
     * Blocks until requestGet returns. Network and JSON parse failures are printed and swallowed,
     * and a failed request or a null parse keeps the freshly created empty bean as the result.
     */
    public static InfoStreamMacroBean getInfoStreamMacroBean(Context context, String url, MacroReplaceBean macroBean) {
        InfoStreamMacroBean infoStreamMacroBean = new InfoStreamMacroBean();
        try {
            url = MacroReplaceHelper.getMacroReplaceUrl(url, macroBean);
            RequestApi.RequestResult result = RequestApi.getInstance(context).requestGet(url, null);
            if (result.success) {
                InfoStreamMacroBean parsed = new Gson().fromJson(result.resultJsonString, InfoStreamMacroBean.class);
                if (parsed != null) {
                    infoStreamMacroBean = parsed;
                }
            }
        } catch (NetException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        DebugLogUtil.d(TAG, "InfoStreamMacroBean:" + infoStreamMacroBean.toString());
        return infoStreamMacroBean;
    }

}
